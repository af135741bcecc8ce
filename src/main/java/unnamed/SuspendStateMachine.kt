/*
 * Keeps resume state for a suspend operation: each resume stores the delivered value, sets the
 * label's sign bit and hands itself back to SuspendOperations.run as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStateMachine(continuation: Continuation<Any?>) : ContinuationImpl(continuation) {
    @JvmField var error: Throwable? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks the call as resumed before re-entering the operation.
        label = label or Int.MIN_VALUE
        return SuspendOperations.run(null, null, null, this)
    }
}
