/*
 * Adapts a GoHandlerOwner into a function that forwards each DispatchEvent to handle.
 */
package unnamed

class GoHandlerReference(private val self: GoHandlerOwner) : (DispatchEvent) -> Unit {
    override fun invoke(event: DispatchEvent) {
        self.handle(event)
    }
}
