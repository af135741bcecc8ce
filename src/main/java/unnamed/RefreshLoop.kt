package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.refreshLoop(
    repository: StateHolder,
    backRequest: Ref.ObjectRef<*>,
    requestInfo: Ref.ObjectRef<*>,
    ratingCache: Ref.ObjectRef<*>,
    isProcessing: Ref.BooleanRef,
    acceptedTask: Ref.ObjectRef<*>,
    tripRequestId: String?,
    driverRepository: DriverRepository,
    requestRating: Ref.ObjectRef<*>,
    trip: Ref.ObjectRef<*>
) {
    if (!isActive) return
    while (true) {
        // Waits 10 seconds before each evaluation, so the first check runs 10 seconds after start;
        // a cancelled scope ends the loop after the current pass.
        delay(10000L)
        ApprovedDriverIncomingFlow.evaluateIncomingRequest(repository, backRequest, requestInfo, ratingCache, isProcessing, acceptedTask, tripRequestId, driverRepository, requestRating, trip)
        if (!isActive) return
    }
}
