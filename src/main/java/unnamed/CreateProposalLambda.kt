package unnamed

import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VehicleType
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
        val user = repository.auth.f
        if (user == null) {
            throw IllegalStateException("User unauthenticated")
        }

        val now = System.currentTimeMillis()
        val proposalId = "prop_${vehicleType.name.lowercase()}_$now"

        val activeProposalDoc =
            repository.proposalsRef.h(vehicleType.name, "vehicleType").h("ACTIVE", "status").c()
        val activeProposalSnapshot = da2.c(activeProposalDoc, null) as dg3
        if (!activeProposalSnapshot.isEmpty()) {
            throw IllegalStateException("An active proposal already exists for " + vehicleType.name)
        }

        val approvedDriversDoc =
            repository.driversRef.h("APPROVED", "approvalStatus").c()
        val approvedDriversSnapshot = da2.c(approvedDriversDoc, null) as dg3

        var totalEligibleDrivers = 0
        // A driver's type is read from the nested vehicle.type first, falling back to the
        // top-level vehicleType field when that map or key is absent.
        approvedDriversSnapshot.b().forEach { doc ->
            val vType = (doc.c("vehicle") as? Map<*, *>)?.get("type") as? String
                ?: doc.j("vehicleType")
            if (vType == vehicleType.name) totalEligibleDrivers++
        }

        // The floor of 1 keeps the vote threshold at least 1. For example, 0 matching drivers
        // gives 1 and needs 1 vote, 5 drivers need ceil(3.0) = 3, and 7 drivers need ceil(4.2) =
        // 5.
        totalEligibleDrivers = max(1, totalEligibleDrivers)
        // 60% of the eligible drivers must vote yes
        val requiredYesVotes = ceil(totalEligibleDrivers * 0.6).toInt()

        val currentPricing = repository.getPricingRate(vehicleType)

        val userDoc = da2.c(
            repository.firestore.b("users").i((user as p65).b.a).e(),
            null
        ) as zr0
        // The proposer name falls back from displayName to fullName to "Driver".
        val pName = userDoc.j("displayName") ?: userDoc.j("fullName") ?: "Driver"

        val proposalMap = mapOf(
            "proposalId" to proposalId,
            "vehicleType" to vehicleType.name,
            "proposerUid" to (user as p65).b.a,
            "proposerName" to pName,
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
            "votes" to mapOf((user as p65).b.a to mapOf("choice" to "YES", "votedAt" to now)),
            "createdAt" to now,
            "resolvedAt" to null
        )

        da2.c(
            repository.proposalsRef.i(proposalId).g(proposalMap, zz3.b),
            null
        )
        // The pricing document keeps the current rates unchanged. Only the link to the new
        // proposal and the update time change.
        da2.c(
            repository.pricingRef.i(vehicleType.name.lowercase()).g(
                mapOf(
                    "vehicleType" to vehicleType.name,
                    "ratePerKm" to currentPricing.ratePerKm,
                    "minimumFare" to currentPricing.minimumFare,
                    "returnTripPercent" to currentPricing.returnTripPercent,
                    "activeProposalId" to proposalId,
                    "updatedAt" to now
                ), zz3.c
            ), null
        )

        // The proposer's own yes vote is already enough
        if (1 >= requiredYesVotes) {
            // This happens only when totalEligibleDrivers is 1, including the case where no driver
            // matched.
            repository.resolveProposal(
                proposalId,
                ProposalStatus.APPROVED,
                vehicleType,
                proposedRatePerKm,
                proposedMinimumFare,
                proposedReturnTripPercent
            )
        }

        return proposalId
    }
}
