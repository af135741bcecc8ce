/*
 * Continuation state for a suspending call on ClientCallOwner; it keeps the tokens, cursor, result
 * and label across suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ClientCallContinuation(
    @JvmField val owner: ClientCallOwner,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var labelBits: Int = 0
    @JvmField var senderUid: CallToken? = null
    @JvmField var roomId: CallToken? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField var cursor: CallCursor? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit of labelBits and then re-enters owner.call with a null first argument
        // and this continuation.
        labelBits = labelBits or Int.MIN_VALUE
        return owner.call(null, this)
    }
}
