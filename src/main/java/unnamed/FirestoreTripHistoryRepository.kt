package unnamed

import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.TripSummary
import com.beldania.laynfleet.core.model.UserRole
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class FirestoreTripHistoryRepository : TripHistoryRepository {

    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * True when the ratings query built from bookingId (as "tripId") and byUid returns any
     * document.
     */
    override suspend fun hasRated(bookingId: String, byUid: String): Boolean {
        val traceTag = "FirestoreTripHistoryRepository"
        val method = "hasRated(bookingId=$bookingId, byUid=$byUid)"
        return laynLoggedSuspend(
            traceTag = traceTag,
            method = method,
            payload = mapOf("bookingId" to bookingId, "byUid" to byUid)
        ) {
            !(firestore.collection("laynfleet").document("main").collection("ratings")
                .h(bookingId, "tripId")
                .h(byUid, "byUid")
                .d()
                .c()
                .await() as QuerySnapshot)
                .isEmpty
        }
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
            // A missing or unknown status falls back to COMPLETED, since valueOf throws on
            // unmatched names, including the empty string.
            val status = runCatching { BookingStatus.valueOf(statusName) }.getOrDefault(BookingStatus.COMPLETED)
            val pickupMap = document.get("pickup") as? Map<*, *>
            val dropoffMap = document.get("dropoff") as? Map<*, *>
            val vehicleTypeName = document.getString("vehicleType").orEmpty()
            // A missing or unknown vehicle type falls back to PRIVATE_CAR in the same way.
            val vehicleType = runCatching { VehicleType.valueOf(vehicleTypeName) }.getOrDefault(VehicleType.PRIVATE_CAR)
            // A rider sees the driver and a driver sees the rider. The when has no else, so a new
            // UserRole will not compile until it is handled here.
            val otherUid = when (userRole) {
                UserRole.RIDER -> document.getString("driverId").orEmpty()
                UserRole.DRIVER -> document.getString("riderId").orEmpty()
            }
            // Each usersMap pair holds the name and then the phone; an unknown uid leaves both
            // empty.
            val otherUser = usersMap[otherUid]
            // price stays null when quotedPrice is absent, and a missing updatedAt becomes 0.
            return TripSummary(
                bookingId = document.id,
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
