package unnamed;

public final class PairIterator extends ArrayIterator {
    public final PairedMap map;

    public PairIterator(PairedMap pairedMap) {
        this.map = pairedMap;
    }

    // Keys and values are stored alternately in the array.
    @Override
    public final Object next() {
        int i = this.index;
        // Stepping by two keeps index on a key slot: index 4 yields array[4] and array[5], and the
        // next call starts at 6.
        this.index = i + 2;
        Object obj = this.array[i];
        Object obj2 = this.array[i + 1];
        return new MapEntryView(this.map, obj, obj2);
    }
}
