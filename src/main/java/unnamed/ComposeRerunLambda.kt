/*
 * Keeps the arguments of a StatusSets call and calls StatusSets again with them and the given
 * composer, passing changed flags computed by updateChangedFlags from a fixed value.
 */
package unnamed

class ComposeRerunLambda(
    val enabled: Boolean,
    val modifier: Modifier,
    val colors: ButtonColors,
    val shape: ButtonShape,
    val label: String,
    val labelContent: ComposableContent,
    changed: Int
) : (Composer, Int) -> Unit {

    // Recomposes the status button with fixed changed flags
    override fun invoke(composer: Composer, changed: Int) {
        StatusSetsKt.StatusSets(
            enabled,
            modifier,
            colors,
            shape,
            label,
            labelContent,
            composer,
            ComposeRuntimeHelpers.updateChangedFlags(196657)
        )
    }
}
