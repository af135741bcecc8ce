/*
 * Opens a pricing proposal for one vehicle type on behalf of the signed-in user, and refuses if
 * that type already has an ACTIVE proposal. It counts the approved drivers of that type to set a
 * 60% yes-vote threshold. It then writes the proposal with the proposer's yes vote already
 * counted, and points the type's pricing document at the new proposal while copying the current
 * rates into it. If that single vote already meets the threshold, the proposal is resolved as
 * approved straight away.
 */
package unnamed

import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await
import kotlin.math.ceil
import kotlin.math.max

class CreateProposalLambda(
    private val repository: FirestorePricingRepository,
    private val vehicleType: VehicleType,
    private val proposedRatePerKm: Double,
    private val proposedMinimumFare: Double,
    private val proposedReturnTripPercent: Double,
    private val reason: String
) {
    suspend operator fun invoke(): String {
        val user = repository.auth.currentUser
        if (user == null) {
            throw IllegalStateException("User unauthenticated")
        }

        val now = System.currentTimeMillis()
        // The id joins the lowercased type name and the current millisecond, in the form
        // prop_<type>_<millis>.
        val proposalId = "prop_${vehicleType.name.lowercase()}_$now"

        val activeProposalTask =
            repository.proposalsRef.whereEqualTo("vehicleType", vehicleType.name).whereEqualTo("status", "ACTIVE").get()
        val activeProposalSnapshot = activeProposalTask.await()
        if (!activeProposalSnapshot.isEmpty()) {
            throw IllegalStateException("An active proposal already exists for " + vehicleType.name)
        }

        val approvedDriversTask =
            repository.driversRef.whereEqualTo("approvalStatus", "APPROVED").get()
        val approvedDriversSnapshot = approvedDriversTask.await()

        var totalEligibleDrivers = 0
        // The type is read first from the nested vehicle.type map and then from a top-level
        // vehicleType field; drivers with neither are not counted.
        approvedDriversSnapshot.documents.forEach { doc ->
            val driverVehicleType = (doc.get("vehicle") as? Map<*, *>)?.get("type") as? String
                ?: doc.getString("vehicleType")
            if (driverVehicleType == vehicleType.name) totalEligibleDrivers++
        }

        // The floor of one keeps the threshold at least one vote. For example, 0 drivers become 1,
        // and ceil(0.6) gives 1. With 3 drivers, ceil(1.8) gives 2.
        totalEligibleDrivers = max(1, totalEligibleDrivers)
        // 60% of the eligible drivers must vote yes
        val requiredYesVotes = ceil(totalEligibleDrivers * 0.6).toInt()

        val currentPricing = repository.getRate(vehicleType)

        val userDoc = repository.firestore.collection("users").document(user.uid).get().await()
        // The name falls back from displayName to fullName, then to the literal "Driver".
        val proposerName = userDoc.getString("displayName") ?: userDoc.getString("fullName") ?: "Driver"

        // The current rates are stored beside the proposed ones, the reason is cut to 140
        // characters, and the tallies start at one yes for the proposer.
        val proposalMap = mapOf(
            "proposalId" to proposalId,
            "vehicleType" to vehicleType.name,
            "proposerUid" to user.uid,
            "proposerName" to proposerName,
            "currentRatePerKm" to currentPricing.ratePerKm,
            "currentMinimumFare" to currentPricing.minimumFare,
            "currentReturnTripPercent" to currentPricing.returnTripPercent,
            "proposedRatePerKm" to proposedRatePerKm,
            "proposedMinimumFare" to proposedMinimumFare,
            "proposedReturnTripPercent" to proposedReturnTripPercent,
            "reason" to reason.take(140),
            "status" to "ACTIVE",
            "totalEligibleDrivers" to totalEligibleDrivers,
            "requiredYesVotes" to requiredYesVotes,
            "yesVoteCount" to 1,
            "noVoteCount" to 0,
            "votes" to mapOf(user.uid to mapOf("choice" to "YES", "votedAt" to now)),
            "createdAt" to now,
            "resolvedAt" to null
        )

        // The proposal is written before the pricing document, so activeProposalId names a
        // proposal that already exists.
        repository.proposalsRef.document(proposalId).set(proposalMap).await()
        // The merge keeps any other fields of the pricing document, whose id is the lowercased
        // type name.
        repository.pricingRef.document(vehicleType.name.lowercase()).set(
                mapOf(
                    "vehicleType" to vehicleType.name,
                    "ratePerKm" to currentPricing.ratePerKm,
                    "minimumFare" to currentPricing.minimumFare,
                    "returnTripPercent" to currentPricing.returnTripPercent,
                    "activeProposalId" to proposalId,
                    "updatedAt" to now
                ), SetOptions.merge()
            ).await()

        // The proposer's own yes vote is already enough
        if (1 >= requiredYesVotes) {
            // This runs only when requiredYesVotes is 1, which happens only when the eligible
            // count after the floor is 1; with 2 drivers, ceil(1.2) gives 2.
            repository.resolveProposal(
                proposalId,
                ProposalStatus.APPROVED,
                vehicleType,
                proposedRatePerKm,
                proposedMinimumFare,
                proposedReturnTripPercent
            )
        }

        // The id is returned whether or not the proposal was resolved here.
        return proposalId
    }
}
