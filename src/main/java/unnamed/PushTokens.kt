package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.beldania.layndriver.MainActivity
import com.beldania.layndriver.R
import com.beldania.laynfleet.core.model.PushType
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.push.HmsMessaging
import kotlin.concurrent.thread
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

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

enum class PushProvider { FCM, HMS }

class PushRegistration(val provider: PushProvider, val token: String)

object PushRegistrar {
    /**
     * This device's push service and token: HMS where Huawei Mobile Services are available, else
     * FCM; null when the token cannot be had.
     */
    suspend fun registerPush(context: Context): PushRegistration? = runCatching {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == HuaweiApiAvailability.SUCCESS) {
            // HMS's getToken blocks, so it is fetched off the main thread.
            val token = withContext(Dispatchers.IO) { HmsInstanceId.getInstance(context).getToken(null, HmsMessaging.DEFAULT_TOKEN_SCOPE) }
            PushRegistration(PushProvider.HMS, token)
        } else {
            PushRegistration(PushProvider.FCM, FirebaseMessaging.getInstance().token.await())
        }
    }.getOrNull()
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

/**
 * Shows a push message on the app's default channel; tapping it opens MainActivity with the
 * message's data as extras, so a proposalId opens that pricing proposal.
 */
fun showPushNotification(context: Context, title: String?, body: String?, data: Map<String, String?>) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // A push can start the process before MainActivity has created the channel.
    if (manager.getNotificationChannel("laynfleet_default") == null) {
        manager.createNotificationChannel(NotificationChannel("laynfleet_default", context.getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_HIGH))
    }
    val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    data.forEach { (key, value) -> intent.putExtra(key, value) }
    val id = Random.nextInt()
    val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val notification = NotificationCompat.Builder(context, "laynfleet_default")
        .setSmallIcon(R.mipmap.ic_layndriver_launcher)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .build()
    manager.notify(id, notification)
}
