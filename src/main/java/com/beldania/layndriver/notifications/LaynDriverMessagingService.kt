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
        val triggaObj = remoteMessage.data
        // A payload without type is treated as generic.
        val notifType = triggaObj["type"] as String? ?: "generic"
        // Order is driverUid, requesterUid, otherUserUid, the reverse of the order used for the
        // launch extras.
        val incomingUid = triggaObj["driverUid"] as String? ?: triggaObj["requesterUid"] as String?
            ?: triggaObj["otherUserUid"] as String?
        // Skip notifications about the signed-in user's own actions
        val myUid = auth.currentUser?.uid
        // A payload with no uid is also dropped while nobody is signed in, since both sides are
        // then null.
        if (myUid == incomingUid) return

        val actorName = triggaObj["driverName"] as String? ?: triggaObj["requesterName"] as String?
            ?: getString(R.string.notif_fallback_rider_name)
        // Chat titles name the sender; other types use title, then the notification title, then
        // Layn.
        val displayTitle = if (notifType.equals("chat_message")) {
            getString(R.string.notif_new_message_from, actorName)
        } else {
            triggaObj["title"] as String? ?: remoteMessage.notification?.title ?: "Layn"
        }
        val displayBody = triggaObj["body"] as String? ?: remoteMessage.notification?.body ?: ""

        val sys: Context = applicationContext

        val overridesbookingId = triggaObj["bookingId"] as String?
        val overrideschat = triggaObj["chatId"] as String?
        val otherUIDExtra = triggaObj["otherUserUid"] as String? ?: triggaObj["requesterUid"] as String?
            ?: triggaObj["driverUid"] as String?
        val otherNameExtra = triggaObj["otherUserName"] as String? ?: triggaObj["requesterName"] as String?
            ?: triggaObj["driverName"] as String?

        val manager = sys.getSystemService("notification") as NotificationManager
        // The channel is created only if missing, with 4 passed as its importance; an existing
        // channel is left unchanged.
        if (manager.getNotificationChannel("kasilayn_general") == null) {
            val channel = NotificationChannel(
                "kasilayn_general",
                "General Notifications",
                4
            ).apply {
                this.description = "Notifications for bookings and messages"
                this.enableLights(true)
                this.enableVibration(true)
            }
            manager.createNotificationChannel(channel)
        }

        // The same uid and name go under all three key pairs, so parseNotification finds them
        // whichever key it reaches first.
        val launchIntent = Intent(sys, DriverActivity::class.java).apply {
            this.flags = 335544320
            putExtra("notif_type", notifType)
            putExtra("bookingId", overridesbookingId)
            putExtra("chatId", overrideschat)
            putExtra("status", null as? String)
            putExtra("otherUserUid", otherUIDExtra)
            putExtra("otherUserName", otherNameExtra)
            putExtra("driverUid", otherUIDExtra)
            putExtra("driverName", otherNameExtra)
            putExtra("requesterUid", otherUIDExtra)
            putExtra("requesterName", otherNameExtra)
        }

        // Request code and notification id come from the same string. Another message with the
        // same uid, chat or booking reuses both and replaces the earlier notification; the random
        // fallback gets a new slot each time.
        val reqCode = otherUIDExtra ?: overrideschat ?: overridesbookingId ?: Random.nextInt().toString()
        val pendingIntent = PendingIntent.getActivity(
            sys,
            reqCode.hashCode(),
            launchIntent,
            201326592
        )

        val builder = NotificationCompat.Builder(sys, "kasilayn_general").apply {
            setSmallIcon(R.mipmap.ic_layndriver_launcher)
            setContentTitle(displayTitle)
            setContentText(displayBody)
            val bigTextStyle = NotificationCompat.BigTextStyle().bigText(displayBody)
            setStyle(bigTextStyle)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            priority = NotificationCompat.PRIORITY_HIGH
            setDefaults(NotificationCompat.DEFAULT_ALL)
        }
        val notification = builder.build()
        val notificationManager = sys.getSystemService("notification") as NotificationManager
        notificationManager.notify(reqCode.hashCode(), notification)
    }

}
