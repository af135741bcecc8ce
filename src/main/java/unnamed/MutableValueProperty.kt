/*
 * Property reference bound to a receiver; reading it casts the receiver to ValueHolder and returns
 * its value.
 */
package unnamed

import kotlin.jvm.internal.MutablePropertyReference0Impl

class MutableValueProperty(
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : MutablePropertyReference0Impl(boundReceiver, owner, name, signature, flags) {
    override fun get(): Any? = (receiver as ValueHolder).value
}
