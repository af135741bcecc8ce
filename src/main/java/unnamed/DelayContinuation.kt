/*
 * Continuation that records a resumed result and re-enters DelayScheduler.awaitDelay with itself,
 * so that call can continue from its saved label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DelayContinuation(
    val owner: DelayScheduler,
    completion: BaseContinuationImpl?
) : ContinuationImpl(
    completion
) {
    var result: Any? = null

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.awaitDelay(0L, null, this)
    }
}
