/*
 * Seeds bookings, users and ratings documents, then checks what FirestoreTripHistoryRepository and
 * submitRating read and write. reset clears persistence so each test sees only its own documents.
 * doc reads a document through .result, so it expects the task to be complete already.
 */
package unnamed

import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.Rating
import com.beldania.laynfleet.core.model.RatingDirection
import com.beldania.laynfleet.core.model.TripSummary
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Trip history from stored bookings, ratings and their totals, and the review's author check. */
@RunWith(RobolectricTestRunner::class)
class TripRatingTest {
    private val db = FirebaseFirestore.getInstance()
    /**
     * ratingsCollection() is expected to be laynfleet/main/ratings: the last test writes 'fresh'
     * through it and reads it back by that path.
     */
    private val ratings = ProfileSource()
    private fun doc(path: String) = db.document(path).get().result

    @Before
    fun reset() {
        FirebaseFirestore.clearPersistence()
    }

    @Test
    fun historyMapsStoredBookingsWithFallbacks() = runBlocking {
        // firstName and lastName are expected to be joined as 'Ann Lee' in the summary.
        db.document("users/r1").set(mapOf("firstName" to "Ann", "lastName" to "Lee", "phone" to "555"))
        db.document("laynfleet/main/bookings/b1").set(mapOf(
            "driverId" to "d1", "riderId" to "r1", "status" to "CANCELLED", "cancelReason" to "No show",
            "pickup" to mapOf("address" to "Main St"), "dropoff" to mapOf("address" to "Airport"),
            "quotedPrice" to 149.99, "updatedAt" to 2_000L, "vehicleType" to "MINI_BUS",
        ))
        // Unknown status and vehicle type, a rider without a users document, nothing else.
        db.document("laynfleet/main/bookings/b2").set(mapOf("driverId" to "d1", "riderId" to "ghost", "status" to "LOST", "vehicleType" to "BOAT"))
        // Belongs to d2, so it must not appear in d1's trips.
        db.document("laynfleet/main/bookings/b3").set(mapOf("driverId" to "d2", "status" to "COMPLETED"))
        // This rating by d1 on b2 is what makes b2 count as rated; b1 has none.
        db.document("laynfleet/main/ratings/x").set(mapOf("tripId" to "b2", "byUid" to "d1"))

        // Comparing lists also checks order. b2 expects empty defaults, COMPLETED for the unknown
        // status and PRIVATE_CAR for BOAT.
        assertEquals(
            listOf(
                TripSummary("b1", "r1", "Ann Lee", "555", "Main St", "Airport", 149.99, BookingStatus.CANCELLED, "No show", 2_000L, VehicleType.MINI_BUS, false),
                TripSummary("b2", "ghost", status = BookingStatus.COMPLETED, vehicleType = VehicleType.PRIVATE_CAR, isRated = true),
            ),
            FirestoreTripHistoryRepository().driverTrips("d1"),
        )
    }

    @Test
    fun ratingIsWrittenThenTotalsOfItsTargetAndByUidIsRequired() = runBlocking {
        db.document("users/d1").set(mapOf("displayName" to "Dan"))
        submitRating(Rating(tripId = "b1", byUid = "d1", targetUid = "r1", stars = 4), ratings)
        submitRating(Rating(tripId = "b2", byUid = "d1", targetUid = "r1", stars = 5, createdAt = 1_234L), ratings)
        // Totals land on the target. r1's two ratings average (4 + 5) / 2 = 4.5 over 2 on
        // users/r1, and d1's single 3 goes on its drivers document.
        submitRating(Rating(tripId = "b2", byUid = "r1", targetUid = "d1", direction = RatingDirection.RIDER_TO_DRIVER, stars = 3), ratings)

        val stored = ratings.ratingsCollection().whereEqualTo("byUid", "d1").get().result.documents
        // Each rating gets a 20-character alphanumeric document id, repeated in its id field, and
        // the author's displayName 'Dan' as reviewerName.
        assertTrue(stored.all { it.id.matches(Regex("[A-Za-z0-9]{20}")) && it.getString("id") == it.id && it.getString("reviewerName") == "Dan" })
        // A createdAt left at 0 becomes the time of the write.
        val createdAt = stored.associate { it.getString("tripId") to it.getLong("createdAt")!! }
        assertTrue(createdAt["b2"] == 1_234L && createdAt["b1"]!! > 1_234L)
        assertEquals(listOf(4.5, 2L), listOf(doc("users/r1").getDouble("ratingAvg"), doc("users/r1").getLong("ratingCount")))
        assertEquals(listOf(3.0, 1L), listOf(doc("laynfleet/main/drivers/d1").getDouble("ratingAvg"), doc("laynfleet/main/drivers/d1").getLong("ratingCount")))
        assertTrue(FirestoreTripHistoryRepository().hasRated("b1", "d1"))

        assertThrows(IllegalStateException::class.java) {
            // No byUid is set, so submitRating must throw IllegalStateException; runBlocking is
            // needed because assertThrows takes a plain block.
            runBlocking { submitRating(Rating(tripId = "b3", targetUid = "r1", stars = 1), ratings) }
        }
        // Three ratings remain, so the refused one wrote nothing.
        assertEquals(3, ratings.ratingsCollection().get().result.size())
    }

    @Test
    fun onlyTheAuthorEditsAReview() {
        ratings.ratingsCollection().document("fresh").set(mapOf("byUid" to "d1", "review" to "ok", "createdAt" to System.currentTimeMillis()))
        // r1 is not the byUid of 'fresh', so the edit is refused and the review stays 'ok'.
        assertThrows(SecurityException::class.java) { runBlocking { ratings.editReview2("fresh", "r1", "Bad") } }
        assertEquals("ok", doc("laynfleet/main/ratings/fresh").getString("review"))
    }
}
