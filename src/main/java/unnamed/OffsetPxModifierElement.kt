/*
 * Modifier element that passes an offset function to an OffsetPxModifierNode, with rtlAware fixed
 * to true. Equality and hashing follow the function's identity, so two distinct function instances
 * make unequal elements.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal class OffsetPxModifierElement(
    @JvmField val offset: Function1<*, *>,
    @JvmField val inspectorInfo: (InspectorInfo) -> Unit,
) : ModifierNodeElement<OffsetPxModifierNode>() {
    override fun create(): OffsetPxModifierNode {
        val node = OffsetPxModifierNode()
        node.offset = offset
        node.rtlAware = true
        return node
    }

    override fun update(node: OffsetPxModifierNode) {
        // Invalidates the layout node, with false as the argument, when the function instance
        // changed or the node's rtlAware was false, and then writes the new values.
        if (node.offset !== this.offset || !node.rtlAware) {
            layoutNodeOf(node).invalidate(false)
        }
        node.offset = this.offset
        node.rtlAware = true
    }

    override fun InspectorInfo.inspectableProperties() {
        inspectorInfo(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val element = other as? OffsetPxModifierElement
        return element != null && offset === element.offset
    }

    /**
     * Mixes in the hash of true to match the fixed rtlAware flag.
     */
    override fun hashCode(): Int = offset.hashCode() * 31 + true.hashCode()

    override fun toString(): String = "OffsetPxModifier(offset=$offset, rtlAware=true)"
}
