/*
 * Tests pricing proposals through FirestorePricingRepository against seeded driver documents. Each
 * repository call comes right after signIn, which makes that user FirebaseAuth's current user, so
 * whoever signed in last is the proposer or voter. Tests read the proposal, its pricingHistory
 * entry and the rates to see when votes close a proposal and what that changes.
 */
package unnamed

import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PricingProposalTest {

    private val db = FirebaseFirestore.getInstance()
    private val repository = FirestorePricingRepository()
    /**
     * Filled by signIn. Signing in again under the same name gives the same uid, because
     * FirebaseAuth keys its accounts by email.
     */
    private val uids = mutableMapOf<String, String>()

    private fun signIn(name: String) {
        uids[name] = FirebaseAuth.getInstance()
            .signInWithCredential(GoogleAuthProvider.getCredential("$name@x|$name", null)).result.user.uid
    }

    /**
     * This also signs the driver in, which is why setUp signs ann in again before creating the
     * proposal.
     */
    private fun driver(name: String, type: String, approval: String = "APPROVED") {
        signIn(name)
        db.document("laynfleet/main/drivers/${uids[name]}")
            .set(mapOf("approvalStatus" to approval, "vehicle" to mapOf("type" to type)))
    }

    /** Five eligible PRIVATE_CAR drivers (threshold 3); the others are another type or not approved. */
    @Before
    fun setUp() {
        FirebaseFirestore.clearPersistence()
        listOf("ann", "bob", "cat", "dan", "eve").forEach { driver(it, "PRIVATE_CAR") }
        driver("fay", "MINI_BUS")
        driver("gus", "PRIVATE_CAR", approval = "PENDING")
        signIn("ann")
        runBlocking { repository.createProposal(VehicleType.PRIVATE_CAR, 12.0, 30.0, 85.0, "Fuel went up").getOrThrow() }
    }

    /**
     * After a proposal closes, activeProposalId is expected to be null and this getter throws, so
     * tests copy the id first.
     */
    private val proposalId get() = runBlocking { repository.getRate(VehicleType.PRIVATE_CAR) }.activeProposalId!!

    private fun vote(name: String, choice: VoteChoice, id: String = proposalId) = runBlocking {
        signIn(name)
        repository.castVote(id, choice)
    }

    private fun history(id: String) = db.document("laynfleet/main/pricingHistory/$id").get().result

    @Test
    fun creatingSetsTheThresholdWithTheProposersYes() {
        val p = db.document("laynfleet/main/pricingProposals/$proposalId").get().result
        // yesVoteCount starts at 1 because ann's own yes is recorded under votes.<her uid> when
        // the proposal is created.
        assertEquals(listOf(5L, 3L, 1L), listOf("totalEligibleDrivers", "requiredYesVotes", "yesVoteCount").map { p.getLong(it) })
        assertEquals("YES", p.getString("votes.${uids["ann"]}.choice"))
        // No eligible driver: the floor of 1 makes the proposer's own yes approve it at once.
        runBlocking { repository.createProposal(VehicleType.TUK_TUK, 8.0, 20.0, 80.0, "").getOrThrow() }
        assertEquals(8.0, runBlocking { repository.getRate(VehicleType.TUK_TUK) }.ratePerKm, 0.0)
    }

    @Test
    fun aSecondVoteIsRefusedAndTheYesThresholdAppliesTheRates() {
        val id = proposalId
        // exceptionOrNull is null on success, which would fail this check.
        assertEquals("You have already voted on this proposal", vote("ann", VoteChoice.YES).exceptionOrNull()?.message)
        vote("bob", VoteChoice.YES).getOrThrow()
        // Two yes votes of the three needed, so nothing is closed yet.
        assertFalse(history(id).exists())
        vote("cat", VoteChoice.YES).getOrThrow()
        assertEquals("APPROVED", history(id).getString("status"))
        // Approval moves the proposal into pricingHistory and deletes the open document.
        assertFalse(db.document("laynfleet/main/pricingProposals/$id").get().result.exists())
        val rate = runBlocking { repository.observeRates().first() }.getValue(VehicleType.PRIVATE_CAR)
        assertEquals(listOf(12.0, 30.0, 85.0), listOf(rate.ratePerKm, rate.minimumFare, rate.returnTripPercent))
        // The new rate records which proposal set it and no longer points to an open one.
        assertEquals(listOf(id, null), listOf(rate.updatedByProposalId, rate.activeProposalId))
    }

    @Test
    fun enoughNoVotesReject() {
        val id = proposalId
        vote("bob", VoteChoice.NO).getOrThrow()
        vote("cat", VoteChoice.NO).getOrThrow()
        // Two no votes leave the proposal open; only the third closes it.
        assertFalse(history(id).exists())
        vote("dan", VoteChoice.NO).getOrThrow()
        assertEquals("REJECTED", history(id).getString("status"))
        val rate = runBlocking { repository.getRate(VehicleType.PRIVATE_CAR) }
        // 10.0 is the unchanged rate, since no pricing document was seeded.
        assertEquals(listOf(10.0, null), listOf(rate.ratePerKm, rate.activeProposalId))
    }
}
