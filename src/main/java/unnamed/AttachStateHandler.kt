/*
 * Handles a focus change from the previous FocusState to the current one, and branch picks how the
 * bound receiver reacts. Branch 0 treats the receiver as a FocusPinNode and only takes or gives
 * back its pin handle. Any other branch treats it as a FocusableNode and also calls onFocusChange,
 * launches a coroutine, refreshes the focused bounds, invalidates the node and emits focus
 * interactions. Both branches do nothing unless the receiver is attached and isFocused differs
 * between the two states, so two focused or two unfocused states change nothing.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref

// Shared function reference: branch selects which node type handles the focus change
class AttachStateHandler(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val branch: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (branch) {
            0 -> {
                val previous = p1 as FocusState
                val current = p2 as FocusState
                val receiver = receiver as FocusPinNode
                if (receiver.isAttached) {
                    val focused = current.isFocused()
                    if (focused != previous.isFocused()) {
                        if (focused) {
                            val handleRef = Ref.ObjectRef<PinHandle?>()
                            NodeReads.observeReads(receiver, PinHandleReader(handleRef, receiver))
                            // handleRef is read right after observeReads returns; if it is still
                            // null, pinHandle is cleared instead of keeping an older handle.
                            val handle = handleRef.element
                            if (handle != null) {
                                // The handle is acquired before it is stored, so a stored handle
                                // is one this node has acquired.
                                handle.acquire()
                                receiver.pinHandle = handle
                            } else {
                                receiver.pinHandle = null
                            }
                        } else {
                            // The held handle is released before its reference is dropped; with no
                            // handle this step is skipped.
                            receiver.pinHandle?.release()
                            receiver.pinHandle = null
                        }
                    }
                }
            }
            else -> {
                val previous = p1 as FocusState
                val current = p2 as FocusState
                val receiver = receiver as FocusableNode
                if (receiver.isAttached) {
                    val focused = current.isFocused()
                    if (focused != previous.isFocused()) {
                        // Listeners hear of the change before the pin, bounds and interaction
                        // updates below.
                        receiver.onFocusChange?.invoke(focused)
                        if (focused) {
                            Builders.launch(receiver.coroutineScope, null, NodeSuspendLambda(receiver, null, 2), 3)
                            val handleRef = Ref.ObjectRef<PinHandle?>()
                            NodeReads.observeReads(receiver, IndexedAction(29, handleRef, receiver))
                            val handle = handleRef.element
                            if (handle != null) {
                                handle.acquire()
                                receiver.pinHandle = handle
                            } else {
                                receiver.pinHandle = null
                            }
                            val layoutHandle = receiver.layoutHandle
                            // On focus gain, bounds are refreshed only when a layout handle exists
                            // and is valid; on focus loss they are refreshed without that check.
                            if (layoutHandle != null && layoutHandle.isValid()) {
                                receiver.refreshFocusedBounds()
                            }
                        } else {
                            receiver.pinHandle?.release()
                            receiver.pinHandle = null
                            receiver.refreshFocusedBounds()
                        }
                        // Runs for both gain and loss of focus, after the pin and bounds updates.
                        DelegatableNodes.requireNode(receiver).invalidate()
                        receiver.interactionSource?.let { interactionSource ->
                            if (focused) {
                                // A recorded focus interaction is closed with an
                                // UnfocusInteraction before the new one is emitted, so
                                // focusInteraction holds only the newest open one.
                                val existing = receiver.focusInteraction
                                if (existing != null) {
                                    receiver.emitInteraction(interactionSource, UnfocusInteraction(existing))
                                    receiver.focusInteraction = null
                                }
                                val focus = FocusInteraction()
                                receiver.emitInteraction(interactionSource, focus)
                                receiver.focusInteraction = focus
                            } else {
                                // On loss, an UnfocusInteraction is emitted only when a focus
                                // interaction is recorded; with none, nothing is emitted.
                                receiver.focusInteraction?.let { prev ->
                                    receiver.emitInteraction(interactionSource, UnfocusInteraction(prev))
                                    receiver.focusInteraction = null
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every branch ends here, so the Function2 call returns Unit.
        return Unit
    }
}
