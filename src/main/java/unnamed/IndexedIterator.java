/*
 * Walks an indexed collection by position, from 0 up to the size read at construction; remove is
 * not supported.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterator implements Iterator {
    public final IndexedCollection collection;
    public int index;
    public final int end;

    public IndexedIterator(IndexedCollection indexedCollection) {
        this.collection = indexedCollection;
        this.index = 0;
        // The end is fixed here, so elements added after construction are not visited.
        this.end = indexedCollection.size();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.end;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int i = this.index;
        if (i < this.end) {
            this.index = i + 1;
            return this.collection.elementAt(i);
        }
        // Past the end it calls throwNoSuchElement; the null return after it is reached only if
        // that helper returns.
        Log2.throwNoSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
