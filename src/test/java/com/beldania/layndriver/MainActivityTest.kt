/*
 * Robolectric tests for the main activity's start-up and proposal deep links. Each test starts
 * signed out, launches through the shared launchActivity helper so teardown is handled, and reads
 * the screen through ComposeScreen. The deep-link test also reads the activity's private
 * pendingProposalId state by reflection, to show that the id is consumed after use. It then sends
 * new intents to check which ones open the proposal again.
 */
package com.beldania.layndriver

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun signedOut() = com.google.firebase.auth.FirebaseAuth.getInstance().signOut()

    private fun launch(intent: Intent? = null) = controller(intent).get()

    private fun controller(intent: Intent? = null) = launchActivity(MainActivity::class.java, intent)

    @After
    fun close() = closeLaunched()

    @Suppress("UNCHECKED_CAST")
    private fun pendingProposalId(activity: MainActivity): String? {
        // Reflection ties this test to the field's exact name, and to its type being a Compose
        // MutableState.
        val field = MainActivity::class.java.getDeclaredField("pendingProposalId").apply { isAccessible = true }
        return (field.get(activity) as MutableState<String?>).value
    }

    @Test
    fun startsWithNotificationChannelAndFirstScreen() {
        val activity = launch()
        // The channel has to exist right after launch, before any notification is posted.
        val channel = activity.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("laynfleet_default")
        assertNotNull(channel)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(ComposeScreen(activity).texts().containsAll(listOf("Layn Driver", "Sign in with Google")))
    }

    @Test
    fun launchIntentProposalIdOpensThatProposalOnce() {
        FirebaseFirestore.clearPersistence()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ann@x|Ann", null))
        // With one required yes vote and one eligible driver, a single yes approves the proposal.
        FirebaseFirestore.getInstance().document("laynfleet/main/pricingProposals/p1").set(mapOf(
            "vehicleType" to "PRIVATE_CAR", "reason" to "Fuel went up", "status" to "ACTIVE",
            "requiredYesVotes" to 1, "totalEligibleDrivers" to 1))
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Both keys are set. The screen must show p1, so the namespaced key is read ahead of the
        // plain one.
        val both = Intent(context, MainActivity::class.java)
            .putExtra("laynfleet.proposalId", "p1").putExtra("proposalId", "plain")
        val controller = controller(both)
        val screen = ComposeScreen(controller.get())
        assertTrue(screen.texts().contains("Fuel went up"))
        // The id is cleared once the proposal has opened, so recomposition cannot open it again.
        assertNull(pendingProposalId(controller.get()))
        screen.click("Vote yes")
        assertTrue(screen.texts().containsAll(listOf("Your vote: YES", "Status: APPROVED")))
        // Consumed: back does not reopen it, nor does a blank id; the plain key opens it again.
        controller.get().onBackPressedDispatcher.onBackPressed()
        // A whitespace-only id is ignored and leaves the screen closed.
        controller.newIntent(Intent().putExtra("proposalId", " "))
        assertFalse(screen.texts().contains("Fuel went up"))
        // The plain key alone opens the proposal, which now shows its approved status.
        controller.newIntent(Intent().putExtra("proposalId", "p1"))
        assertTrue(screen.texts().contains("Status: APPROVED"))
    }
}
