/*
 * Composable content lambda that builds a surface. It works out the background color for the given
 * elevation, applies shape, border and shadow through surfaceModifier, then adds remembered
 * semantics and a pointer input handler. It then emits a reusable layout node with a top-start box
 * measure policy and runs content inside it. When the composer decides not to execute, the whole
 * group is skipped.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler

class PointerBoxContentLambda(
    val modifier: Modifier,
    val shape: Shape,
    val color: Long,
    val absoluteElevation: Float,
    val borderBrush: BorderStroke?,
    val shadowElevation: Float,
    val content: (Composer, Int) -> Unit
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        val composerImpl = composer as ComposerImpl
        // The decision uses bit 0 of changed and whether the low two bits differ from 2; for
        // example changed = 2 gives false for the second argument.
        if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val backgroundColor = Surfaces.surfaceColorAtElevation(color, absoluteElevation, composerImpl)
            val density = composerImpl.consume(CompositionLocals.localDensity) as Density
            // shadowElevation is converted to pixels with the current density before it reaches
            // surfaceModifier.
            val shadowPx = density.toPx(shadowElevation)
            val surface = Surfaces.surfaceModifier(modifier, shape, backgroundColor, borderBrush, shadowPx)

            // rememberedValue returns Composers.EMPTY the first time, so the semantics lambda is
            // created once and reused afterwards; this slot and the pointer handler slot are read
            // in a fixed order that must stay the same.
            var semanticsProperties = composerImpl.rememberedValue()
            if (semanticsProperties === Composers.EMPTY) {
                semanticsProperties = SemanticsPropertiesLambda(0)
                composerImpl.updateRememberedValue(semanticsProperties)
            }
            val withSemantics = SemanticsModifiers.semantics(surface, false, semanticsProperties as Function1<*, *>)

            // The shared SURFACE handler is stored in the next remembered slot on first
            // composition and read back on later ones.
            var pointerHandler = composerImpl.rememberedValue()
            if (pointerHandler === Composers.EMPTY) {
                pointerHandler = PointerInputHandlers.SURFACE
                composerImpl.updateRememberedValue(pointerHandler)
            }
            val withPointerInput = PointerInputModifiers.pointerInput(
                withSemantics,
                Unit,
                pointerHandler as PointerInputEventHandler
            )

            // Inline box layout node: measure policy, locals, key hash and modifier are applied to the node
            val measurePolicy = BoxLayouts.boxMeasurePolicy(Alignments.TOP_START, true)
            val keyHash = Composables.currentCompositeKeyHash(composerImpl)
            val localMap = composerImpl.currentCompositionLocalMap()
            val materialized = ComposedModifiers.materialize(composerImpl, withPointerInput)
            val constructor = ComposeUiNodes.CONSTRUCTOR
            composerImpl.startReusableNode()
            // While inserting, a new node is built from the constructor; otherwise the existing
            // node is reused.
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor)
            } else {
                composerImpl.useNode()
            }
            ComposeRuntimeHelpers.set(composerImpl, measurePolicy, ComposeUiNodes.SET_MEASURE_POLICY)
            ComposeRuntimeHelpers.set(composerImpl, localMap, ComposeUiNodes.SET_RESOLVED_COMPOSITION_LOCALS)
            val setKeyHash = ComposeUiNodes.SET_COMPOSITE_KEY_HASH
            // The key hash is written only when inserting or when it differs from the remembered
            // value, so an unchanged node skips the update.
            if (composerImpl.inserting || composerImpl.rememberedValue() != keyHash) {
                CompositeKeyHashes.update(keyHash, composerImpl, keyHash, setKeyHash)
            }
            ComposeRuntimeHelpers.set(composerImpl, materialized, ComposeUiNodes.SET_MODIFIER)
            // content runs between node start and end(true), so what it emits becomes children of
            // this node.
            content(composerImpl, 0)
            composerImpl.end(true)
            return
        }
        composerImpl.skipToGroupEnd()
    }
}
