package com.beldania.layndriver.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.j0_2
import b7.c_2
import com.beldania.layndriver.DriverActivity
import com.beldania.layndriver.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import i5.d_2
import jf.e0_2
import o9.g_2
import t3.k_2
import vd.h_2
import wc.i
import wc.q_2
import x7.a_2
import xd.b_2

class LaynDriverMessagingService : FirebaseMessagingService(), b_2 {

    lateinit var cacheStore: d_2

    lateinit var auth: FirebaseAuth

    lateinit var notificationDelegate: x7.a_2

    lateinit var deviceInfoProvider: y6.a_2

    @Volatile
    @JvmField
    var componentManager: h_2? = null

    @JvmField
    val serviceScope: of.d_2 = e0_2.b(g_2.J(qf.d_2.c, e0_2.c()))

    @JvmField
    val lock = Any()

    @JvmField
    var injected = false

    override fun c(): Any {
        // Double-checked locking on a volatile field, so concurrent callers share one manager.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = h_2(this)
                }
            }
        }
        return componentManager!!.c()
    }

    override fun onCreate() {
        // The flag keeps the fields from being assigned more than once; they are set before
        // super.onCreate.
        if (!injected) {
            injected = true
            val singletonComponent = ((c() as x7.b_2) as v7.d_2).a
            cacheStore = singletonComponent.a()
            auth = singletonComponent.f.get() as FirebaseAuth
            notificationDelegate = singletonComponent.w.get() as a_2
            deviceInfoProvider = singletonComponent.d.get() as y6.a_2
        }
        super.onCreate()
    }

    override fun e(token: String) {
        val deviceId = deviceInfoProvider.a().a
        // Work for the new token goes to serviceScope together with the device id.
        e0_2.y(serviceScope, null, j0_2(this, token, deviceId, null, 13), 3)
    }

    override fun d(remoteMessage: q_2) {
        val extras: Bundle = remoteMessage.a
        c_2.a

        // The string map is built once and cached in remoteMessage.b. Only String values are kept,
        // and keys starting with google. or gcm., plus from, message_type and collapse_key, are
        // dropped.
        if (remoteMessage.b == null) {
            // Collect the string entries of the raw bundle, skipping transport keys
            val payload = p.e_2<String, String>(0)
            for (key in remoteMessage.a.keySet()) {
                val valObj = remoteMessage.a.get(key)
                if (valObj is String &&
                    !key.startsWith("google.") && !key.startsWith("gcm.") && key != "from" &&
                    key != "message_type" && key != "collapse_key"
                ) {
                    payload.put(key, valObj)
                }
            }
            remoteMessage.b = payload
        }

        val triggaObj = remoteMessage.b
        // A payload without type is treated as generic.
        val notifType = triggaObj["type"] as String? ?: "generic"
        // Order is driverUid, requesterUid, otherUserUid, the reverse of the order used for the
        // launch extras.
        val incomingUid = triggaObj["driverUid"] as String? ?: triggaObj["requesterUid"] as String?
            ?: triggaObj["otherUserUid"] as String?
        // Skip notifications about the signed-in user's own actions
        val currentUser = auth.f
        val myUid = if (currentUser != null) (currentUser as rb.e_2).b.a else null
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
            triggaObj["title"] as String? ?: run {
                // The notification part is parsed at most once and cached in remoteMessage.c, and
                // only when the extras contain one.
                if (remoteMessage.c == null && r3.a_2.s(extras)) {
                    remoteMessage.c = i(r3.a_2(extras))
                }
                remoteMessage.c?.a as String?
            } ?: "Layn"
        }
        val delegate = notificationDelegate
        val displayBody = triggaObj["body"] as String? ?: run {
            if (remoteMessage.c == null && r3.a_2.s(extras)) {
                remoteMessage.c = i(r3.a_2(extras))
            }
            remoteMessage.c?.b as String?
        } ?: ""

        val sys: Context = delegate.a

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
        val reqCode = otherUIDExtra ?: overrideschat ?: overridesbookingId ?: bf.e_2.a.a().nextInt().toString()
        val pendingIntent = PendingIntent.getActivity(
            sys,
            reqCode.hashCode(),
            launchIntent,
            201326592
        )

        val builder = k_2(sys, "kasilayn_general").apply {
            s.icon = R.mipmap.ic_layndriver_launcher
            e = k_2.b(displayTitle)
            f = k_2.b(displayBody)
            val bigTextStyle = t3.i(4).apply { c = k_2.b(displayBody) }
            d(bigTextStyle)
            c(16, true)
            g = pendingIntent
            j = 1
            s.defaults = -1
            s.flags = s.flags or 1
        }
        val notification = builder.a()
        val notificationManager = sys.getSystemService("notification") as NotificationManager
        notificationManager.notify(reqCode.hashCode(), notification)
    }

}
