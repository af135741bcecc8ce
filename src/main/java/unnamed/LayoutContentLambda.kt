package unnamed

/**
 * Emits one layout node as composable content, with kind choosing the layout: 0 builds a column
 * with top arrangement and start alignment, any other kind a box centred with the given alignment.
 * Both branches follow the same order: decide from the changed flags whether to run, then start a
 * reusable node, create or reuse it, and set measure policy, local map, key hash and modifier.
 * After that they invoke the child content and close the node. When no work is needed, the group
 * is skipped as a whole.
 */
class LayoutContentLambda(@JvmField val content: ComposableContent, @JvmField val kind: Int) : Function2<UiComposer, Int, Unit> {

    override fun invoke(composer: UiComposer, changed: Int) {
        val composerImpl = composer as UiComposerImpl
        when (kind) {
            0 -> {
                // Two values are passed here: bit 0 of changed, and whether the low two bits
                // differ from 2. For example, changed=2 gives 0 and false, and changed=3 gives 1
                // and true.
                if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val measurePolicy = ColumnLayout.measurePolicy(Arrangements.top, Alignments.start, composerImpl, 0)
                    val keyHash = KeyHashes.currentKeyHash(composerImpl)
                    val localMap = composerImpl.currentLocalMap()
                    val modifier = Modifiers.materialize(composerImpl, ModifierRoot)
                    val factory = UiNodeHooks.constructor
                    composerImpl.startReusableNode()
                    // While inserting, a new node is created from the factory; otherwise the node
                    // already at this position is reused.
                    if (composerImpl.inserting) {
                        composerImpl.createNode(factory)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdates.set(composerImpl, measurePolicy, UiNodeHooks.setMeasurePolicy)
                    NodeUpdates.set(composerImpl, localMap, UiNodeHooks.setLocalMap)
                    val setKeyHash = UiNodeHooks.setKeyHash
                    // The key hash is written only on insert or when it differs from the
                    // remembered value, so an unchanged hash causes no update.
                    if (composerImpl.inserting || composerImpl.rememberedValue() != keyHash) {
                        KeyHashUpdater.update(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    NodeUpdates.set(composerImpl, modifier, UiNodeHooks.setModifier)
                    // Column content runs with ColumnContentScope as its receiver.
                    content.invoke(ColumnContentScope, composerImpl, 6)
                    // This pairs with startReusableNode, closing the node before control returns
                    // to the caller.
                    composerImpl.end(true)
                } else {
                    // Skipping leaves the node and its children as they were last composed.
                    composerImpl.skipToGroupEnd()
                }
            }
            else -> {
                if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val measurePolicy = BoxLayout.measurePolicy(Alignments.center, false)
                    val keyHash = KeyHashes.currentKeyHash(composerImpl)
                    val localMap = composerImpl.currentLocalMap()
                    val modifier = Modifiers.materialize(composerImpl, ModifierRoot)
                    val factory = UiNodeHooks.constructor
                    composerImpl.startReusableNode()
                    if (composerImpl.inserting) {
                        composerImpl.createNode(factory)
                    } else {
                        composerImpl.useNode()
                    }
                    NodeUpdates.set(composerImpl, measurePolicy, UiNodeHooks.setMeasurePolicy)
                    NodeUpdates.set(composerImpl, localMap, UiNodeHooks.setLocalMap)
                    val setKeyHash = UiNodeHooks.setKeyHash
                    if (composerImpl.inserting || composerImpl.rememberedValue() != keyHash) {
                        KeyHashUpdater.update(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    NodeUpdates.set(composerImpl, modifier, UiNodeHooks.setModifier)
                    // Unlike the column branch, box content is invoked with no scope receiver.
                    content.invoke(composerImpl, 0)
                    composerImpl.end(true)
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
        }
    }
}
