package unnamed

import android.content.Context
import android.location.Location
import android.util.Log
import com.beldania.laynfleet.core.model.ActiveTrip
import com.beldania.laynfleet.core.model.Booking
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.DeviceSession
import com.beldania.laynfleet.core.model.DriverStatus
import com.beldania.laynfleet.core.model.GeoPoint
import com.beldania.laynfleet.core.model.IncomingRequest
import com.beldania.laynfleet.core.platform.DriverLocationService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * The driver console's Firestore side: the driver document `laynfleet/main/drivers/{uid}`, the
 * bookings, presence in `driverLocations/{uid}` and the location service.
 */
class DriverRepository(val context: Context) {
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    fun driverDocument(uid: String) = firestore.collection("laynfleet").document("main").collection("drivers").document(uid)

    /** The user's signed-in devices, one document per device id (ANDROID_ID). */
    fun sessionsCollection(uid: String) = firestore.collection("users").document(uid).collection("sessions")

    fun bookings() = firestore.collection("laynfleet").document("main").collection("bookings")

    suspend fun goOnline(uid: String): Result<Any?> =
        CoroutineRunner.safeCall(TAG, SetDriverOnlineLambda(this, uid, null, 1) as suspend () -> Any?)

    suspend fun goOffline(uid: String): Result<Any?> =
        CoroutineRunner.safeCall(TAG, SetDriverOnlineLambda(this, uid, null, 0) as suspend () -> Any?)

    fun resumeService(uid: String): Result<Unit> = runCatching { DriverLocationService.start(context, uid) }

    /**
     * Approval and online flag of the driver document. A stored online flag without location
     * permission on this device is written back as offline to both stores.
     */
    @Suppress("UNCHECKED_CAST")
    fun observeStatus(uid: String): Flow<DriverStatus> = callbackFlow<Any?> {
        val registration = driverDocument(uid)
            .addSnapshotListener(SnapshotListener(this, this@DriverRepository, uid, 1) as EventListener<DocumentSnapshot>)
        awaitClose { registration.remove() }
    } as Flow<DriverStatus>

    /**
     * The driver's current trip, or null: the first booking of this driver in an active phase that
     * is not queued, else the first one. Sent again with the rider's details once they are read.
     */
    @Suppress("UNCHECKED_CAST")
    fun observeActiveTrip(uid: String): Flow<ActiveTrip?> = callbackFlow<Any?> {
        val registration = bookings().whereEqualTo("driverId", uid).whereIn("status", ACTIVE_PHASES)
            .addSnapshotListener(SnapshotListener(this, this@DriverRepository, uid, 0) as EventListener<QuerySnapshot>)
        awaitClose { registration.remove() }
    } as Flow<ActiveTrip?>

    /** The current incoming request offered to the driver, or null when there is none. */
    fun observeIncomingRequest(uid: String): Flow<IncomingRequest?> =
        callbackFlow(ApprovedDriverIncomingFlow(this, uid, null) as suspend ProducerScope<IncomingRequest?>.() -> Unit)

    /** The driver's confirmed scheduled bookings, newest first. */
    @Suppress("UNCHECKED_CAST")
    fun observeScheduledBookings(uid: String): Flow<List<Booking>> = callbackFlow<List<Any?>> {
        val registration = bookings().whereEqualTo("driverId", uid).whereEqualTo("status", "SCHEDULED_CONFIRMED")
            .addSnapshotListener(FirestoreResultHandler(this, uid, 1))
        awaitClose { registration.remove() }
    } as Flow<List<Booking>>

    /** The user's device sessions, the one of [deviceId] flagged as current. */
    @Suppress("UNCHECKED_CAST")
    fun observeSessions(uid: String, deviceId: String): Flow<List<DeviceSession>> = callbackFlow<List<Any?>> {
        val registration = sessionsCollection(uid).addSnapshotListener(FirestoreResultHandler(this, deviceId, 0))
        awaitClose { registration.remove() }
    } as Flow<List<DeviceSession>>

    /** Takes the booking: it becomes this driver's trip. */
    suspend fun acceptRequest(uid: String, bookingId: String) {
        bookings().document(bookingId).update(mapOf("status" to BookingStatus.ACCEPTED.name, "driverId" to uid)).await()
    }

    /** Turns the booking down, so it is offered elsewhere. */
    suspend fun declineRequest(bookingId: String) {
        bookings().document(bookingId).update(mapOf("status" to BookingStatus.DRIVER_UNAVAILABLE.name)).await()
    }

    suspend fun setTripStatus(bookingId: String, status: BookingStatus) {
        bookings().document(bookingId).update(mapOf("status" to status.name)).await()
    }

    companion object {
        private const val TAG = "FirestoreDriverConsoleRepository"
        private val ACTIVE_PHASES = listOf("ACCEPTED", "EN_ROUTE", "ARRIVED", "IN_TRIP", "AT_DESTINATION", "RETURN_TRIP")

        /** When the offer in [doc] expires, in epoch millis; null when it has no expiry. */
        fun requestExpiresMs(doc: DocumentSnapshot): Long? = (doc.get("expiresAt") as? Number)?.toLong()
    }
}

object GeoDistance {
    /** Great-circle distance in metres. */
    fun distanceMeters(from: GeoPoint, to: GeoPoint): Double {
        val result = FloatArray(1)
        Location.distanceBetween(from.lat, from.lng, to.lat, to.lng, result)
        return result[0].toDouble()
    }
}
