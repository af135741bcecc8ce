/*
 * Callback chosen by kind: 0 applies target's pendingData with dataKey, throwing when it is null;
 * other kinds invalidate target's parent if present.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class DispatchLambda(private val target: EventTarget, private val kind: Int) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> target.pendingData.let { data ->
                target.applyData(data!!, target.dataKey)
            }
            else -> target.parent?.invalidate()
        }
    }
}
