package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The proposal screen's state: the proposal [proposalId] (when null, the active proposal of the
 * signed-in driver's vehicle type), the driver's vehicle type, its rate and their vote.
 */
class ProposalVotingViewModel(
    private val repository: FirestorePricingRepository,
    private val proposalId: String?,
) : ViewModel() {

    private val _state = MutableStateFlow(ProposalVotingUiState(null, VehicleType.PRIVATE_CAR, null, loading = true, voting = false, error = null))
    val state: StateFlow<ProposalVotingUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch { load(null) }
    }

    /** Casts the driver's vote, then reloads; a refused vote shows as the error. */
    fun vote(choice: VoteChoice) {
        val id = _state.value.proposal?.id ?: return
        _state.update { it.copy(voting = true, error = null) }
        viewModelScope.launch { load(repository.castVote(id, choice).exceptionOrNull()?.message) }
    }

    /** Proposes new rates for the driver's vehicle type, then reloads; a refusal shows as the error. */
    fun propose(ratePerKm: Double, minimumFare: Double, returnTripPercent: Double, reason: String) {
        val type = _state.value.driverVehicleType
        _state.update { it.copy(voting = true, error = null) }
        viewModelScope.launch { load(repository.createProposal(type, ratePerKm, minimumFare, returnTripPercent, reason).exceptionOrNull()?.message) }
    }

    private suspend fun load(error: String?) {
        _state.value = try {
            val uid = repository.auth.currentUser?.uid ?: error("Not signed in.")
            // The driver's type is read as CreateProposalLambda reads it: vehicle.type, else vehicleType.
            val driver = repository.driversRef.document(uid).get().await()
            val typeName = driver.getString("vehicle.type") ?: driver.getString("vehicleType")
            val type = VehicleType.entries.firstOrNull { it.name == typeName } ?: VehicleType.PRIVATE_CAR
            val rate = repository.getRate(type)
            val id = proposalId ?: rate.activeProposalId
            // A resolved proposal has moved to the history.
            val snap = id?.let {
                repository.proposalsRef.document(it).get().await().takeIf { s -> s.exists() }
                    ?: repository.historyRef.document(it).get().await().takeIf { s -> s.exists() }
            }
            val proposal = snap?.let { FirestorePricingRepository.proposalFromSnapshot(it) }
            ProposalVotingUiState(proposal, type, proposal?.votes?.get(uid), loading = false, voting = false, error = error, rate = rate)
        } catch (e: Exception) {
            _state.value.copy(loading = false, voting = false, error = e.message)
        }
    }
}
