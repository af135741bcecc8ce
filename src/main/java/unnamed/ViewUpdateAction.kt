/*
 * Runs holder callbacks for an interop view, including layout invalidation, guarded updates, state
 * saving, release and reset.
 */
package unnamed

import android.os.Parcelable
import android.util.SparseArray
import kotlin.jvm.internal.Lambda

// Runs one of the holder's view callbacks, chosen by caseIndex.
class ViewUpdateAction(
    val holder: InteropViewHolder,
    val caseIndex: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            holder.layoutNode.invalidateLayout()
            Unit
        }
        1 -> {
            // An update runs only while updates are on, the holder is attached and the view's
            // parent is still this holder.
            if (holder.updateEnabled && holder.isAttachedToWindow && holder.view.parent === holder) {
                val observer = ViewHolderSupport.snapshotObserverOf(holder)
                val callback = HolderCallbacks.updateCallback
                val update = holder.update
                observer.readObserver.observe(holder, callback, update)
            }
            Unit
        }
        2 -> {
            // State is saved into a new array, and this is the only branch whose result is not
            // Unit.
            val array = SparseArray<Parcelable>()
            holder.typedView.saveHierarchyState(array)
            array
        }
        3 -> {
            val view = holder.typedView
            // The release block runs before the holder is told the view was released.
            holder.releaseBlock.invoke(view)
            holder.onViewReleased()
            Unit
        }
        4 -> {
            val view = holder.typedView
            holder.resetBlock.invoke(view)
            Unit
        }
        else -> {
            val view = holder.typedView
            holder.updateBlock.invoke(view)
            Unit
        }
    }
}
