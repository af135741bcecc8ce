/*
 * Continuation state for a suspending retry on RetryOwner; it keeps retryCount, the result and the
 * label across suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RetryContinuation(
    @JvmField val owner: RetryOwner,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var retryCount: Long = 0L
    var result: Result<Any?> = Result.success(null)
    @JvmField var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit of labelBits and then re-enters owner.retry with both numeric arguments
        // set to 0.
        labelBits = labelBits or Int.MIN_VALUE
        return owner.retry(0L, 0L, this)
    }
}
