package unnamed

import com.beldania.laynfleet.core.model.RatingDirection
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

/** The ratings of trips, `laynfleet/main/ratings`, and the rating totals of the rated users. */
class ProfileSource {
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    fun ratingsCollection() = firestore.collection("laynfleet").document("main").collection("ratings")

    /**
     * Sets ratingAvg and ratingCount of [targetUid] from the stars of every rating they received in
     * [direction]: a driver's on the driver document, a rider's on the users document.
     */
    suspend fun updateTotals(targetUid: String, direction: RatingDirection) {
        val stars = ratingsCollection().whereEqualTo("targetUid", targetUid).whereEqualTo("direction", direction.name)
            .get().await().documents.mapNotNull { (it.get("stars") as? Number)?.toInt() }
        val target = when (direction) {
            RatingDirection.RIDER_TO_DRIVER -> firestore.collection("laynfleet").document("main").collection("drivers").document(targetUid)
            RatingDirection.DRIVER_TO_RIDER -> firestore.collection("users").document(targetUid)
        }
        target.set(mapOf("ratingAvg" to stars.average(), "ratingCount" to stars.size), SetOptions.merge()).await()
    }
}
