/*
 * Parameterless modifier element: create makes a new FocusGroupNode, update changes nothing, and
 * equality is identity with a fixed hash code, so every use compares equal.
 */
package unnamed

// Modifier element that creates a [FocusGroupNode].
object FocusGroupElement : ModifierNodeElement<FocusGroupNode>() {
    override fun create(): FocusGroupNode = FocusGroupNode()

    override fun update(node: FocusGroupNode) {
    }

    override fun inspectableProperties(info: InspectorInfo) {
        info.name = "FocusGroupProperties"
    }

    // singleton equality
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        return -1929324230
    }
}
