/*
 * Runs a producer block inside a FlowProducerScope and, once the block returns, requires that the
 * producer's channel is already closed for send, throwing IllegalStateException with the
 * awaitClose hint otherwise.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class CallbackFlowBuilder<T>(
    @JvmField val block: suspend FlowProducerScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: OverflowPolicy
) : ChannelFlowBase<T>(context, capacity, onBufferOverflow) {

    @JvmField val callbackBlock: suspend FlowProducerScope<T>.() -> Unit = block

    override suspend fun collectTo(scope: FlowProducerScope<T>) {
        block(scope)
        // The block must not return before its channel has been closed.
        check((scope as FlowProducer<*>).channel.isClosedForSend) {
            "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                "See callbackFlow API documentation for the details."
        }
    }

    /**
     * callbackBlock is the same reference as block, so a rebuilt instance with another context,
     * capacity or overflow policy runs the same producer code.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: OverflowPolicy): ChannelFlowBase<T> =
        CallbackFlowBuilder(callbackBlock, context, capacity, onBufferOverflow)

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
