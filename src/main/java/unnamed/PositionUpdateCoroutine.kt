/*
 * Suspending callable that sets the swipe controller's position state to the fixed offset (x, y).
 */
package unnamed

class PositionUpdateCoroutine(
    private val swipeController: SwipeController,
    private val x: Float,
    private val y: Float
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        updatePosition(swipeController.positionState, Offset(x, y))
    }
}
