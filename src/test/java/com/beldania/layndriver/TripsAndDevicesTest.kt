/*
 * Robolectric tests for trip history, ratings, device sessions and the devices screen. Setup fixes
 * the device id, marks Huawei services as missing so FCM is the default, and adds a device account
 * for sign-in. The session test calls sign-in on AppContext directly and then reads the sessions
 * subcollection. The screen tests seed bookings or sessions, drive the screens through
 * ComposeScreen, and check both the stored documents and the texts shown.
 */
package com.beldania.layndriver

import android.accounts.Account
import android.accounts.AccountManager
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.huawei.hms.api.HuaweiApiAvailability
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppContext

/** Trips and devices reached from home: rating a completed trip, this device's session at sign-in, the devices screen. */
@RunWith(RobolectricTestRunner::class)
class TripsAndDevicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Throws when nobody is signed in, so it is read only after sign-in.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    private fun sessions() = db.collection("users").document(uid).collection("sessions")

    @Before
    fun reset() {
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.clearPersistence()
        // With HMS missing, sign-in registers an FCM token.
        HuaweiApiAvailability.getInstance().setStatus(HuaweiApiAvailability.SERVICE_MISSING)
        // The sessions below are expected under this id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "this-phone")
        shadowOf(AccountManager.get(app)).addAccount(Account("dan@example.com", "com.google"))
    }

    @After
    fun close() = closeLaunched()

    @Test
    fun signInLeavesOneSessionForThisDeviceWithItsPushService() = runBlocking {
        val auth = AppContext(app, "web-client")
        auth.signInWithGoogle("dan@example.com|Dan")
        // A stale session from another device is planted between two sign-ins.
        sessions().document("old-phone").set(mapOf("deviceId" to "old-phone"))
        auth.signInWithGoogle("dan@example.com|Dan")
        var only = sessions().get().result.documents.single()
        // The second sign-in leaves one session, keyed by this device and carrying an FCM token.
        assertEquals(listOf("this-phone", "FCM", true), listOf(only.id, only.getString("pushType"), only.getString("fcmToken")!!.startsWith("fcm-")))

        HuaweiApiAvailability.getInstance().setStatus(HuaweiApiAvailability.SUCCESS)
        // With HMS available, signing in again rewrites the same session with an HMS token.
        auth.signInWithGoogle("dan@example.com|Dan")
        only = sessions().get().result.documents.single()
        assertEquals(listOf("this-phone", "HMS", true), listOf(only.id, only.getString("pushType"), only.getString("fcmToken")!!.startsWith("hms-")))
    }

    @Test
    fun completedTripIsRatedFromTripHistory() {
        val screen = signedIn()
        db.document("users/r1").set(mapOf("firstName" to "Ann", "lastName" to "Lee"))
        // Expected on screen as R149, the 149.99 fare without its cents.
        db.document("laynfleet/main/bookings/b1").set(mapOf(
            "driverId" to uid, "riderId" to "r1", "status" to "COMPLETED", "quotedPrice" to 149.99,
            "pickup" to mapOf("address" to "Main St"), "dropoff" to mapOf("address" to "Airport"),
        ))
        // A cancelled trip is listed with its status but offers no rating, so the single Rate
        // button belongs to the completed trip.
        db.document("laynfleet/main/bookings/b2").set(mapOf("driverId" to uid, "riderId" to "r1", "status" to "CANCELLED"))

        screen.click("Trips")
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("Rider: Ann Lee", "Main St \u2192 Airport", "R149", "CANCELLED")))
        screen.click("Rate")
        screen.click("5\u2605")
        screen.type("Review (optional)", "Friendly, on time")
        screen.click("Send rating")

        val rating = db.collection("laynfleet/main/ratings").get().result.documents.single()
        // Stars are stored as a whole number, which Firestore reads back as a Long.
        assertEquals(listOf("b1", uid, "r1", "DRIVER_TO_RIDER", 5L), listOf("tripId", "byUid", "targetUid", "direction", "stars").map { rating.get(it) })
        val rider = db.document("users/r1").get().result
        // A first rating of 5 makes the rider's average 5.0 over a count of 1.
        assertEquals(listOf(5.0, 1L), listOf(rider.getDouble("ratingAvg"), rider.getLong("ratingCount")))
        assertFalse(screen.texts().toString(), "Rate" in screen.texts())

        // Within the minute the review is edited on the screen; past it the edit is refused.
        assertTrue(screen.texts().toString(), "Your review: Friendly, on time" in screen.texts())
        // Leading and trailing spaces are trimmed before saving.
        screen.type("Edit your review", " Very friendly ")
        screen.click("Save review")
        assertEquals("Very friendly", rating.reference.get().result.getString("review"))
        assertTrue(screen.texts().toString(), "Your review: Very friendly" in screen.texts())
        // Backdating the rating by 61 s puts it past the one-minute edit window.
        rating.reference.update("createdAt", System.currentTimeMillis() - 61_000L)
        screen.type("Edit your review", "Late")
        screen.click("Save review")
        // The refused edit leaves the stored review unchanged.
        assertEquals("Very friendly", rating.reference.get().result.getString("review"))
        assertTrue(screen.texts().toString(), screen.texts().any { it.startsWith("Review message can only be edited within 1 minute") })
    }

    @Test
    fun devicesAreListedOnePreferredAndRemovingThisOneSignsOut() {
        val screen = signedIn()
        sessions().document("x-tablet").set(mapOf("deviceId" to "x-tablet", "deviceModel" to "Tab S9"))
        screen.click("More")
        screen.click("Devices")
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("This device", "Tab S9")))

        // The other device's buttons come last.
        screen.click("Set preferred")
        assertEquals(mapOf("this-phone" to false, "x-tablet" to true), sessions().get().result.documents.associate { it.id to it.getBoolean("preferred") })
        assertTrue("Preferred" in screen.texts())

        // Also the last match, so this removes the other device, and sign-in remains.
        screen.click("Remove")
        assertEquals(listOf("this-phone"), sessions().get().result.documents.map { it.id })
        assertNotNull(FirebaseAuth.getInstance().currentUser)

        // The only Remove left belongs to this device, and removing it signs this device out.
        screen.click("Remove")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(screen.texts().toString(), "Sign in with Google" in screen.texts())
    }
}
