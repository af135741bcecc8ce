/*
 * Modifier element that wraps a NodeValue. Elements with equal values compare equal, and update
 * writes and invalidates the node only when the value differs by equals.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal class ValueModifierElement(@JvmField val value: NodeValue) : ModifierNodeElement<ValueModifierNode>() {

    override fun create(): ValueModifierNode = ValueModifierNode(value)

    override fun update(node: ValueModifierNode) {
        if (value != node.value) {
            node.value = value
            node.invalidate()
        }
    }

    /**
     * No inspector properties are reported for this element.
     */
    override fun InspectorInfo.inspectableProperties() = Unit

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is ValueModifierElement -> false
        else -> other.value == value
    }

    override fun hashCode(): Int = value.hashCode()
}
