/*
 * Robolectric tests for push handling. They cover the fleet FCM and HMS services, the driver's own
 * messaging service, and how DriverActivity parses notification extras. Services are built and fed
 * RemoteMessage bundles directly, and the notifications posted are read back from the shadow
 * NotificationManager. The tests check which messages are dropped, which titles and channels are
 * picked, and which activity each notification opens. Token tests read the single session document
 * of the signed-in user. Because the driver service saves on its own scope, its test polls for the
 * write instead of draining the looper.
 */
package com.beldania.layndriver

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.beldania.layndriver.notifications.LaynDriverMessagingService
import com.beldania.laynfleet.core.messaging.LaynFleetFcmService
import com.beldania.laynfleet.core.messaging.LaynFleetHmsService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    @After
    fun close() = closeLaunched()

    @Before
    fun signIn() {
        FirebaseFirestore.clearPersistence()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("driver@x|Dee", null))
        // Every message filter below compares user ids against this uid.
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Earlier tests' screens see the sign-in; their recomposition must run within this test,
        // or Compose's main dispatcher stays stuck for the next test's screens.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every value is put as a String, since that is how the message bundles here are read.
     */
    private fun bundle(vararg entries: Pair<String, String>) = Bundle().apply { entries.forEach { putString(it.first, it.second) } }

    private fun posted(): List<Notification> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * The intent that the notification's PendingIntent fires when the user taps it.
     */
    private val Notification.opens: Intent get() = shadowOf(contentIntent).savedIntent

    @Test
    fun fleetFcmDropsOtherUsersMessagesAndFallsBackToDataTitle() {
        val service = Robolectric.buildService(LaynFleetFcmService::class.java).create().get()
        // The message targets a different user, so nothing is posted.
        service.onMessageReceived(RemoteMessage(bundle("targetUid" to "someone-else", "title" to "Dropped")))
        assertTrue(posted().isEmpty())
        // The notification part wins over the data title; a data-only message uses the data.
        service.onMessageReceived(RemoteMessage(bundle("gcm.n.e" to "1", "gcm.n.title" to "Shown", "title" to "Data", "riderId" to uid)))
        service.onMessageReceived(RemoteMessage(bundle("title" to "Proposal", "body" to "Vote now", "proposalId" to "p1")))
        val byTitle = posted().associateBy { it.title }
        // Only two are posted: the dropped message never appears, and the first message is titled
        // from its notification part, not its data.
        assertEquals(setOf("Shown", "Proposal"), byTitle.keys)
        assertEquals("Vote now", byTitle["Proposal"]!!.text)
        // A tap on a proposal notification opens MainActivity and carries the proposal id.
        assertEquals(MainActivity::class.java.name, byTitle["Proposal"]!!.opens.component!!.className)
        assertEquals("p1", byTitle["Proposal"]!!.opens.getStringExtra("proposalId"))
    }

    @Test
    fun fleetHmsDropsOtherUsersMessagesAndFallsBackToDataTitle() {
        val service = Robolectric.buildService(LaynFleetHmsService::class.java).create().get()
        // HMS messages are filtered on driverId, not targetUid.
        service.onMessageReceived(HmsRemoteMessage(bundle("driverId" to "someone-else", "title" to "Dropped")))
        assertTrue(posted().isEmpty())
        // The notification.title key wins over the data title, as on FCM.
        service.onMessageReceived(HmsRemoteMessage(bundle("notification.title" to "Shown", "title" to "Data", "driverId" to uid)))
        service.onMessageReceived(HmsRemoteMessage(bundle("title" to "Data only", "body" to "Body")))
        assertEquals(setOf("Shown", "Data only"), posted().map { it.title }.toSet())
    }

    @Test
    fun newTokenIsSavedOnThisDeviceSessionWithItsPushType() {
        // single() fails unless exactly one session exists, so every token update must overwrite
        // the same device document.
        fun session() = FirebaseFirestore.getInstance().collection("users").document(uid).collection("sessions")
            .get().result.documents.single()
        Robolectric.buildService(LaynFleetFcmService::class.java).create().get().onNewToken("fcm-1")
        // Both services write the token to the same field and tell them apart by pushType.
        assertEquals(listOf("FCM", "fcm-1"), listOf(session().getString("pushType"), session().getString("fcmToken")))
        Robolectric.buildService(LaynFleetHmsService::class.java).create().get().onNewToken("hms-1")
        assertEquals(listOf("HMS", "hms-1"), listOf(session().getString("pushType"), session().getString("fcmToken")))
        // The driver service saves on its own scope.
        Robolectric.buildService(LaynDriverMessagingService::class.java).create().get().onNewToken("fcm-2")
        // Polls for up to 2 s (100 × 20 ms), because draining the looper does not wait for work on
        // the service's own scope.
        repeat(100) { if (session().getString("fcmToken") != "fcm-2") Thread.sleep(20) }
        assertEquals(listOf("FCM", "fcm-2"), listOf(session().getString("pushType"), session().getString("fcmToken")))
    }

    @Test
    fun driverNotificationOpensDriverActivityWithItsExtras() {
        val service = Robolectric.buildService(LaynDriverMessagingService::class.java).create().get()
        // The signed-in driver's own action is dropped.
        service.onMessageReceived(RemoteMessage(bundle("driverUid" to uid, "title" to "Mine")))
        assertTrue(posted().isEmpty())
        service.onMessageReceived(RemoteMessage(bundle("type" to "chat_message", "requesterUid" to "r1", "requesterName" to "Ann", "chatId" to "c1", "body" to "Hi")))
        // A chat message with no requester name falls back to "Rider" in its title.
        service.onMessageReceived(RemoteMessage(bundle("type" to "chat_message", "requesterUid" to "r2")))
        service.onMessageReceived(RemoteMessage(bundle("gcm.n.e" to "1", "gcm.n.title" to "Trip", "gcm.n.body" to "Started", "bookingId" to "b1")))
        // With no title anywhere, the title "Layn" is used on the general channel.
        service.onMessageReceived(RemoteMessage(bundle("bookingId" to "b2")))
        val byTitle = posted().associateBy { it.title }
        assertEquals(setOf("New message from Ann", "New message from Rider", "Trip", "Layn"), byTitle.keys)
        assertEquals("Started", byTitle["Trip"]!!.text)
        assertEquals("kasilayn_general", byTitle["Layn"]!!.channelId)

        val chat = byTitle.getValue("New message from Ann").opens
        assertEquals(DriverActivity::class.java.name, chat.component!!.className)
        // Launching with the notification's own intent checks that its extras round-trip into the
        // activity.
        val activity = launchActivity(DriverActivity::class.java, chat).get()
        assertEquals(DriverNotification("chat_message", null, "c1", null, null, null, "r1", "Ann", "r1", "Ann"), activity.pendingNotification.value)
        // The activity shows the parsed type, name and chat id on screen.
        assertTrue(ComposeScreen(activity).texts().containsAll(listOf("chat_message", "Ann", "Chat c1")))
    }

    @Test
    fun parseNotificationPrefersOtherUserThenRequesterThenDriver() {
        val intent = Intent().putExtra("driverUid", "d").putExtra("driverName", "Dan")
        // Without a notification type the extras parse to nothing.
        assertNull(DriverActivity.parseNotification(intent))
        intent.putExtra("notif_type", "booking").putExtra("bookingId", "b1")
        // With only driver extras, the driver becomes the other user.
        assertEquals("d", DriverActivity.parseNotification(intent)!!.otherUserUid)
        intent.putExtra("requesterUid", "r").putExtra("requesterName", "Rae")
        // Requester extras take over from the driver's.
        assertEquals("Rae", DriverActivity.parseNotification(intent)!!.otherUserName)
        intent.putExtra("otherUserUid", "o")
        // otherUserUid wins for the uid, but with no otherUserName set the name still comes from
        // the requester.
        assertEquals(listOf("o", "Rae", "b1"), DriverActivity.parseNotification(intent)!!.let { listOf(it.otherUserUid, it.otherUserName, it.bookingId) })
    }
}
