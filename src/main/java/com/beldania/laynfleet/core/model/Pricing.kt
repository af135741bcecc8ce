package com.beldania.laynfleet.core.model

/** Current fares for one vehicle type. */
data class PricingRate(
    val vehicleType: VehicleType = VehicleType.PRIVATE_CAR,
    val ratePerKm: Double = 10.0,
    val minimumFare: Double = 25.0,
    val returnTripPercent: Double = 80.0,
    val waitRatePerMinute: Double = 1.5,
    val freeWaitMinutes: Int = 10,
    val updatedAt: Long = 0L,
    val updatedByProposalId: String = "",
    val activeProposalId: String? = null,
)

enum class ProposalStatus {
    ACTIVE,
    APPROVED,
    REJECTED;

    /** True once the vote is decided. */
    val isTerminal: Boolean get() = this != ACTIVE
}

enum class VoteChoice {
    YES,
    NO,
}

/** A driver's proposal to change the fares of one vehicle type, with its votes by uid. */
data class PricingProposal(
    val id: String = "",
    val vehicleType: VehicleType = VehicleType.PRIVATE_CAR,
    val proposerUid: String = "",
    val proposerName: String = "",
    val currentRatePerKm: Double = 0.0,
    val currentMinimumFare: Double = 0.0,
    val currentReturnTripPct: Double = 80.0,
    val currentWaitRatePerMinute: Double = 1.5,
    val currentFreeWaitMinutes: Int = 10,
    val proposedRatePerKm: Double = 0.0,
    val proposedMinimumFare: Double = 0.0,
    val proposedReturnTripPct: Double = 80.0,
    val proposedWaitRatePerMinute: Double = 1.5,
    val proposedFreeWaitMinutes: Int = 10,
    val reason: String = "",
    val status: ProposalStatus = ProposalStatus.ACTIVE,
    val totalEligibleDrivers: Int = 0,
    val requiredYesVotes: Int = 0,
    val yesVoteCount: Int = 0,
    val noVoteCount: Int = 0,
    val votes: Map<String, VoteChoice> = emptyMap(),
    val createdAt: Long = 0L,
    val resolvedAt: Long? = null,
)
