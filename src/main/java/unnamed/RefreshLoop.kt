/*
 * Polls on a fixed 10-second cycle, handing the producer and every shared Ref holder to
 * ApprovedDriverIncomingFlow.evaluateIncomingRequest, so the state kept between passes lives in
 * those holders. It returns once the scope is inactive, checked before the first wait and after
 * each pass.
 */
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
    producer: ProducerScope<IncomingRequest?>,
    approvalStatus: Ref.ObjectRef<ApprovalStatus?>,
    incomingRequest: Ref.ObjectRef<IncomingRequest?>,
    currentRequestId: Ref.ObjectRef<String?>,
    onDuty: Ref.BooleanRef,
    bookingsSnapshot: Ref.ObjectRef<QuerySnapshot?>,
    driverId: String,
    repository: DriverRepository,
    scheduledTimeMs: Ref.ObjectRef<Long?>,
    scheduledBookingId: Ref.ObjectRef<String?>
) {
    if (!isActive) return
    while (true) {
        // The first pass runs only after the first 10000 ms wait; a cancellation during delay ends
        // the loop with CancellationException.
        delay(10000L)
        ApprovedDriverIncomingFlow.evaluateIncomingRequest(producer, approvalStatus, incomingRequest, currentRequestId, onDuty, bookingsSnapshot, driverId, repository, scheduledTimeMs, scheduledBookingId)
        if (!isActive) return
    }
}
