/*
 * Returns the first element of a flow, or the first one matching a predicate. It collects with a
 * collector that stores the value in a shared Ref and throws AbortFlowException to stop.
 * firstMatching and first fail through Failures.noSuchElement when nothing is stored, while
 * firstOrNull returns null instead.
 */
package unnamed

import coil3.compose.`RealDrawScopeSizeResolver$size$$inlined$mapNotNull$1`
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

object FlowUtils {
    /* The collectors abort the flow as soon as they have stored a value. */
    @JvmStatic
    suspend fun firstMatching(
        flow: Flow,
        predicate: Function2<*, *, *>
    ): Any? {
        val result = Ref.ObjectRef<Any?>()
        result.element = FlowSymbols.NO_VALUE
        val collector = PredicateCollector(1, predicate, result)
        try {
            flow.collect(collector)
        } catch (e: AbortFlowException) {
            // An abort raised by some other collector is not this call's stop signal, so it is
            // rethrown.
            if (e.owner !== collector) {
                throw e
            }
            ContextChecks.ensureActive(coroutineContext)
        }
        val value = result.element
        // The NO_VALUE marker, not null, means nothing was stored, so a matching null element is
        // still returned.
        if (value !== FlowSymbols.NO_VALUE) {
            return value
        }
        Failures.noSuchElement("Expected at least one element matching the predicate")
        return null
    }

    @JvmStatic
    suspend fun first(
        flow: `RealDrawScopeSizeResolver$size$$inlined$mapNotNull$1`
    ): Any? {
        val result = Ref.ObjectRef<Any?>()
        result.element = FlowSymbols.NO_VALUE
        val collector = FirstValueCollector(result, 0)
        try {
            flow.collect(collector)
        } catch (e: AbortFlowException) {
            if (e.owner !== collector) {
                throw e
            }
            ContextChecks.ensureActive(coroutineContext)
        }
        val value = result.element
        if (value !== FlowSymbols.NO_VALUE) {
            return value
        }
        Failures.noSuchElement("Expected at least one element")
        return null
    }

    @JvmStatic
    suspend fun firstOrNull(
        flow: Flow
    ): Any? {
        val result = Ref.ObjectRef<Any?>()
        // There is no marker here: result starts as null, so an empty flow yields null.
        val collector = FirstValueCollector(result, 1)
        try {
            flow.collect(collector)
        } catch (e: AbortFlowException) {
            if (e.owner !== collector) {
                throw e
            }
            ContextChecks.ensureActive(coroutineContext)
        }
        return result.element
    }
}
