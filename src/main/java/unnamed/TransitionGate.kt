package unnamed

class TransitionGate(
    @JvmField val holder: GateHolder,
    @JvmField val delegate: TransitionListener
) {
    // Forwards the change only while this gate is the holder's current one
    fun replaceIfActive(from: TransitionState, to: TransitionState) {
        // TransitionGate does not override equals, so this is an identity check. A replaced gate
        // drops later changes silently.
        if (holder.current.get() == this) {
            delegate.onChange(from, to)
        }
    }
}
