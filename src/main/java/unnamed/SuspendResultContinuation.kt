/*
 * Holds saved ints, the latest result and a label for a suspending operation; each resume stores
 * the result value, sets the label's sign bit and re-enters operation.execute with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendResultContinuation(
    val operation: SuspendingOperation,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var spilledInt0 = 0
    var spilledInt1 = 0
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Integer.MIN_VALUE
        return operation.execute(null, null, 0, 0, this)
    }
}
