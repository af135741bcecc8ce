package unnamed

import com.beldania.laynfleet.core.model.PricingProposal
import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice

/**
 * UI state for voting on a pricing proposal.
 */
data class ProposalVotingUiState(
    val proposal: PricingProposal?,
    val driverVehicleType: VehicleType,
    val userVote: VoteChoice?,
    val loading: Boolean,
    val voting: Boolean,
    val error: String?,
    val rate: PricingRate? = null,
)
