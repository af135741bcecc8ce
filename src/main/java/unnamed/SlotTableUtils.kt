/*
 * Helpers over slot-table data: collecting node objects, searching and pruning location-sorted
 * invalidation lists, and clearing a checked slot.
 */
package unnamed

import java.util.ArrayList

@JvmField
val SLOT_MARKER = SlotTableMarker(1)

/**
 * Each group takes five ints, with its size at offset 3. A node group adds itself. Otherwise the
 * children are walked by jumping ahead by each child's size.
 */
fun collectSlots(reader: SlotReader, list: ArrayList<Any?>, i: Int) {
    if (reader.isNode(i)) {
        list.add(reader.node(i))
    } else {
        val address = i * 5
        val groups = reader.groups
        val end = i + groups[address + 3]
        var j = i + 1
        while (j < end) {
            collectSlots(reader, list, j)
            j += groups[j * 5 + 3]
        }
    }
}

/**
 * The list must be sorted by location. A miss returns -(insertion point + 1), so locations 2, 5, 9
 * with key 6 give -3.
 */
fun binarySearchByKey(key: Int, list: List<PendingInvalidation>): Int {
    var low = 0
    var high = list.size - 1
    while (low <= high) {
        val mid = (low + high).ushr(1)
        val compare = list[mid].location.compareTo(key)
        when {
            compare < 0 -> low = mid + 1
            compare > 0 -> high = mid - 1
            else -> return mid
        }
    }
    return -(low + 1)
}

fun SlotWriter.releaseSlot(index: Int, expected: Any?) {
    val slotIndex = slotAddress(index)
    val actual = slots[slotIndex]
    // The slot is emptied before the check, so it is cleared even when the mismatch error is
    // raised.
    slots[slotIndex] = ComposerDefaults.EMPTY
    if (expected !== actual) {
        RuntimeErrors.raise("Slot table is out of sync (expected $expected, got $actual)")
    }
}

fun removeRangeBefore(list: MutableList<PendingInvalidation>, fromIndex: Int, from: Int) {
    // Starts at the first location not below fromIndex and removes entries while the location
    // stays below from.
    val index = binarySearchByKey(fromIndex, list)
    val i = if (index < 0) -(index + 1) else index
    while (i < list.size && list[i].location < from) {
        list.removeAt(i)
    }
}
