/*
 * Adapts ComposeContent to a two-argument function, so a recomposing scope can call it again with
 * the arguments captured here.
 */
package unnamed

/** Re-invokes [ComposeContent] with the captured arguments when its scope recomposes. */
class RecomposeLambda(
    val themeState: ContentState,
    val onAction: () -> Unit,
    val contentSlot: ContentSlot,
    val modifierSet: ComposableContent,
    val changedBits: Int,
    val flags: Int,
) : Function2<ComposerScope, Int, Unit> {
    override fun invoke(
        composer: ComposerScope,
        changed: Int,
    ) {
        // Sets the lowest bit of the captured changedBits before they pass through
        // updateChangedFlags.
        ComposeContent(
            themeState,
            onAction,
            contentSlot,
            modifierSet,
            composer,
            updateChangedFlags(changedBits or 1),
            flags,
        )
    }
}
