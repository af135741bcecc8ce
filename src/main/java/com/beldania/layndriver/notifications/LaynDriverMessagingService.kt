/*
 * Handles push tokens and incoming push messages. onCreate takes FirebaseAuth from the
 * application's component, and onNewToken saves each new token in the background on serviceScope.
 * onMessageReceived turns a message's data map into a high-priority notification on the
 * kasilayn_general channel. Tapping that notification opens DriverActivity with extras that
 * parseNotification reads back. One request code, derived from a uid, chat id or booking id,
 * serves as both the PendingIntent code and the notification id, so a newer message about the same
 * party replaces the older one.
 */
package com.beldania.layndriver.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.beldania.layndriver.AppComponent
import com.beldania.layndriver.DriverActivity
import com.beldania.layndriver.LaynDriverApp
import com.beldania.layndriver.R
import com.beldania.laynfleet.core.model.PushType
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.saveDevicePushToken

class LaynDriverMessagingService : FirebaseMessagingService() {

    lateinit var auth: FirebaseAuth

    /**
     * SupervisorJob keeps one failed token save from cancelling later launches.
     */
    @JvmField
    val serviceScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onCreate() {
        // The fields are set from the app's singleton component before super.onCreate.
        auth = ((application as LaynDriverApp).generatedComponent() as AppComponent).auth
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        // Work for the new token goes to serviceScope; it is saved on this device's session.
        serviceScope.launch { saveDevicePushToken(applicationContext, PushType.FCM, token) }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val payload = remoteMessage.data
        // A message without a type becomes "generic", which never matches "chat_message".
        val notifType = payload["type"] ?: "generic"
        val incomingUid = payload["driverUid"] ?: payload["requesterUid"]
            ?: payload["otherUserUid"]
        // Skip notifications about the signed-in user's own actions
        val myUid = auth.currentUser?.uid
        // When the user is signed out and no uid key is present, both values are null and the
        // message is dropped as well.
        if (myUid == incomingUid) return

        val actorName = payload["driverName"] ?: payload["requesterName"]
            ?: getString(R.string.notif_fallback_rider_name)
        // Chat messages get a title built from a resource with the actor's name filled in, and
        // every other type uses the payload title, then the notification title, then "Layn".
        val displayTitle = if (notifType.equals("chat_message")) {
            getString(R.string.notif_new_message_from, actorName)
        } else {
            payload["title"] ?: remoteMessage.notification?.title ?: "Layn"
        }
        // The body is empty when neither the data map nor the notification part carries one.
        val displayBody = payload["body"] ?: remoteMessage.notification?.body ?: ""

        val context: Context = applicationContext

        val bookingId = payload["bookingId"]
        val chatId = payload["chatId"]
        val otherUid = payload["otherUserUid"] ?: payload["requesterUid"]
            ?: payload["driverUid"]
        val otherName = payload["otherUserName"] ?: payload["requesterName"]
            ?: payload["driverName"]

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only if missing, with high importance; an existing channel is left
        // unchanged.
        if (manager.getNotificationChannel("kasilayn_general") == null) {
            val channel = NotificationChannel(
                "kasilayn_general",
                "General Notifications",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                this.description = "Notifications for bookings and messages"
                this.enableLights(true)
                this.enableVibration(true)
            }
            manager.createNotificationChannel(channel)
        }

        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP removes any
        // activities above an existing DriverActivity.
        val launchIntent = Intent(context, DriverActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("notif_type", notifType)
            putExtra("bookingId", bookingId)
            putExtra("chatId", chatId)
            // The cast selects the String overload of putExtra, so status is stored as a null
            // String.
            putExtra("status", null as? String)
            putExtra("otherUserUid", otherUid)
            putExtra("otherUserName", otherName)
            // The same uid and name go under all three key pairs, so parseNotification finds them
            // whichever fallback it reaches.
            putExtra("driverUid", otherUid)
            putExtra("driverName", otherName)
            putExtra("requesterUid", otherUid)
            putExtra("requesterName", otherName)
        }

        // For example, otherUid "u1" always gives "u1".hashCode(), so FLAG_UPDATE_CURRENT
        // refreshes that PendingIntent's extras; with no ids at all, a random number gives a new
        // slot each time.
        val reqCode = otherUid ?: chatId ?: bookingId ?: Random.nextInt().toString()
        // From API 31 every PendingIntent must declare mutability, which FLAG_IMMUTABLE satisfies.
        val pendingIntent = PendingIntent.getActivity(
            context,
            reqCode.hashCode(),
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The channel id must match the channel ensured above, or the notification is not shown on
        // API 26+.
        val builder = NotificationCompat.Builder(context, "kasilayn_general").apply {
            setSmallIcon(R.mipmap.ic_layndriver_launcher)
            setContentTitle(displayTitle)
            setContentText(displayBody)
            val bigTextStyle = NotificationCompat.BigTextStyle().bigText(displayBody)
            setStyle(bigTextStyle)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            // Priority only matters below API 26; newer devices use the channel's importance
            // instead.
            priority = NotificationCompat.PRIORITY_HIGH
            setDefaults(NotificationCompat.DEFAULT_ALL)
        }
        val notification = builder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Using the same code as the PendingIntent means repeated messages for one party collapse
        // into a single notification.
        notificationManager.notify(reqCode.hashCode(), notification)
    }

}
