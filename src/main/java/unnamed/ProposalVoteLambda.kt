package unnamed

import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice
import kotlinx.coroutines.tasks.await

class ProposalVoteLambda(
    val repository: FirestorePricingRepository,
    val proposalId: String,
    val choice: VoteChoice
) : suspend () -> Unit {

    override suspend fun invoke() {
        // Throws before any transaction runs, so an unauthenticated caller writes nothing.
        val auth = repository.auth.session ?: throw IllegalStateException("User unauthenticated")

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
