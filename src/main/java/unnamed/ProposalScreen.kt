package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.beldania.layndriver.R
import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VoteChoice

/**
 * The pricing proposal screen: the proposal [proposalId], or the active proposal of the driver's
 * vehicle type when it is null, with the driver's yes/no vote, below the pricing card of the driver's
 * vehicle type.
 */
@Composable
fun ProposalScreen(proposalId: String?) {
    val viewModel = viewModel(key = "proposal:$proposalId") {
        ProposalVotingViewModel(FirestorePricingRepository(), proposalId)
    }
    val state by viewModel.state.collectAsState()
    var proposing by remember { mutableStateOf(false) }
    ProposalContent(state, viewModel::vote) { proposing = true }
    if (proposing) {
        ProposeDialog({ proposing = false }) { rate, minimumFare, returnPercent, reason ->
            proposing = false
            viewModel.propose(rate, minimumFare, returnPercent, reason)
        }
    }
}

@Composable
private fun ProposalContent(state: ProposalVotingUiState, onVote: (VoteChoice) -> Unit, onPropose: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Pricing proposal", style = MaterialTheme.typography.headlineSmall)
        val p = state.proposal
        if (state.loading) {
            Text("Loading…")
        } else {
            state.rate?.let { PricingCard(it, !state.voting, onPropose) }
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

/**
 * The rates of one vehicle type: its label, the rate per km, the minimum fare and return-trip
 * percent on one line, and Propose while no proposal of that type is active.
 */
@Composable
private fun PricingCard(rate: PricingRate, enabled: Boolean, onPropose: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(rate.vehicleType.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.pricing_card_rate, rate.ratePerKm), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
            Text(
                stringResource(R.string.pricing_card_min_fare, rate.minimumFare) + " \u00b7 " + stringResource(R.string.pricing_card_return_percent, rate.returnTripPercent),
                style = MaterialTheme.typography.bodyMedium,
            )
            if (rate.activeProposalId == null) {
                Spacer(Modifier.height(16.dp))
                Button(onPropose, Modifier.fillMaxWidth().height(48.dp), enabled = enabled) { Text("Propose") }
            }
        }
    }
}

/** New rates and a reason; Send is enabled once the three numbers parse. */
@Composable
private fun ProposeDialog(onDismiss: () -> Unit, onSend: (Double, Double, Double, String) -> Unit) {
    var rate by remember { mutableStateOf("") }
    var minimumFare by remember { mutableStateOf("") }
    var returnPercent by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    val numbers = listOf(rate, minimumFare, returnPercent).map { it.trim().toDoubleOrNull() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Propose new rates") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(rate, { rate = it }, label = { Text("Rate per km") })
                OutlinedTextField(minimumFare, { minimumFare = it }, label = { Text("Minimum fare") })
                OutlinedTextField(returnPercent, { returnPercent = it }, label = { Text("Return trip %") })
                OutlinedTextField(reason, { reason = it }, label = { Text("Reason") })
            }
        },
        confirmButton = {
            Button({ onSend(numbers[0]!!, numbers[1]!!, numbers[2]!!, reason.trim()) }, enabled = numbers.all { it != null }) { Text("Send") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    )
}
