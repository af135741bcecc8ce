/*
 * Describes a graphics-layer modifier by its configuration block. create builds a
 * GraphicsLayerNode from the block, and update gives the new block to an existing node and, when
 * that node is attached, to its layout coordinator's layer.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal class GraphicsLayerElement(
    val block: GraphicsLayerScope.() -> Unit,
) : ModifierNodeElement<GraphicsLayerNode>() {
    override fun create(): GraphicsLayerNode = GraphicsLayerNode(block)

    override fun update(node: GraphicsLayerNode) {
        node.block = block
        if (node.node.isAttached) {
            node
                .requireCoordinator(
                    Nodes.Layout,
                ).layer
                ?.updateLayerBlock(block, forceUpdateLayerParameters = true)
        }
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "graphicsLayer"
        properties["block"] = block
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GraphicsLayerElement) return false
        // Blocks compare by reference, so a new lambda instance makes two elements unequal even
        // when its code is the same.
        if (block !== other.block) return false
        return true
    }

    override fun hashCode(): Int = block.hashCode()
}
