package unnamed

import kotlin.reflect.KClass

/**
 * Pairs a class with a handler that maps any value to a nullable result.
 */
class TypeHandler(@JvmField val kClass: KClass<*>, @JvmField val handler: (Any) -> Any?)
