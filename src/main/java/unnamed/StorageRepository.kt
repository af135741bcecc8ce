/*
 * Uploads byte arrays to Firebase Storage and returns their download URLs. The root reference is
 * fixed once at construction, from the app's configured bucket or the default reference when none
 * is set. The two uploaders build timestamped .jpg paths under that root and wrap uploadBytes in
 * laynLoggedSuspend, passing the uid and byte count. uploadBytes runs inside
 * CoroutineRunner.safeCall, so callers receive a Result rather than the raw value.
 */
package unnamed

import android.util.Log
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.tasks.await

class StorageRepository {
    val rootRef: StorageReference

    init {
        val storage = FirebaseStorage.getInstance()
        val bucketName = storage.app.options.storageBucket
        if (bucketName == null) {
            rootRef = storage.reference
        } else {
            try {
                // A parse failure is logged and rethrown as IllegalArgumentException, so the
                // repository cannot be constructed.
                rootRef = storage.getReferenceFromUrl("gs://$bucketName")
            } catch (e: UnsupportedEncodingException) {
                Log.e("FirebaseStorage", "Unable to parse bucket:$bucketName", e)
                throw IllegalArgumentException("The storage Uri could not be parsed.")
            }
        }
    }

    suspend fun uploadBytes(path: String, bytes: ByteArray): Result<String> =
        CoroutineRunner.safeCall("FirebaseStorageRepository") {
            // The path is relative to rootRef. The URL is fetched only after putBytes completes,
            // because the object must exist first.
            val ref = rootRef.child(path)
            ref.putBytes(bytes).await()
            ref.downloadUrl.await().toString()
        }

    suspend fun uploadDriverLicence(driverId: String, bytes: ByteArray): Result<String> =
        laynLoggedSuspend(
            "FirebaseStorageRepository",
            "uploadDriverLicence(uid=$driverId, bytes=${bytes.size})",
            mapOf("uid" to driverId, "bytesCount" to bytes.size)
        ) {
            // The millisecond file name, as in appdata/drivers/<id>/licence/<millis>.jpg, gives
            // each upload its own object.
            uploadBytes(
                "appdata/drivers/$driverId/licence/${System.currentTimeMillis()}.jpg",
                bytes
            )
        }

    suspend fun uploadProfilePhoto(uid: String, bytes: ByteArray): Result<String> =
        laynLoggedSuspend(
            "FirebaseStorageRepository",
            "uploadProfilePhoto(uid=$uid, bytes=${bytes.size})",
            mapOf("uid" to uid, "bytesCount" to bytes.size)
        ) {
            // Profile photos follow the same scheme under users/<uid>/profile.
            uploadBytes(
                "users/$uid/profile/${System.currentTimeMillis()}.jpg",
                bytes
            )
        }
}
