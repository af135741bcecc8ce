/*
 * Keeps state, result and label between suspensions. On resume, it stores the result, flags the
 * label and re-enters owner.process.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class OwnerContinuation(
    val owner: StateOwner,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {

    var state: OwnerState? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the label's top bit while keeping its lower bits.
        label = label or Int.MIN_VALUE
        return owner.process(this)
    }
}
