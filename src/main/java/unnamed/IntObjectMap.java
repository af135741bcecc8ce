/*
 * Read-only operations on an open-addressing map from int keys to objects: lookup, containment,
 * equality, hashing and printing. Keys and values sit in parallel arrays indexed by slot, and each
 * long in metadata holds the tag bytes of eight slots. Lookups hash the key to a start slot,
 * compare eight tags at once, and confirm each candidate against the key array. equals, hashCode
 * and toString instead scan the metadata words and visit only slots whose tag byte has its high
 * bit clear.
 */
package unnamed;

// Open-addressing int-keyed map: each metadata byte holds a 7-bit hash part of a slot,
// bytes with the high bit set mark empty or deleted slots.
public abstract class IntObjectMap {
    /**
     * keys[slot] and values[slot] form one entry; a slot counts only when its metadata byte marks
     * it in use.
     */
    public int[] keys;
    public Object[] values;
    public long[] metadata;
    /**
     * Every start slot and probe step is wrapped into range with & capacityMask.
     */
    public int capacityMask;
    /**
     * Compared first by equals, and used by toString to decide where separators go.
     */
    public int size;

    public final boolean containsKey(int key) {
        // The key is multiplied and then xored with itself shifted left by 16; the low 7 bits
        // become the tag h2, and the bits above them choose the start slot.
        int hash = Integer.hashCode(key) * -862048943;
        int hash1 = hash ^ (hash << 16);
        int h2 = hash1 & 127;
        int index = hash1 >>> 7 & this.capacityMask;
        int probeOffset = 0;

        while (true) {
            long[] m = this.metadata;
            int rangeIndex = index >> 3;
            int bitOffset = (index & 7) << 3;
            // Gathers the eight tag bytes starting at index, even when they span two longs: index
            // 13 takes word 1 shifted right by 40 and ORs in word 2 shifted left by 24. When
            // bitOffset is 0 the second term is masked to 0, because a Java shift by 64 shifts by
            // 0 and would OR in the whole next word.
            long rangeAtIndex = (m[rangeIndex] >>> bitOffset) | (m[rangeIndex + 1] << (64 - bitOffset) & (-(long) bitOffset >> 63));

            // Each set bit in matches marks a byte in the window that equals h2; each round clears
            // the lowest set bit.
            for (long probe = h2 * 72340172838076673L ^ rangeAtIndex,
                 matches = ~probe & probe - 72340172838076673L & -9187201950435737472L;
                 matches != 0L;
                 matches &= matches - 1L) {

                // Trailing zeros divided by 8 give the byte position inside the window, and adding
                // it to index then wrapping gives the slot. A 7-bit tag can match other keys too,
                // so the key array decides.
                int slot = ((Long.numberOfTrailingZeros(matches) >> 3) + index) & this.capacityMask;
                if (this.keys[slot] == key) {
                    return slot >= 0;
                }
            }

            // When this test finds a byte in the window that ends the probe chain, the key cannot
            // sit further along, so the search stops.
            if ((rangeAtIndex & (rangeAtIndex << 6 ^ -1L) & -9187201950435737472L) != 0L) {
                return false;
            }

            // The step grows by 8 every round: with mask 31 and start 3, the probe visits 3, 11,
            // 27 and then 19.
            probeOffset += 8;
            index = index + probeOffset & this.capacityMask;
        }
    }

    /**
     * Walks the same probe sequence as containsKey but returns the value; an absent key and a key
     * mapped to null both give null.
     */
    public final Object get(int key) {
        int hash = Integer.hashCode(key) * -862048943;
        int hash1 = hash ^ (hash << 16);
        int h2 = hash1 & 127;
        int index = hash1 >>> 7 & this.capacityMask;
        int probeOffset = 0;

        while (true) {
            long[] m = this.metadata;
            int rangeIndex = index >> 3;
            int bitOffset = (index & 7) << 3;
            long rangeAtIndex = (m[rangeIndex] >>> bitOffset) | (m[rangeIndex + 1] << (64 - bitOffset) & (-(long) bitOffset >> 63));

            for (long probe = h2 * 72340172838076673L ^ rangeAtIndex,
                 matches = ~probe & probe - 72340172838076673L & -9187201950435737472L;
                 matches != 0L;
                 matches &= matches - 1L) {

                int slot = ((Long.numberOfTrailingZeros(matches) >> 3) + index) & this.capacityMask;
                if (this.keys[slot] == key) {
                    return slot >= 0 ? values[slot] : null;
                }
            }

            if ((rangeAtIndex & (rangeAtIndex << 6 ^ -1L) & -9187201950435737472L) != 0L) {
                return null;
            }

            probeOffset += 8;
            index = index + probeOffset & this.capacityMask;
        }
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IntObjectMap)) {
            return false;
        }
        IntObjectMap intObjectMap = (IntObjectMap) o;
        if (intObjectMap.size != this.size) {
            return false;
        }
        int[] keys = this.keys;
        Object[] values = this.values;
        long[] metadata = this.metadata;
        // The scan covers every word except the last one; lookups read that last word only through
        // m[rangeIndex + 1].
        int length = metadata.length - 2;
        if (length >= 0) {
            int i = 0;
            while (true) {
                long group = metadata[i];
                // The masked result equals the full mask only when every byte in the word passes
                // this free-slot test, so a word with no entries is skipped whole.
                if ((((~group) << 7) & group & (-9187201950435737472L)) != -9187201950435737472L) {
                    // Gives 8 for every word before the last scanned one and 7 for that last word:
                    // at i == length, ~0 >>> 31 is 1.
                    int slotCount = 8 - ((~(i - length)) >>> 31);
                    for (int i2 = 0; i2 < slotCount; i2++) {
                        // The low byte of group is the current slot's tag, and shifting group
                        // right by 8 after each slot brings the next tag down.
                        if ((255 & group) < 128) {
                            int i3 = (i << 3) + i2;
                            int i4 = keys[i3];
                            Object obj = values[i3];
                            // A null value matches only when the other map also holds the key with
                            // a null value, since get by itself cannot tell that case from an
                            // absent key.
                            if (obj == null) {
                                if (intObjectMap.get(i4) != null || !intObjectMap.containsKey(i4)) {
                                    return false;
                                }
                            } else if (!obj.equals(intObjectMap.get(i4))) {
                                return false;
                            }
                        }
                        group >>= 8;
                    }
                    // Only the last scanned word has fewer than 8 slots, so the scan ends after
                    // it.
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                }
                i++;
            }
        }
        return true;
    }

    public final int hashCode() {
        int[] keys = this.keys;
        Object[] values = this.values;
        long[] metadata = this.metadata;
        int length = metadata.length - 2;
        if (length >= 0) {
            int i = 0;
            int hash = 0;
            while (true) {
                long group = metadata[i];
                if ((((~group) << 7) & group & (-9187201950435737472L)) != -9187201950435737472L) {
                    int slotCount = 8 - ((~(i - length)) >>> 31);
                    for (int i3 = 0; i3 < slotCount; i3++) {
                        if ((255 & group) < 128) {
                            int i4 = (i << 3) + i3;
                            // Each entry adds its key hash xored with its value hash, and a null
                            // value counts as 0; a sum does not depend on slot order, so equal
                            // maps with different layouts hash the same.
                            hash += Integer.hashCode(keys[i4]) ^ (values[i4] != null ? values[i4].hashCode() : 0);
                        }
                        group >>= 8;
                    }
                    if (slotCount != 8) {
                        return hash;
                    }
                }
                if (i == length) {
                    return hash;
                }
                i++;
            }
        }
        // Metadata shorter than two words hashes to 0.
        return 0;
    }

    public final String toString() {
        if (this.size == 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        int[] keys = this.keys;
        Object[] values = this.values;
        long[] metadata = this.metadata;
        int length = metadata.length - 2;
        if (length >= 0) {
            int i = 0;
            int i2 = 0;
            while (true) {
                long group = metadata[i];
                if ((((~group) << 7) & group & (-9187201950435737472L)) != -9187201950435737472L) {
                    int slotCount = 8 - ((~(i - length)) >>> 31);
                    for (int i3 = 0; i3 < slotCount; i3++) {
                        if ((255 & group) < 128) {
                            int i4 = (i << 3) + i3;
                            int i5 = keys[i4];
                            Object obj = values[i4];
                            sb.append(i5);
                            sb.append("=");
                            // A value that is the map itself prints as (this) instead of recursing
                            // into toString without end.
                            if (obj == this) {
                                obj = "(this)";
                            }
                            sb.append(obj);
                            i2++;
                            // Counts printed entries so a separator follows each entry except the
                            // last; e.g. two entries print as {1=a, 2=b}.
                            if (i2 < this.size) {
                                sb.append(", ");
                            }
                        }
                        group >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                }
                i++;
            }
        }
        return sb.append('}').toString();
    }
}
