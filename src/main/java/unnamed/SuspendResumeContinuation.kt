@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries the result and label between suspensions of the owner's state machine. Each resume
 * re-enters proceed() with this object.
 */
class SuspendResumeContinuation(
    @JvmField val owner: StateMachineOwner,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The raw result is stored here so the owner can read it when it re-enters.
        this.result = result.value
        // The sign bit tells the owner's state machine that it is being resumed
        label = label or Integer.MIN_VALUE
        return owner.proceed(null, null, this)
    }
}
