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
                rootRef = storage.getReferenceFromUrl("gs://$bucketName")
            } catch (e: UnsupportedEncodingException) {
                Log.e("FirebaseStorage", "Unable to parse bucket:$bucketName", e)
                // A bucket that cannot be parsed ends construction with an exception, so no
                // instance ever exists without rootRef.
                throw IllegalArgumentException("The storage Uri could not be parsed.")
            }
        }
    }

    suspend fun uploadBytes(path: String, bytes: ByteArray): Result<String> =
        CoroutineRunner.safeCall("FirebaseStorageRepository") {
            val ref = rootRef.child(path)
            ref.putBytes(bytes).await()
            // This second awaited call starts only after the upload above has returned. Its
            // result, as text, is what the Result carries.
            ref.downloadUrl.await().toString()
        }

    suspend fun uploadDriverLicence(driverId: String, bytes: ByteArray): Result<String> {
        val call = "uploadDriverLicence(uid=$driverId, bytes=${bytes.size})"
        val payload = mapOf("uid" to driverId, "bytesCount" to bytes.size)
        val tag = "applogs - " + "FirebaseStorageRepository"
        // Logs the request and returns the time it was started at
        val startedAt = LogHelper.logRequest("\u27a1\ufe0f [REQUEST] ", call, LogHelper.describe(" payload: ", payload), tag)
        try {
            val result = uploadBytes(
                "appdata/drivers/$driverId/licence/${System.currentTimeMillis()}.jpg",
                bytes
            )
            Log.d(tag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - startedAt}ms) $call => $result")
            return result
        } catch (e: Throwable) {
            val elapsed = System.currentTimeMillis() - startedAt
            LogHelper.logFailure(TextJoiner.joinWithDuration(elapsed, "\u274c [FAILURE] (", "ms) ", call), " => ", e.message, tag, e)
            throw e
        }
    }

    suspend fun uploadProfilePhoto(uid: String, bytes: ByteArray): Result<String> {
        val call = "uploadProfilePhoto(uid=$uid, bytes=${bytes.size})"
        val payload = mapOf("uid" to uid, "bytesCount" to bytes.size)
        val tag = "applogs - " + "FirebaseStorageRepository"
        // Logs the request and returns the time it was started at
        val startedAt = LogHelper.logRequest("\u27a1\ufe0f [REQUEST] ", call, LogHelper.describe(" payload: ", payload), tag)
        try {
            val result = uploadBytes(
                "users/$uid/profile/${System.currentTimeMillis()}.jpg",
                bytes
            )
            Log.d(tag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - startedAt}ms) $call => $result")
            return result
        } catch (e: Throwable) {
            val elapsed = System.currentTimeMillis() - startedAt
            LogHelper.logFailure(TextJoiner.joinWithDuration(elapsed, "\u274c [FAILURE] (", "ms) ", call), " => ", e.message, tag, e)
            throw e
        }
    }
}
