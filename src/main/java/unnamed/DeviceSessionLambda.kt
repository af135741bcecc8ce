/*
 * Marks a user's device sessions in Firestore. One function reads every session document and, in
 * one batch commit, sets "preferred" true only on the given device. The other deletes a device's
 * session and signs out when it matches this device's ANDROID_ID.
 */
package unnamed

import android.provider.Settings
import kotlinx.coroutines.tasks.await

suspend fun updatePreferredDevice(
    driverRepository: DriverRepository,
    userId: String,
    deviceId: String
) {
    val snapshot = driverRepository.sessionsCollection(userId).get().await()
    driverRepository.firestore.batch().apply {
        for (doc in snapshot.documents) {
            // Every document gets written, with false on non-matching ids, so at most one session
            // stays preferred.
            val isPreferred = doc.id == deviceId
            update(
                doc.reference,
                "preferred", isPreferred
            )
        }
    }.commit().await()
}

suspend fun removeDeviceSession(
    driverRepository: DriverRepository,
    userId: String,
    deviceId: String
) {
    driverRepository.sessionsCollection(userId).document(deviceId).delete().await()

    // If the user deletes their CURRENT device, we need to log out
    val androidId = Settings.Secure.getString(
        driverRepository.context.contentResolver, Settings.Secure.ANDROID_ID
    ) ?: "unknown"

    if (deviceId == androidId) {
        driverRepository.auth.signOut()
    }
}
