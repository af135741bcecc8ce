/*
 * A continuation that, on each resume, stores the result value, sets the sign bit of label and
 * calls place.emit again with a null value and itself. value and state are mutable fields it
 * carries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation(@JvmField val place: ForwardingCollector, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    @JvmField
    var value: Any? = null

    @JvmField
    var state: ValueCollector? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return place.emit(null, this)
    }
}
