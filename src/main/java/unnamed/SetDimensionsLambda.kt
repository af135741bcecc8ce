package unnamed

import android.view.ViewStructure

/**
 * Sets the dimensions of [structure] from left, top, right and bottom bounds.
 */
private class SetDimensionsLambda(private val structure: ViewStructure) : (Int, Int, Int, Int) -> Unit {
    override fun invoke(left: Int, top: Int, right: Int, bottom: Int) {
        // Scroll offsets are fixed at 0; width and height come from the bounds, e.g. left 10,
        // right 110 gives width 100.
        structure.setDimens(left, top, 0, 0, right - left, bottom - top)
    }
}
