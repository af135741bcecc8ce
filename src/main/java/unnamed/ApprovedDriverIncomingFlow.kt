/*
 * Runs as a coroutine body over a ProducerScope and streams to it the booking offer this driver
 * should currently see, or null when there is none. On start it creates shared Ref holders and
 * attaches three Firestore snapshot listeners: the driver document, all PENDING and QUOTED
 * bookings, and this driver's SCHEDULED_CONFIRMED bookings. Each listener overwrites only its own
 * holders and then reruns evaluateIncomingRequest over all of them. The evaluation checks approval
 * and online state, picks the first live offer addressed to the driver, builds an IncomingRequest
 * from its fields and sends it, then may fetch the rider's profile and send an enriched copy. When
 * the channel closes, the launched refreshLoop job is cancelled and every listener removed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import android.util.Log
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.BookingType
import com.beldania.laynfleet.core.model.GeoPoint
import com.beldania.laynfleet.core.model.IncomingRequest
import com.beldania.laynfleet.core.model.LocationPoint
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.QuerySnapshot
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * A two-argument suspend lambda. create builds a fresh instance that holds the ProducerScope in
 * scope, and invokeSuspend runs it as a two-state machine driven by label.
 */
class ApprovedDriverIncomingFlow(
    val repository: DriverRepository,
    val driverId: String,
    continuation: Continuation<Any?>?,
) :
    SuspendLambda(
        2, continuation
    ), Function2<Any?, Any?, Any?> {
    var label = 0

    companion object {
        /**
         * Recomputes the offer from the latest holder values and sends it, or clears the stored
         * request and id and sends null. It is called after every listener update, so its output
         * follows whichever source changed last. trySend does not suspend, which lets it run
         * inside listener callbacks; its result is not checked.
         */
        @JvmStatic
        fun evaluateIncomingRequest(
            producer: ProducerScope<IncomingRequest?>,
            storedApprovalStatus: Ref.ObjectRef<ApprovalStatus?>,
            storedIncomingRequest: Ref.ObjectRef<IncomingRequest?>,
            storedCurrentRequestId: Ref.ObjectRef<String?>,
            storedOnDuty: Ref.BooleanRef,
            storedSnapshot: Ref.ObjectRef<QuerySnapshot?>,
            driverId: String,
            repository: DriverRepository,
            storedScheduledTimeMs: Ref.ObjectRef<Long?>,
            storedScheduledBookingId: Ref.ObjectRef<String?>,
        ) {
            // A null snapshot means the offers listener has not delivered yet or delivered an
            // error.
            val snap = storedSnapshot.element
            val nowMs = System.currentTimeMillis()
            val currentAppStatus = storedApprovalStatus.element

            /* Requests are only offered while the driver is online and approved. */
            val canEvaluate =
                storedOnDuty.element && currentAppStatus == ApprovalStatus.APPROVED

            if (canEvaluate) {
                // If there is no snapshot, or no pending or quoted bookings at all, state is
                // cleared, null is emitted and the pass stops.
                val docs = snap?.takeUnless { it.isEmpty() } ?: run {
                    storedIncomingRequest.element = null
                    storedCurrentRequestId.element = null
                    producer.trySend(null)
                    return
                }
                Log.d(
                    "applogs - FirestoreDriverConsoleRepository",
                    "🔍 [INCOMING EVAL] Checking ${docs.documents.size} pending booking(s) for driver=$driverId (online=$canEvaluate)"
                )

                // The first matching document in the snapshot's order is offered. Other matches
                // wait until it stops matching or leaves the query.
                val offer = docs.documents.firstOrNull { doc ->

                    /*
                     * An offer counts only while it has not expired. QUOTED offers are
                     * matched on driverId, all others on currentDriverId.
                     */
                    val status = doc.getString("status")
                    // A document without an expiry never matches. For example, with nowMs =
                    // 1_000_000, an expiry of 1_030_000 is live and 999_000 is not.
                    val expiresAtMs = DriverRepository.requestExpiresMs(doc)
                    val timeValid =
                        expiresAtMs != null && expiresAtMs > nowMs

                    // A QUOTED document matches on its driverId even if currentDriverId names
                    // another driver. A PENDING or status-less one needs currentDriverId equal to
                    // this driver.
                    val match = if (status == "QUOTED") {
                        timeValid && doc.getString("driverId") == driverId
                    } else {
                        timeValid && doc.getString(
                            "currentDriverId"
                        ) == driverId
                    }
                    if (timeValid) Log.d(
                        "applogs - FirestoreDriverConsoleRepository",
                        "📋 [OFFER] id=${doc.id}, status=$status, match=$match, live=$timeValid, expiresAt=$expiresAtMs"
                    )
                    match
                }
                if (offer != null) {
                    val id =
                        offer.id
                    // A missing or non-map pickup or dropoff field gives a null map, so every
                    // value read from it falls back to its default.
                    val pickupMap = offer.get("pickup") as? Map<*, *>
                    val dropoffMap = offer.get("dropoff") as? Map<*, *>
                    // A missing address becomes "Pickup". An address accepted by
                    // isCurrentLocationAddress is replaced by a rider-facing phrase.
                    val pickup = (pickupMap?.get("address") as? String ?: "Pickup").let {
                        if (isCurrentLocationAddress(it)) "Their current location" else it
                    }
                    val pickupLat = (pickupMap?.get("lat") as? Number)?.toDouble() ?: 0.0
                    val pickupLng = (pickupMap?.get("lng") as? Number)?.toDouble() ?: 0.0
                    val dropoff = (dropoffMap?.get("address") as? String ?: "Drop-off").let {
                        if (isCurrentLocationAddress(it)) "Their current location" else it
                    }
                    val dropLat = (dropoffMap?.get("lat") as? Number)?.toDouble() ?: 0.0
                    val dropLng = (dropoffMap?.get("lng") as? Number)?.toDouble() ?: 0.0
                    val pickupLoc = LocationPoint(pickup, pickupLat, pickupLng)
                    val dropoffLoc = LocationPoint(dropoff, dropLat, dropLng)
                    // Any coordinate equal to 0.0, including a defaulted one, skips the
                    // measurement and reports 0.0. Otherwise GeoDistance meters are scaled, so
                    // 12_345 m gives 12.345 km.
                    val distanceKm =
                        if (pickupLat == 0.0 || pickupLng == 0.0 || dropLat == 0.0 || dropLng == 0.0) 0.0
                        else {
                            val distMeters =
                                GeoDistance.distanceMeters(
                                    GeoPoint(pickupLat, pickupLng),
                                    GeoPoint(dropLat, dropLng)
                                )
                            distMeters / 1000.0
                        }
                    val typeName = offer.getString(
                        "type"
                    ) ?: ""
                    // An unknown or missing type name makes valueOf throw, so "" falls back to
                    // ASAP. vehicleType and status below fall back the same way, to PRIVATE_CAR
                    // and PENDING.
                    val bookingType = try {
                        BookingType.valueOf(typeName)
                    } catch (e: Throwable) {
                        BookingType.ASAP
                    }
                    val vehicleTypeName = offer.getString("vehicleType") ?: ""
                    val vehicleType = try {
                        VehicleType.valueOf(vehicleTypeName)
                    } catch (e: Throwable) {
                        VehicleType.PRIVATE_CAR
                    }
                    val note = offer.getString(
                        "note"
                    ) ?: ""
                    val scheduledMs =
                        (offer.get("scheduledTime") as? Number)?.toLong()
                    val scheduledTime = formatScheduledTime(scheduledMs)
                    val statusName = offer.getString(
                        "status"
                    ) ?: ""
                    val bookingStatus =
                        try {
                            BookingStatus.valueOf(statusName)
                        } catch (e: Throwable) {
                            BookingStatus.PENDING
                        }
                    val quotedPrice = (offer.get("quotedPrice") as? Number)?.toDouble()
                    // upfrontPrice falls back to quotedPrice. With only quotedPrice = 25.0, both
                    // are 25.0; with neither, both are null.
                    val upfrontPrice =
                        (offer.get("upfrontPrice") as? Number)?.toDouble() ?: quotedPrice
                    val quotedEta =
                        (offer.get("availabilityEtaMinutes") as? Number)?.toInt()
                    val riderId = offer.getString(
                        "riderId"
                    ) ?: ""
                    // Rider details carry over only when this is the same request as the one last
                    // emitted. A different id starts with a blank name and zero rating, so the
                    // previous rider's details never show on a new offer.
                    val prev =
                        if (id == storedCurrentRequestId.element) storedIncomingRequest.element else null
                    val riderName = prev?.riderName ?: ""
                    val riderPhoto = prev?.riderPhotoUrl ?: ""
                    val riderPhone = prev?.riderPhone ?: ""
                    val riderRatingAvg = prev?.riderRatingAvg ?: 0.0
                    val riderRatingCount = prev?.riderRatingCount ?: 0
                    val isReturnTrip = offer.get("isReturnTrip") as? Boolean ?: false
                    val returnWaitMinutes =
                        (offer.get("returnWaitMinutes") as? Number)?.toInt()
                    val expiryMs = DriverRepository.requestExpiresMs(
                        offer
                    )
                    // Seconds left are truncated and clamped at 0, so an expiry 45_900 ms after
                    // nowMs gives 45.
                    val timeLeft = if (expiryMs != null) {
                        val seconds = ((expiryMs - nowMs) / 1000L).toInt()
                        if (seconds < 0) 0 else seconds
                    } else {
                        if (bookingType == BookingType.SCHEDULED) 590 else 50
                    }
                    val expiresAtSec =
                        DriverRepository.requestExpiresMs(offer)?.toLong() ?: 0L
                    // The confirmed scheduled booking's time and id come from the third listener
                    // and are attached to whichever offer is shown.
                    val scheduledAtMs = storedScheduledTimeMs.element
                    val scheduledBookingId = storedScheduledBookingId.element
                    val incoming = IncomingRequest(
                        id,
                        riderName,
                        riderPhoto,
                        riderPhone,
                        riderRatingAvg,
                        riderRatingCount,
                        bookingType,
                        pickup,
                        dropoff,
                        pickupLoc,
                        dropoffLoc,
                        note,
                        distanceKm,
                        isReturnTrip,
                        returnWaitMinutes,
                        vehicleType,
                        scheduledTime,
                        timeLeft,
                        expiresAtSec,
                        quotedPrice,
                        upfrontPrice,
                        quotedEta,
                        bookingStatus,
                        scheduledAtMs,
                        scheduledBookingId
                    )
                    // These are stored before sending, so the rider callback below and the next
                    // pass both compare against this request.
                    storedCurrentRequestId.element = id
                    storedIncomingRequest.element = incoming
                    producer.trySend(incoming)

                    /* Async: fetch rider profile only if not already cached for this request */
                    val needsRiderFetch =
                        !riderId.isBlank() && ( // Guard: skip re-fetch if we already have name for same requestId
                            (prev == null || prev.riderName.isBlank())
                            )
                    // The profile is fetched only when riderId is set and no name is cached for
                    // this request. The rider's details are sent while the request is still current.
                    if (needsRiderFetch) {
                        // Only a success listener is registered. A failed read leaves the request
                        // without rider details until a later pass for the same id fetches again.
                        val task =
                            repository.firestore.collection("users")
                                .document(riderId)
                                .get()
                        task.addOnSuccessListener { rider ->
                            if (rider.exists() && storedIncomingRequest.element?.id == incoming.id) {
                                // The name is the first and last names joined and trimmed. If both
                                // are missing it stays blank, so the next pass for this request
                                // fetches again.
                                val withRider = incoming.copy(
                                    riderName = "${rider.getString("firstName") ?: ""} ${rider.getString("lastName") ?: ""}".trim(),
                                    riderPhotoUrl = rider.getString("profileImage") ?: "",
                                    riderPhone = rider.getString("phone") ?: "",
                                    ratingAvg = (rider.get("ratingAvg") as? Number)?.toDouble() ?: 0.0,
                                    ratingCount = (rider.get("ratingCount") as? Number)?.toInt() ?: 0,
                                )
                                storedIncomingRequest.element = withRider
                                producer.trySend(withRider)
                            }
                        }
                    }
                } else {
                    // No live offer exists for this driver. Clearing the id as well means a
                    // request that reappears is treated as new and its rider is fetched again.
                    storedIncomingRequest.element = null
                    storedCurrentRequestId.element = null
                    producer.channel.trySend(null)
                }
            } else {
                // The driver is offline or not APPROVED, so nothing is offered, whatever the
                // snapshots hold.
                storedIncomingRequest.element = null
                storedCurrentRequestId.element = null
                producer.trySend(null)
            }
        }
    }

    /**
     * Makes a new instance for each run, bound to the same repository and driverId, with the
     * ProducerScope received as value.
     */
    override fun create(
        value: Any?, completion: Continuation<*>
    ): Continuation<Unit> {
        val flow = ApprovedDriverIncomingFlow(
            repository, driverId, completion as Continuation<Any?>
        )
        flow.scope = value
        return flow as Continuation<Unit>
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value, completion as Continuation<*>) as ApprovedDriverIncomingFlow)
            .invokeSuspend(Result.success(Unit))
    }

    var scope: Any? = null

    /**
     * State 0 attaches the listeners and suspends in awaitClose. When resumed with label 1, it
     * rethrows a failure or finishes with Unit.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.throwOnFailure()
                val producer = scope as ProducerScope<IncomingRequest?>
                // These holders are shared by the listeners, evaluate and the recheck job.
                // Approval starts as PENDING and onDuty as false, so nothing is offered until the
                // driver document reports APPROVED and online.
                val approvalStatus = Ref.ObjectRef<ApprovalStatus?>()
                approvalStatus.element = ApprovalStatus.PENDING
                val onDuty = Ref.BooleanRef()
                val lastIncomingRequest = Ref.ObjectRef<IncomingRequest?>()
                val lastRequestId = Ref.ObjectRef<String?>()
                lastRequestId.element = ""
                val bookingsSnapshot = Ref.ObjectRef<QuerySnapshot?>()
                val scheduledTimeMs = Ref.ObjectRef<Long?>()
                val scheduledBookingId = Ref.ObjectRef<String?>()
                val evaluate = {
                    evaluateIncomingRequest(
                        producer, approvalStatus, lastIncomingRequest, lastRequestId, onDuty,
                        bookingsSnapshot, driverId, repository, scheduledTimeMs, scheduledBookingId
                    )
                }
                // Listener errors are ignored. A null driver snapshot gives "" for approvalStatus,
                // which falls back to PENDING, and online false, so the next evaluation emits
                // null.
                val driverRegistration = repository.driverDocument(driverId).addSnapshotListener { driver, _ ->
                    approvalStatus.element = try {
                        ApprovalStatus.valueOf(driver?.getString("approvalStatus") ?: "")
                    } catch (e: Throwable) {
                        ApprovalStatus.PENDING
                    }
                    // Only an explicit true counts as online; a missing field is treated as
                    // offline.
                    onDuty.element = driver?.getBoolean("online") == true
                    evaluate()
                }
                val bookings = repository.bookings()
                val statuses = listOf("PENDING", "QUOTED")
                // This query is not filtered by driver. The match on driverId or currentDriverId
                // happens in evaluateIncomingRequest.
                val offersRegistration = bookings.whereIn("status", statuses)
                    .addSnapshotListener { offers, _ ->
                        bookingsSnapshot.element = offers
                        evaluate()
                    }
                // Only the first confirmed scheduled booking is kept. With none, both holders
                // become null.
                val scheduledRegistration = repository.bookings().whereEqualTo("driverId", driverId)
                    .whereEqualTo("status", "SCHEDULED_CONFIRMED")
                    .addSnapshotListener { scheduled, _ ->
                        val first = scheduled?.documents?.firstOrNull()
                        scheduledTimeMs.element = (first?.get("scheduledTime") as? Number)?.toLong()
                        scheduledBookingId.element = first?.id
                        evaluate()
                    }
                // The job is launched in the producer scope and given the same holders as
                // evaluate, so it works on the state the listeners write.
                val recheckJob = producer.launch {
                    refreshLoop(
                        producer, approvalStatus, lastIncomingRequest, lastRequestId, onDuty,
                        bookingsSnapshot, driverId, repository, scheduledTimeMs, scheduledBookingId
                    )
                }
                // Cancels the job and removes all three listeners once the flow is closed.
                val onClose = {
                    recheckJob.cancel()
                    driverRegistration.remove()
                    offersRegistration.remove()
                    scheduledRegistration.remove()
                }
                // label is set to 1 before awaitClose so that a later resume enters the second
                // branch. scope is no longer needed after setup.
                scope = null
                label = 1
                // awaitClose suspends until the channel closes or the coroutine is cancelled, then
                // runs onClose. If it returns without suspending, execution falls through to
                // return Unit.
                val outcome = (ProducerScope<*>::awaitClose as (ProducerScope<*>, () -> Unit, Continuation<Any?>) -> Any?)(producer, onClose, this)
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            1 -> {
                result.throwOnFailure()
                return Unit
            }

            else -> {
                // Reached only if the machine is resumed with a label other than 0 or 1.
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }
}
