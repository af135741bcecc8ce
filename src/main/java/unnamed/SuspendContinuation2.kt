/*
 * Holds the state for ScreenStore.execute between suspensions. On resume, it stores the unwrapped
 * result, flags the label's top bit and calls execute again with null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation2(completion: Continuation<Any?>?) : ContinuationImpl(completion) {

    var state: SuspendState? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The file-level suppression allows reading Result's internal value, which for a failure
        // is the failure wrapper.
        this.result = result.value
        label = label or Int.MIN_VALUE
        return ScreenStore.execute(null, this)
    }
}
