/*
 * Passes values downstream only from the first one that fails the predicate onward; once emitted
 * is set, later values skip the predicate.
 */
package unnamed

import kotlin.jvm.internal.Ref

class FilteringCollector<T>(
    val emitted: Ref.BooleanRef,
    val downstream: FlowCollector<T>,
    val predicate: suspend T.() -> Boolean
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (emitted.element) {
            downstream.emit(value)
        } else if (!value.predicate()) {
            emitted.element = true
            downstream.emit(value)
        }
    }
}
