/*
 * Reads a driver's trip history from Firestore under laynfleet/main and builds TripSummary values
 * from it. driverTrips loads the driver's bookings, reads each distinct rider once from the
 * top-level users collection, and calls hasRated once per booking. It then hands every document to
 * mapTripSummary together with the rider lookup and the set of rated ids. Every read is awaited
 * one after another, so the cost grows with the number of bookings.
 */
package unnamed

import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.TripSummary
import com.beldania.laynfleet.core.model.UserRole
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/** The driver's past trips and whether the driver has rated each. */
interface TripHistoryRepository {
    suspend fun hasRated(bookingId: String, byUid: String): Boolean

    suspend fun driverTrips(uid: String): List<TripSummary>
}

class FirestoreTripHistoryRepository : TripHistoryRepository {

    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    override suspend fun hasRated(bookingId: String, byUid: String): Boolean {
        val traceTag = "FirestoreTripHistoryRepository"
        val method = "hasRated(bookingId=$bookingId, byUid=$byUid)"
        return laynLoggedSuspend(
            traceTag = traceTag,
            method = method,
            payload = mapOf("bookingId" to bookingId, "byUid" to byUid)
        ) {
            // True when at least one ratings document has tripId equal to the booking id and byUid
            // equal to the caller; limit(1) keeps the query to one document at most.
            !(firestore.collection("laynfleet").document("main").collection("ratings")
                .whereEqualTo("tripId", bookingId)
                .whereEqualTo("byUid", byUid)
                .limit(1)
                .get()
                .await())
                .isEmpty
        }
    }

    /**
     * The bookings of driver [uid], newest first, each with its rider's name and phone from
     * `users/{riderId}` and whether the driver has rated it.
     */
    override suspend fun driverTrips(uid: String): List<TripSummary> {
        val docs = firestore.collection("laynfleet").document("main").collection("bookings")
            .whereEqualTo("driverId", uid).get().await().documents
        // Blank or missing rider ids are skipped and toSet removes duplicates, so each rider is
        // read once. The value pairs name with phone, and the name is trimmed: first name "Ana"
        // with no last name gives "Ana", and both missing give "".
        val riders = docs.mapNotNull { it.getString("riderId") }.filter { it.isNotBlank() }.toSet().associateWith { riderId ->
            val rider = firestore.collection("users").document(riderId).get().await()
            "${rider.getString("firstName") ?: ""} ${rider.getString("lastName") ?: ""}".trim() to rider.getString("phone").orEmpty()
        }
        // Each hasRated call runs one ratings query in turn, so a driver with 20 bookings waits on
        // 20 queries here.
        val rated = docs.filter { hasRated(it.id, uid) }.map { it.id }.toSet()
        // Newest updatedAt comes first; a booking without updatedAt maps to 0 and sorts last.
        return docs.map { mapTripSummary(it, UserRole.DRIVER, riders, rated) }.sortedByDescending { it.updatedAt }
    }

    companion object {
        @JvmStatic
        fun mapTripSummary(
            document: DocumentSnapshot,
            userRole: UserRole,
            usersMap: Map<String, Pair<String, String>>,
            ratedTripIds: Set<String>,
        ): TripSummary {
            val statusName = document.getString("status").orEmpty()
            // valueOf throws on a missing or unknown status name, and runCatching turns that into
            // COMPLETED.
            val status = runCatching { BookingStatus.valueOf(statusName) }.getOrDefault(BookingStatus.COMPLETED)
            val pickupMap = document.get("pickup") as? Map<*, *>
            val dropoffMap = document.get("dropoff") as? Map<*, *>
            val vehicleTypeName = document.getString("vehicleType").orEmpty()
            // An unknown or missing vehicle type falls back to PRIVATE_CAR in the same way.
            val vehicleType = runCatching { VehicleType.valueOf(vehicleTypeName) }.getOrDefault(VehicleType.PRIVATE_CAR)
            // The other party is the driver when the viewer is a rider and the rider when the
            // viewer is a driver, and its uid is the key into usersMap.
            val otherUid = when (userRole) {
                UserRole.RIDER -> document.getString("driverId").orEmpty()
                UserRole.DRIVER -> document.getString("riderId").orEmpty()
            }
            // A uid that has no entry in usersMap gives an empty name and phone in the summary.
            val otherUser = usersMap[otherUid]
            // The price comes only from quotedPrice and may be null, and a missing updatedAt
            // becomes 0.
            return TripSummary(
                bookingId = document.id,
                otherUserUid = otherUid,
                otherUserName = otherUser?.first.orEmpty(),
                otherUserPhone = otherUser?.second.orEmpty(),
                pickupText = pickupMap?.get("address") as? String ?: "",
                destinationText = dropoffMap?.get("address") as? String ?: "",
                price = document.getDouble("quotedPrice"),
                status = status,
                cancelReason = document.getString("cancelReason").orEmpty(),
                updatedAt = document.getLong("updatedAt") ?: 0L,
                vehicleType = vehicleType,
                isRated = document.id in ratedTripIds,
            )
        }
    }
}
