/*
 * Holds one JobHandle that is fixed at construction.
 */
package unnamed;

public final class SourceHolder {
	public final JobHandle source;

	public SourceHolder(JobHandle source) {
		this.source = source;
	}
}
