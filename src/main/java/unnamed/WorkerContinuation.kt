/*
 * A continuation whose resume stores the result, sets the sign bit of label and calls
 * owner.runWork with itself. target is a nullable Worker field that starts at null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class WorkerContinuation(@JvmField val owner: Worker, completion: ContinuationImpl) :
    ContinuationImpl(completion) {

    @JvmField
    var target: Worker? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.runWork(this)
    }
}
