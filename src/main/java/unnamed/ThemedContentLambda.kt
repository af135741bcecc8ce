/*
 * Composable content lambda with two variants chosen by variant. Variant 1 provides a local flag
 * set to true and renders, inside it, a remembered copy of itself with variant 0. Variant 0 emits
 * one layout node whose modifier carries semantics, an onSizeChanged callback bound to layout, and
 * zero alpha while the layout cannot compute its position, then runs the stored content body
 * inside that node. Both variants skip their group when shouldRun returns false.
 */
package unnamed

import kotlin.jvm.internal.Lambda

/**
 * Arity 2 takes the composer and the changed flags, and both variants return Unit.
 */
class ThemedContentLambda(
    @JvmField val layout: OverlayLayout,
    @JvmField val content: ContentState,
    @JvmField val variant: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val variant = this.variant
        val content = this.content
        val layout = this.layout
        when (variant) {
            0 -> {
                // changed packs flags. Bit 0 forces a run, and low two bits equal to 2 mean
                // nothing changed. For example, changed = 2 gives changedSomething false and
                // forceBit 0, while changed = 3 gives true and 1; both are passed to shouldRun.
                val changed = (p2 as Number).toInt()
                val changedSomething = (changed and 3) != 2
                val forceBit = changed and 1
                val composer = (p1 as UiComposer) as UiComposerImpl
                if (composer.shouldRun(forceBit, changedSomething)) {
                    // Slots are read in a fixed order on every composition (semantics block, size
                    // callback, measure rule); EMPTY marks an unfilled slot, which is then filled
                    // and stored.
                    var semanticsBlock = composer.nextSlot()
                    val empty = SlotMarkers.EMPTY
                    if (semanticsBlock === empty) {
                        semanticsBlock = StaticLambdas.semanticsBlock
                        composer.storeSlot(semanticsBlock)
                    }
                    val semanticsModifier = SemanticsModifiers.semantics(
                        EmptyModifier.INSTANCE,
                        false,
                        semanticsBlock as Function1<Any?, Any?>
                    )
                    val layoutChanged = composer.hasChanged(layout)
                    var sizeCallback = composer.nextSlot()
                    // The size callback is rebuilt whenever layout changed, so it never holds an
                    // old layout; the semantics block and measure rule are singletons stored once.
                    if (layoutChanged || sizeCallback === empty) {
                        sizeCallback = LayoutCallbackLambda(layout, 1)
                        composer.storeSlot(sizeCallback)
                    }
                    var modifier = LayoutModifiers.onSizeChanged(
                        semanticsModifier,
                        sizeCallback as Function1<Any?, Any?>
                    )
                    // kept invisible until the position can be calculated
                    val alpha = if (layout.canCalculatePosition) {
                        1.0f
                    } else {
                        0.0f
                    }
                    // Only the hidden case adds the alpha modifier; a visible node keeps the chain
                    // without it.
                    if (alpha != 1.0f) {
                        modifier = GraphicsModifiers.withAlpha(modifier, alpha, null, 520187)
                    }
                    val defaultPolicy = OverlayLocals.defaultPolicy
                    val body = content.value as Function2<Any?, Any?, Any?>
                    var measureRule = composer.nextSlot()
                    if (measureRule === empty) {
                        measureRule = StackMeasureRule.INSTANCE
                        composer.storeSlot(measureRule)
                    }
                    val rule = measureRule as MeasureRule
                    val keyHash = composer.groupKeyHash.hashCode()
                    val locals = composer.currentLocals()
                    val materialized = ComposeUtils.materializeModifier(composer, modifier)
                    val factory = NodeSetters.nodeFactory
                    // Node emission keeps a fixed order: start, create or reuse, setters, child
                    // content, end. isInserting tells whether the node is new in this composition.
                    composer.startNode()
                    if (composer.isInserting) {
                        composer.createNode(factory)
                    } else {
                        composer.reuseNode()
                    }
                    NodeUpdater.set(composer, rule, NodeSetters.setMeasureRule)
                    NodeUpdater.set(composer, locals, NodeSetters.setLocals)
                    NodeUpdater.setHash(composer, keyHash, NodeSetters.setKeyHash)
                    NodeUpdater.runSetter(composer, NodeSetters.onAttach)
                    NodeUpdater.set(composer, materialized, NodeSetters.setModifier)
                    // The body runs inside the node with changed flags 0, so what it emits becomes
                    // this node's children.
                    body.invoke(composer, 0)
                    composer.endNode(true)
                } else {
                    composer.skipGroup()
                }
                return Unit
            }
            else -> {
                val changed = (p2 as Number).toInt()
                val changedSomething = (changed and 3) != 2
                val forceBit = changed and 1
                val composer = (p1 as UiComposer) as UiComposerImpl
                if (composer.shouldRun(forceBit, changedSomething)) {
                    // The variant 0 lambda is passed through rememberLambda under a fixed key and
                    // captures the same layout and content as this instance.
                    LocalProvider.provide(
                        OverlayLocals.localFlag.provides(true),
                        RuntimeHelpers.rememberLambda(1022273628, ThemedContentLambda(layout, content, 0), composer),
                        composer,
                        56
                    )
                } else {
                    composer.skipGroup()
                }
                return Unit
            }
        }
    }
}
