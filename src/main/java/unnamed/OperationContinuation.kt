/*
 * Holds the state of a suspended Operations.execute call; invokeSuspend stores the resumed value,
 * sets label's sign bit and calls execute again with null and itself.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of [Operations.execute].
class OperationContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var owner: OperationState? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return Operations.execute(null, this)
    }
}
