/*
 * A mutable map entry over a cursor's target map. setValue stores the new value locally, writes it
 * into the target only while the key is still present, and then copies the target's version into
 * the cursor's expected version.
 */
package unnamed

class MapEntryView(
    @JvmField val map: BackingMap,
    key: Any?,
    value: Any?
) : AbstractEntry(0, key, value), MutableMap.MutableEntry<Any?, Any?> {

    @JvmField var currentValue: Any? = value

    override val value: Any?
        get() = currentValue

    override fun setValue(newValue: Any?): Any? {
        val oldValue = currentValue
        currentValue = newValue

        val state = map.cursor
        val data = state.target

        val entryKey = key

        if (!data.containsKey(entryKey)) return oldValue

        if (state.hasMore) {
            if (!state.hasMore) {
                IteratorFailures.fail()
                return null
            }
            // While the cursor has more elements, it reads the element at its current node
            // position, writes the value, and rebuilds the cursor path for that element from the
            // map's root.
            val node = state.nodes[state.depth]
            val entry: Any? = node.buffer[node.index]

            data[entryKey] = newValue
            state.rebuildPath(entry.hashCode(), data.root, entry, 0)
        } else {
            data[entryKey] = newValue
        }

        state.expectedVersion = data.version

        return oldValue
    }
}
