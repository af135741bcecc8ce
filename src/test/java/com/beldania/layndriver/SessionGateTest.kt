/*
 * Robolectric tests for the session gate, which routes a signed-in user by account and app-wide
 * state. Each test signs in through the login screen with a seeded device account. It then changes
 * Firestore documents the gate listens to — the shared main document, the user document, the
 * sessions subcollection — and settles the screen to check where it goes. The routes covered are
 * home, maintenance, required update, suspension and forced sign-out.
 */
package com.beldania.layndriver

import android.accounts.Account
import android.accounts.AccountManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionGateTest {
    /**
     * A getter, so every use reads the current Firestore instance, including one reset by
     * clearPersistence.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.clearPersistence()
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
            .addAccount(Account("new.driver@example.com", "com.google"))
    }

    @After
    fun close() = closeLaunched()

    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    @Test
    fun newUserSignsInAndReachesHomeThenSignsOutToLogin() {
        val screen = signedIn()
        assertTrue(screen.texts().toString(), "Offline" in screen.texts())
        // First sign-in creates the user document with ACTIVE status and the device account's
        // email.
        val user = db.collection("users").document(uid()).get().result
        assertEquals("ACTIVE", user.getString("status"))
        assertEquals("new.driver@example.com", user.getString("email"))

        screen.click("Sign out")
        assertTrue("Sign in with Google" in screen.texts())
    }

    @Test
    fun sessionRulesPickTheRoute() {
        val screen = signedIn()
        // Maintenance wins over a required upgrade.
        db.collection("laynfleet").document("main")
            .set(mapOf("maintenanceMode" to true, "maintenanceMessage" to "Back at noon", "minVersionAndroid" to "2.0"))
        // Lets the snapshot listener deliver the change and the screen recompose.
        screen.settle()
        assertTrue(screen.texts().toString(), "Back at noon" in screen.texts())

        // set replaces the whole document, so maintenance is switched off explicitly and its
        // message is gone.
        db.collection("laynfleet").document("main")
            .set(mapOf("maintenanceMode" to false, "minVersionAndroid" to "2.0", "storeUrlPlay" to "market://details?id=x"))
        screen.settle()
        assertTrue(screen.texts().toString(), "Update required" in screen.texts())
    }

    @Test
    fun suspendedUserAndRemovedSessionLeaveHome() {
        val screen = signedIn()
        db.collection("users").document(uid()).update("status", "SUSPENDED")
        screen.settle()
        assertTrue(screen.texts().toString(), "Your account has been suspended." in screen.texts())

        // A session list without this device's session signs this device out.
        val sessions = db.collection("users").document(uid()).collection("sessions")
        // Added first, so the sessions list is never empty when this device's session is deleted.
        sessions.document("another-device").set(mapOf("deviceId" to "another-device"))
        // Deletes every session except the other device's, which removes this device's own
        // session.
        sessions.get().result.documents.filter { it.id != "another-device" }.forEach { it.reference.delete() }
        screen.settle()
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertTrue("Sign in with Google" in screen.texts())
    }
}
