/*
 * Applies a holder's subcomposition state to a LayoutNode in three ways chosen by variant: 0 sets
 * the state's composition context, 1 installs a SubcomposeMeasurePolicy built from the state and a
 * content function, and the rest attach or create the node's SubcompositionsState and sync its
 * slot reuse policy.
 */
package unnamed

import kotlin.jvm.internal.Lambda

// Two-argument setters that apply the holder's state to a layout node.
class MapNodeLambda(val holder: MapNodeHolder, val variant: Int) : Lambda<Unit>(2), (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        when (variant) {
            0 -> {
                val layoutNode = p1 as LayoutNode
                val value = p2 as ParentComposition
                holder.state().compositionContext = value
            }
            1 -> {
                val layoutNode = p1 as LayoutNode
                val function = p2 as (Any?, Any?) -> Any?
                val state = holder.state()
                val errorMessage = state.errorMessage
                layoutNode.setMeasurePolicy(SubcomposeMeasurePolicy(state, function, errorMessage))
            }
            else -> {
                val layoutNode = p1 as LayoutNode
                val other = p2 as MapNodeHolder
                val policy = holder.slotReusePolicy
                var state = layoutNode.subcompositionsState
                if (state == null) {
                    state = SubcompositionsState(layoutNode, policy)
                    layoutNode.subcompositionsState = state
                }
                holder.currentState = state
                holder.state().makeSureStateIsConsistent()
                val current = holder.state()
                // The check is by identity; only a different policy object marks the active nodes
                // as reused and requests a remeasure of the root, so an unchanged policy triggers
                // neither.
                if (current.slotReusePolicy !== policy) {
                    current.slotReusePolicy = policy
                    current.markActiveNodesAsReused(false)
                    LayoutNode.requestRemeasure(current.root, false, 7)
                }
            }
        }
    }
}
