/*
 * Stores one rating in the ratings collection from profile and then refreshes its target's totals;
 * an empty byUid fails before any read or write.
 */
package unnamed

import com.beldania.laynfleet.core.model.Rating
import com.google.firebase.firestore.SetOptions
import kotlin.random.Random
import kotlinx.coroutines.tasks.await

/** Writes [rating] and the totals of its target; returns the rating's id. */
suspend fun submitRating(rating: Rating, profile: ProfileSource): String {
    if (rating.byUid.isEmpty()) {
        error("Cannot submit rating: byUid is empty (user not signed in)")
    }
    val actualId = if (rating.id.isEmpty()) {
        val ratings = profile.ratingsCollection()
        // random 20-character alphanumeric document id
        val generatedId = StringBuilder()
        for (i in 0 until 20) {
            generatedId.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[Random.nextInt(62)])
        }
        // document(...).id gives back generatedId itself; no document exists until the set below.
        ratings.document(generatedId.toString()).id
    } else {
        rating.id
    }
    val now = if (rating.createdAt > 0L) rating.createdAt else System.currentTimeMillis()
    var reviewerName = ""
    // A missing user document or displayName leaves reviewerName empty, while a failed read throws
    // from await before anything is written.
    val nameDoc = profile.firestore.collection("users").document(rating.byUid).get().await()
    if (nameDoc != null) {
        reviewerName = nameDoc.getString("displayName") ?: ""
    }
    val data = mapOf(
        "id" to actualId,
        "tripId" to rating.tripId,
        "byUid" to rating.byUid,
        "targetUid" to rating.targetUid,
        "direction" to rating.direction.name,
        "stars" to rating.stars,
        "review" to rating.review,
        "reviewerName" to reviewerName,
        "likes" to rating.likes,
        "createdAt" to now
    )
    // Merge keeps the existing fields that data lacks, and updateTotals runs only after this write
    // succeeds.
    profile.ratingsCollection().document(actualId).set(data, SetOptions.merge()).await()
    profile.updateTotals(rating.targetUid, rating.direction)
    return actualId
}
