/*
 * Writes to Firestore in two ways: one function saves a driver's name, phone and vehicle, and the
 * other edits a rating's review only after checking its author and its age against
 * REVIEW_EDIT_WINDOW_MS.
 */
package unnamed

import com.beldania.laynfleet.core.model.Vehicle
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

internal suspend fun FirestoreDriverProfileRepository.submitChanges2(
    uid: String,
    displayName: String,
    phone: String,
    vehicle: Vehicle,
) {
    // Both writes share one batch, so the commit applies them together or not at all; merge keeps
    // any other fields already in each document.
    val batch = firestore.batch()
    batch.set(
        firestore.collection("users").document(uid),
        mapOf(
            "name" to displayName,
            "phone" to phone,
        ),
        SetOptions.merge(),
    )
    // Each submission sets approvalStatus back to PENDING, whatever its earlier value.
    batch.set(
        driverDocument(uid),
        mapOf(
            "vehicle" to vehicle.toFirestoreMap(),
            "approvalStatus" to "PENDING",
        ),
        SetOptions.merge(),
    )
    batch.commit().await()
}

/** How long after its creation a review may be edited. */
internal const val REVIEW_EDIT_WINDOW_MS = 60_000L

internal suspend fun ProfileSource.editReview2(ratingId: String, uid: String, review: String) {
    val ref = ratingsCollection().document(ratingId)
    val snap = ref.get().await()
    if (!snap.exists()) error("Rating document $ratingId not found")

    val byUid = snap.getString("byUid").orEmpty()

    // A missing or blank byUid skips the author check, so any uid may edit that rating.
    if (byUid.isNotBlank() && byUid != uid) {
        throw SecurityException("Only the author ($byUid) can edit this review (requested by $uid)")
    }

    val createdAt = snap.getLong("createdAt") ?: 0L
    val now = System.currentTimeMillis()
    val diff = now - createdAt
    // A missing or zero createdAt skips the window. For example, a review created 90_000 ms ago
    // gives 90_000 > 60_000, which throws and reports 90s.
    if (createdAt > 0 && diff > REVIEW_EDIT_WINDOW_MS) {
        throw IllegalStateException("Review message can only be edited within 1 minute of creation (elapsed: ${diff / 1000}s)")
    }
    ref.update(
        mapOf(
            "review" to review.trim(),
            "updatedAt" to System.currentTimeMillis()
        )
    ).await()
}
