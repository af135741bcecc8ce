/*
 * Four kinds of difference: removed, added, modified, and metadata only.
 */
package unnamed;

public enum DiffKind {
    REMOVED,
    ADDED,
    MODIFIED,
    METADATA
}
