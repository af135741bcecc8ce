package unnamed

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.beldania.laynfleet.core.model.PushType
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.HmsMessaging
import kotlin.concurrent.thread

/** Fetches this device's HMS push token off the main thread, logs that it came, and saves it. */
fun getTokenAndLog(context: Context) {
    thread(name = "hms-token") {
        try {
            val token = HmsInstanceId.getInstance(context).getToken(null, HmsMessaging.DEFAULT_TOKEN_SCOPE)
            Log.d("laynlogs - HMS", "getToken: token received=${!token.isNullOrEmpty()}")
            if (!token.isNullOrEmpty()) saveDevicePushToken(context, PushType.HMS, token)
        } catch (e: Exception) {
            Log.e("laynlogs - HMS", "getToken failed", e)
        }
    }
}

/**
 * Saves [token] on this device's session of the signed-in user; with nobody signed in there is no
 * session to save it on, and the token is registered again with the session at sign-in.
 */
fun saveDevicePushToken(context: Context, type: PushType, token: String) {
    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
    val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
    FirebaseFirestore.getInstance().collection("users").document(uid).collection("sessions").document(deviceId)
        .set(mapOf("pushType" to type.name, "fcmToken" to token), SetOptions.merge())
}
