package unnamed

import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction
import kotlinx.coroutines.tasks.await
import kotlin.math.ceil

class ProposalVoteLambda(
    val repository: FirestorePricingRepository,
    val proposalId: String,
    val choice: VoteChoice
) : suspend () -> Unit {

    override suspend fun invoke() {
        // Throws before any transaction runs, so an unauthenticated caller writes nothing.
        val auth = repository.auth.currentUser ?: throw IllegalStateException("User unauthenticated")

        val now = System.currentTimeMillis()
        val pRef = repository.proposalsRef.document(proposalId)

        // Cast vote atomically via transaction
        val transactionRequest = VoteRequest(pRef, auth, choice, now)
        // Awaiting the commit first lets the read below see this vote. A failed transaction throws
        // here and skips resolution.
        repository.firestore.runTransaction(transactionRequest).await()

        // Fetch the updated proposal status after the vote transaction
        val snap = pRef.get().await()
        if (!snap.exists()) return

        // A missing status counts as ACTIVE, which leaves the proposal unresolved.
        val statusStr = snap.getString("status") ?: "ACTIVE"
        if (statusStr != "ACTIVE") {
            // Unparseable strings and missing fields fall back to defaults instead of throwing.
            val resolvedStatus = runCatching { ProposalStatus.valueOf(statusStr) }
                .getOrDefault(ProposalStatus.ACTIVE)

            val vehicleTypeStr = snap.getString("vehicleType") ?: "PRIVATE_CAR"
            val vehicleType = runCatching { VehicleType.valueOf(vehicleTypeStr) }
                .getOrDefault(VehicleType.PRIVATE_CAR)

            // Fields are read as Number, so stored integers and doubles both convert.
            val proposedRate = (snap.get("proposedRatePerKm") as? Number)?.toDouble() ?: 10.0
            val proposedMinFare = (snap.get("proposedMinimumFare") as? Number)?.toDouble() ?: 25.0
            val proposedReturnPct = (snap.get("proposedReturnTripPercent") as? Number)?.toDouble() ?: 80.0

            repository.resolveProposal(
                proposalId,
                resolvedStatus,
                vehicleType,
                proposedRate,
                proposedMinFare,
                proposedReturnPct
            )
        }
    }
}

/**
 * The vote transaction (CallableTask's default case holds the same rule in library internals):
 * refuses a missing or resolved proposal and a second vote by the same driver, records the vote
 * and the tallies, and resolves the proposal once the yes votes reach requiredYesVotes (APPROVED)
 * or the no votes reach 60% of the eligible drivers (REJECTED).
 */
class VoteRequest(
    val documentRef: DocumentReference,
    val session: FirebaseUser,
    val choice: VoteChoice,
    val timestamp: Long
) : Transaction.Function<Unit> {

    override fun apply(transaction: Transaction) {
        val snap = transaction.get(documentRef)
        if (!snap.exists()) error("Proposal not found")
        if ((snap.getString("status") ?: "ACTIVE") != "ACTIVE") error("Proposal is already resolved")
        // Prevent double-voting
        val votes = snap.get("votes") as? Map<*, *> ?: emptyMap<String, Any>()
        if (votes.containsKey(session.uid)) error("You have already voted on this proposal")

        var yesVoteCount = snap.getLong("yesVoteCount")?.toInt() ?: 0
        var noVoteCount = snap.getLong("noVoteCount")?.toInt() ?: 0
        val requiredYesVotes = snap.getLong("requiredYesVotes")?.toInt() ?: 1
        val totalEligibleDrivers = snap.getLong("totalEligibleDrivers")?.toInt() ?: 1
        if (choice == VoteChoice.YES) yesVoteCount++
        if (choice == VoteChoice.NO) noVoteCount++

        val updates = mutableMapOf<String, Any>(
            "votes.${session.uid}" to mapOf("choice" to choice.name, "votedAt" to timestamp),
            "yesVoteCount" to yesVoteCount,
            "noVoteCount" to noVoteCount,
            "updatedAt" to timestamp
        )
        // Rejected once the no votes reach 60% of the eligible drivers
        val rejectLimit = ceil(totalEligibleDrivers * 0.6).toInt()
        if (yesVoteCount >= requiredYesVotes) {
            updates["status"] = "APPROVED"
            updates["resolvedAt"] = timestamp
        } else if (noVoteCount >= rejectLimit) {
            updates["status"] = "REJECTED"
            updates["resolvedAt"] = timestamp
        }
        transaction.update(documentRef, updates)
    }
}
