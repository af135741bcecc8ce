/*
 * Continuation for ItemStateMachine.process whose fields keep the state machine, current item and
 * last result across suspensions; each resume stores the result, sets label's sign bit, and calls
 * process again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendResultContinuation2(
    @JvmField val outer: ItemStateMachine,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {

    @JvmField var stateMachine: ItemStateMachine? = null
    @JvmField var currentItem: Item? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    // Keeps the raw result, flags the resumed state and re-enters the suspending call
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Integer.MIN_VALUE
        return outer.process(this)
    }
}
