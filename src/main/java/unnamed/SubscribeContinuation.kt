/*
 * A continuation whose resume stores the result, sets the sign bit of label and calls
 * place.subscribe again with two null arguments and itself. key, name and offset are mutable
 * fields that start at null, null and 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SubscribeContinuation(@JvmField val place: SubscriptionSource, completion: ContinuationImpl) :
    ContinuationImpl(completion) {

    @JvmField
    var key: String? = null

    @JvmField
    var name: String? = null

    @JvmField
    var offset = 0L

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return place.subscribe(null, null, this)
    }
}
