/*
 * Continuation for SuspendingSource.collect. On resume it saves the result, sets the sign bit of
 * label and re-enters collect with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation(val owner: SuspendingSource, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {

    var result: Any? = null

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.collect(null, this)
    }
}
