/*
 * Registers this Android device as the owner's single signed-in session, identified by its
 * ANDROID_ID or "unknown" when that is null. It registers for push through PushRegistrar, deletes
 * the owner's other session documents in one Firestore batch, then writes a DeviceSession keyed by
 * the device id and returns that id. Each step is awaited before the next starts.
 */
package unnamed

import com.beldania.laynfleet.core.model.PushType
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

internal class RegisterSessionLambda(
    private val ownerRepo: DriverRepository,
    private val ownerId: String,
) {
    suspend fun run(): String {
        val context = ownerRepo.context
        val deviceId = android.provider.Settings.Secure.getString(
            context.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID,
        ) ?: "unknown"
        val col = ownerRepo.sessionsCollection(ownerId)
        val push = PushRegistrar.registerPush(context)
        // A null registration result, or any provider other than FCM or HMS, maps to
        // PushType.NONE, and fcmToken below becomes empty.
        val pushType = when (push?.provider) {
            PushProvider.FCM -> PushType.FCM
            PushProvider.HMS -> PushType.HMS
            else -> PushType.NONE
        }
        // Delete every other session stored for this owner.
        val existing = col.get().await()
        val batch = ownerRepo.firestore.batch()
        // The document named after this device is kept, so the merge write below updates it in
        // place.
        existing.documents.forEach { if (it.id != deviceId) batch.delete(it.reference) }
        batch.commit().await()

        val now = System.currentTimeMillis()
        val session = com.beldania.laynfleet.core.model.DeviceSession(
            deviceId = deviceId,
            platform = com.beldania.laynfleet.core.model.Platform.ANDROID,
            deviceModel = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}".trim(),
            osVersion = "Android ${android.os.Build.VERSION.RELEASE}",
            appVersion = runCatching {
                // Any failure reading package info leaves appVersion empty instead of aborting
                // registration.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
            }.getOrDefault(""),
            pushType = pushType,
            fcmToken = push?.token.orEmpty(),
            active = true,
            signedInAt = now,
            lastHeartbeat = now,
        )
        // The merge option leaves fields on an existing document that DeviceSession does not set.
        col.document(deviceId).set(
            session,
            SetOptions.merge(),
        ).await()
        return deviceId
    }
}
