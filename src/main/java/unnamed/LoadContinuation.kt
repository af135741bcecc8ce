/*
 * Holds the state of a suspended StateLoader.load call next to label; invokeSuspend records the
 * resumed result, sets label's sign bit and calls load again with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of [StateLoader.load].
class LoadContinuation(val owner: StateLoader, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {
    var value: String? = null
    var key: String? = null
    var timestamp: Long = 0L
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.load(null, this)
    }
}
