/*
 * Robolectric tests of the pricing card and of creating a proposal. Before each test the user is
 * signed out, Firestore is cleared and a Google account is added, so signedIn can finish sign-in.
 * The helper then seeds three approved private-car drivers, which sets the number of votes needed.
 * The propose extension fills in the form by field label, and the tests check the proposal card
 * that results, including the case where another proposal already exists.
 */
package com.beldania.layndriver

import android.accounts.Account
import android.accounts.AccountManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pricing: the card of the driver's vehicle type and a proposal made through its form. */
@RunWith(RobolectricTestRunner::class)
class PricingScreenTest {
    private val main = FirebaseFirestore.getInstance().collection("laynfleet").document("main")

    @Before
    fun reset() {
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.clearPersistence()
        // Sign-in through the login screen picks this device account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(Account("dan@example.com", "com.google"))
    }

    @After
    fun close() = closeLaunched()

    /** Signs dan in; he and two other PRIVATE_CAR drivers are approved (two yes votes needed). */
    private fun signedInDriver(): ComposeScreen = signedIn().also {
        // The signed-in driver's own uid is one of the three, so that driver's vote counts.
        listOf(FirebaseAuth.getInstance().currentUser!!.uid, "d2", "d3").forEach { uid ->
            main.collection("drivers").document(uid).set(mapOf("approvalStatus" to "APPROVED", "vehicle" to mapOf("type" to "PRIVATE_CAR")))
        }
    }

    /**
     * Opens the form, replaces each field by its label and sends it; each step settles the screen
     * before the next.
     */
    private fun ComposeScreen.propose() {
        click("Propose")
        type("Rate per km", "12")
        type("Minimum fare", "30")
        type("Return trip %", "85")
        type("Reason", "Fuel went up")
        click("Send")
    }

    @Test
    fun theProfilesPricingRowOpensTheCardWhoseFormCreatesAProposal() {
        val screen = signedInDriver()
        screen.click("Profile")
        screen.click("\u2794")
        // No pricing document is seeded, so these are the values the card shows when none is
        // stored.
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("PRIVATE_CAR", "R10.00 per km", "minimum fare R25.00 \u00b7 return trip 80%")))
        screen.propose()
        // The proposer's own YES vote is counted at once, giving 1 of the 2 needed.
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf(
            "PRIVATE_CAR \u00b7 proposed by dan", "Rate per km: R10.00 \u2192 R12.00", "Yes 1 of 2 needed \u00b7 No 0", "Your vote: YES")))
        // While a proposal is active, the card offers no new one.
        assertFalse("Propose" in screen.texts())
    }

    @Test
    fun aProposalSentAfterAnotherDriversIsRefused() {
        val screen = signedInDriver()
        screen.click("Pricing")
        // Eve proposes after the card has loaded: its Propose button is still there.
        main.collection("pricingProposals").document("p2").set(mapOf("vehicleType" to "PRIVATE_CAR", "status" to "ACTIVE", "proposerName" to "Eve"))
        // Merge only adds the pointer to the active proposal and keeps any other pricing fields.
        main.collection("pricing").document("private_car").set(mapOf("activeProposalId" to "p2"), SetOptions.merge())
        screen.propose()
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf(
            "An active proposal already exists for PRIVATE_CAR", "PRIVATE_CAR \u00b7 proposed by Eve")))
    }
}
