package unnamed

import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.IncomingRequest
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.refreshLoop(
    repository: ProducerScope<IncomingRequest?>,
    backRequest: Ref.ObjectRef<ApprovalStatus?>,
    requestInfo: Ref.ObjectRef<IncomingRequest?>,
    ratingCache: Ref.ObjectRef<String?>,
    isProcessing: Ref.BooleanRef,
    acceptedTask: Ref.ObjectRef<QuerySnapshot?>,
    tripRequestId: String,
    driverRepository: DriverRepository,
    requestRating: Ref.ObjectRef<Long?>,
    trip: Ref.ObjectRef<String?>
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
