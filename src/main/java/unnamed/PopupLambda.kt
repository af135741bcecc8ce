/*
 * Acts as one callback for a PopupHostView, with the mode choosing what happens to the value it is
 * given. Mode 0 passes parent coordinates to the popup, mode 1 sets the content size and
 * repositions it, and any other mode runs a Function0 on the popup handler's thread.
 */
package unnamed

import android.os.Looper

class PopupLambda(
    val popup: PopupHostView,
    val mode: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val coordinates = (value as Coordinates).parentCoordinates()!!
                popup.updateParentCoordinates(coordinates)
            }

            1 -> {
                val size = value as ContentSize
                popup.setPopupContentSize_fhxjrPA(size)
                popup.updatePosition()
            }

            else -> {
                val function = value as Function0<*>
                // When the caller is already on the handler's looper, the function runs at once;
                // otherwise it is posted to the handler. If the handler is null, the function is
                // never posted.
                if (popup.getHandler()?.looper == Looper.myLooper()) {
                    function.invoke()
                } else {
                    popup.getHandler()?.post { function.invoke() }
                }
            }
        }
    }
}
