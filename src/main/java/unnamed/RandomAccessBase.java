/*
 * Joins BaseList with the RandomAccess and ListMarker markers and adds no members.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class RandomAccessBase extends BaseList implements RandomAccess, ListMarker {
}
