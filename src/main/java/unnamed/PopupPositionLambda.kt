/*
 * Computes a popup's position from the scope's provider and layout direction, passing a result out
 * through a shared reference because invoke returns Unit.
 */
package unnamed

import kotlin.jvm.internal.Ref

class PopupPositionLambda(
    val resultRef: Ref.LongRef,
    val positionScope: PositionScope,
    val anchorBounds: AnchorBounds,
    val popupContentSize: Long,
    val windowSize: Long
) : Function0<Unit> {
    override fun invoke() {
        val positionProvider = positionScope.positionProvider
        val parentLayoutDirection = positionScope.parentLayoutDirection
        val position = positionProvider.calculatePosition(
            anchorBounds,
            popupContentSize,
            parentLayoutDirection,
            windowSize
        )
        // Callers read resultRef.element only after invoke runs.
        resultRef.element = position
    }
}
