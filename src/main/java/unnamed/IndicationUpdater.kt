/*
 * Serves as a no-argument callback for ClickableIndicationNode, with kind picking the action. Kind
 * 0 reads the indication local for the node, fails if it is null, stores it, and tears down the
 * old indication instance when the value changed. Any other kind runs the node's click handler and
 * returns true.
 */
package unnamed

class IndicationUpdater(@JvmField val node: ClickableIndicationNode, @JvmField val kind: Int) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val indication = LocalValues.currentValueOf(node, IndicationLocals.localIndication) as IndicationFactory?
                if (indication == null) {
                    InlineErrors.fail("clickable only supports IndicationNodeFactory instances provided to LocalIndication, but Indication was provided instead. Either migrate the Indication implementation to implement IndicationNodeFactory, or use the other clickable overload that takes an Indication parameter, and explicitly pass LocalIndication.current there. The Indication instance provided here was: $indication")
                }

                val oldIndication = node.indication
                node.indication = indication
                // Teardown is skipped on the first assignment (old null), when the value is equal,
                // and for an attached node that has no instance.
                if (oldIndication != null && indication != oldIndication) {
                    val oldInstance = node.indicationInstance
                    if (oldInstance != null || !node.isAttached) {
                        if (oldInstance != null) {
                            node.removeIndication(oldInstance)
                        }
                        node.indicationInstance = null
                        node.updateIndicationNodes()
                    }
                }
                return Unit
            }

            else -> {
                node.onClick()
                return true
            }
        }
    }
}
