package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Collects [upstream] through a collector that keeps track of the previously seen value,
 * which starts out as an empty marker.
 */
class CollectingFlow<T>(
    private val upstream: Flow<T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // A fresh holder per collect call, so every collector starts from NONE, never from another
        // collection's last value.
        val previous = Ref.ObjectRef<Any?>()
        previous.element = FlowMarkers.NONE
        upstream.collect(PreviousValueCollector(this, previous, collector))
    }
}
