/*
 * Holds the state of a suspended PollRepository.poll call; on resumption it stores the result,
 * sets the sign bit of label and calls poll again, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of [PollRepository.poll].
class DelegatingContinuation(val repository: PollRepository, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {
    var timeoutMillis: Long = 0L
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return repository.poll(0L, null, this)
    }
}
