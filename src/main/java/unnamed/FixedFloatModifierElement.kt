/*
 * Modifier element whose nodes get the value 1.6f on both create and update; any two instances are
 * equal, and hashCode is false.hashCode() + 31 * 1.6f.hashCode(), the same for every instance.
 */
package unnamed

internal class FixedFloatModifierElement : ModifierNodeElement<FixedFloatNode>() {
    override fun create(): FixedFloatNode {
        val node = FixedFloatNode()
        node.value = 1.6f
        return node
    }

    override fun update(node: FixedFloatNode) {
        node.value = 1.6f
    }

    override fun InspectorInfo.inspectableProperties() {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedFloatModifierElement) return false
        return true
    }

    override fun hashCode(): Int {
        var result = 1.6f.hashCode()
        result = false.hashCode() + (31 * result)
        return result
    }
}
