package unnamed

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// Stores the owner's current properties into [holder].
class CaptureStateLambda(val holder: Ref.ObjectRef<Any>, val owner: PropertiesOwner) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        val properties = owner.fetchProperties()
        // Overwrites any earlier value. Callers read the captured properties from holder
        // afterwards.
        holder.element = properties
    }
}
