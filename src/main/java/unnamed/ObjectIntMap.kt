/*
 * Provides key lookup and content-based equals, hashCode and toString for an open-addressing map
 * from objects to ints. findKeyIndex mixes a key's hash, reads groups of eight metadata bytes and
 * compares stored keys only at bytes that match the hash's low seven bits. The other three methods
 * share one scan: they step through metadata one long at a time and read keys and values at the
 * same slot index. All three arrays are lateinit and must be set before any method other than an
 * empty toString runs.
 */
package unnamed

/**
 * Open-addressing map from object keys to int values. The metadata array stores one byte per
 * slot in groups of eight; a byte below 0x80 marks a full slot.
 */
abstract class ObjectIntMap<K> {
    lateinit var metadata: LongArray
    lateinit var keys: Array<Any?>
    lateinit var values: IntArray

    // Mask applied to probe offsets.
    @JvmField
    var capacity: Int = 0

    @JvmField
    var size: Int = 0

    /** Returns the slot index of [key], or -1 when the key is absent. */
    fun findKeyIndex(key: K): Int {
        var probeIndex = 0
        // Null keys hash as 0. The low seven bits of the mixed hash are compared with metadata
        // bytes, and the remaining bits choose where probing starts.
        val hash = (key?.hashCode() ?: 0) * -862048943
        val spread = hash xor (hash shl 16)
        val hashLow = spread and 0x7f
        val mask = capacity
        var probeOffset = spread ushr 7
        while (true) {
            val start = probeOffset and mask
            val metadata = metadata
            val offset = start shr 3
            // shift is start's bit offset inside its long. For example, start 13 reads metadata[1]
            // from bit 40 and takes the rest from metadata[2]. When shift is 0 the mask drops the
            // metadata[offset + 1] term, because a Long shl 64 shifts by 0 on the JVM.
            val shift = (start and 7) shl 3
            // Eight metadata bytes starting at the probe position.
            val group = ((metadata[offset + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or
                (metadata[offset] ushr shift)
            val candidates = (hashLow * 72340172838076673L) xor group
            // Each set bit in matches marks a candidate byte, and only those slots have their key
            // compared.
            var matches = candidates.inv() and (candidates - 72340172838076673L) and -9187201950435737472L
            while (matches != 0L) {
                // Trailing zeros divided by eight give the byte's place in the group. Adding start
                // and masking wraps the index past the table end.
                val index = ((matches.countTrailingZeroBits() shr 3) + start) and mask
                if (keys[index] == key) {
                    return index
                }
                // Clears the lowest set bit so that the next candidate is tried.
                matches = matches and (matches - 1L)
            }
            // A group containing an empty slot ends the probe.
            if ((group and (group.inv() shl 6) and -9187201950435737472L) != 0L) {
                return -1
            }
            // Offsets grow by 8, 16, 24 and so on, so start moves 8, then 24, then 48 slots past
            // the first group.
            probeIndex += 8
            probeOffset = start + probeIndex
        }
    }

    final override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ObjectIntMap<*>) {
            return false
        }
        @Suppress("UNCHECKED_CAST")
        val otherMap = other as ObjectIntMap<Any?>
        // With equal sizes, finding every entry of this map in the other, with the same value, is
        // enough.
        if (otherMap.size != size) {
            return false
        }

        val keys = keys
        val values = values
        val metadata = metadata
        // Groups 0 through metadata.size - 2 are scanned, and the final long is never read here.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slot = metadata[i]
                // A group is walked only when this test passes; otherwise it holds no full slot.
                if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                    // The last group holds fewer slots.
                    val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
                    // slotCount is 8 while i is below lastIndex. At i == lastIndex it is 7: i -
                    // lastIndex is 0, its inv is -1, and ushr 31 gives 1.
                    for (j in 0 until slotCount) {
                        // The low byte of slot belongs to the current slot, and the shift by 8
                        // after each step brings the next slot's byte down.
                        if ((slot and 0xffL) < 128L) {
                            val index = (i shl 3) + j
                            val key = keys[index]
                            val value = values[index]
                            val otherIndex = otherMap.findKeyIndex(key)
                            if (otherIndex < 0 || value != otherMap.values[otherIndex]) {
                                return false
                            }
                        }
                        slot = slot shr 8
                    }
                    if (slotCount != 8) {
                        return true
                    }
                }
                if (i == lastIndex) {
                    return true
                }
                i++
            }
        }
        return true
    }

    final override fun hashCode(): Int {
        var result = 0
        val keys = keys
        val values = values
        val metadata = metadata
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slot = metadata[i]
                if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                    val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
                    for (j in 0 until slotCount) {
                        if ((slot and 0xffL) < 128L) {
                            val index = (i shl 3) + j
                            val key = keys[index]
                            val value = values[index]
                            // Summing per-entry hashes makes the result independent of slot order.
                            // A null key adds 0 through Kotlin's nullable hashCode.
                            result += key.hashCode() xor value.hashCode()
                        }
                        slot = slot shr 8
                    }
                    if (slotCount != 8) {
                        return result
                    }
                }
                if (i == lastIndex) {
                    return result
                }
                i++
            }
        }
        return result
    }

    final override fun toString(): String {
        // An empty map returns here before any lateinit array is read.
        if (size == 0) {
            return "{}"
        }

        var index = 0
        val keys = keys
        val values = values
        val metadata = metadata
        val lastIndex = metadata.size - 2
        val asString = buildString {
            append('{')
            if (lastIndex >= 0) {
                var i = 0
                groups@ while (true) {
                    var slot = metadata[i]
                    if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                        val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
                        for (j in 0 until slotCount) {
                            if ((slot and 0xffL) < 128L) {
                                val slotIndex = (i shl 3) + j
                                val key = keys[slotIndex]
                                val value = values[slotIndex]
                                // Prints (this) rather than recursing when the map is its own key.
                                append(if (key === this@ObjectIntMap) "(this)" else key)
                                append("=")
                                append(value)
                                // index counts printed entries, so a separator follows every entry
                                // but the last, for example {a=1, b=2}.
                                if (++index < size) {
                                    append(", ")
                                }
                            }
                            slot = slot shr 8
                        }
                        if (slotCount != 8) {
                            break@groups
                        }
                    }
                    if (i == lastIndex) {
                        break@groups
                    }
                    i++
                }
            }
            append('}')
        }
        return asString
    }
}
