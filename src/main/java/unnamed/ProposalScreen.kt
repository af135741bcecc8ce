package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VoteChoice

/**
 * The pricing proposal screen: the proposal [proposalId], or the active proposal of the driver's
 * vehicle type when it is null, with the driver's yes/no vote.
 */
@Composable
fun ProposalScreen(proposalId: String?) {
    val viewModel = viewModel(key = "proposal:$proposalId") {
        ProposalVotingViewModel(FirestorePricingRepository(), proposalId)
    }
    val state by viewModel.state.collectAsState()
    ProposalContent(state, viewModel::vote)
}

@Composable
private fun ProposalContent(state: ProposalVotingUiState, onVote: (VoteChoice) -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Pricing proposal", style = MaterialTheme.typography.headlineSmall)
        val p = state.proposal
        if (state.loading) {
            Text("Loading…")
        } else {
            Text("Your vehicle type: ${state.driverVehicleType.name}")
            if (p == null) {
                Text("No pricing proposal to vote on.")
            } else {
                Text("${p.vehicleType.name} · proposed by ${p.proposerName}")
                if (p.reason.isNotBlank()) Text(p.reason)
                Text("Rate per km: R%.2f → R%.2f".format(p.currentRatePerKm, p.proposedRatePerKm))
                Text("Minimum fare: R%.2f → R%.2f".format(p.currentMinimumFare, p.proposedMinimumFare))
                Text("Return trip: %.0f%% → %.0f%%".format(p.currentReturnTripPct, p.proposedReturnTripPct))
                Text("Yes ${p.yesVoteCount} of ${p.requiredYesVotes} needed · No ${p.noVoteCount}")
                Text("Status: ${p.status.name}")
                if (state.userVote != null) {
                    Text("Your vote: ${state.userVote.name}")
                } else if (p.status == ProposalStatus.ACTIVE) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { onVote(VoteChoice.YES) }, enabled = !state.voting) { Text("Vote yes") }
                        OutlinedButton(onClick = { onVote(VoteChoice.NO) }, enabled = !state.voting) { Text("Vote no") }
                    }
                }
            }
        }
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
