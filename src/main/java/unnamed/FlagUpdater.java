/*
 * Running applyState schedules the stored transport key at the next index through the host's
 * context builder.
 */
package unnamed;

public final class FlagUpdater implements GuardedSection {
    public final UploadHost host;
    public final TransportKey key;
    public final int index;

    public FlagUpdater(UploadHost host, TransportKey key, int index) {
        this.host = host;
        this.key = key;
        this.index = index;
    }

    @Override
    public Object applyState() {
        TransportContextBuilder builder = this.host.contextBuilder;
        // E.g. stored index 2 schedules index 3, always with false; applyState returns null.
        int nextIndex = this.index + 1;
        builder.schedule(this.key, nextIndex, false);
        return null;
    }
}
