package unnamed

import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.VehicleType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The profile loads and the pricing collector starts as soon as the view model is built, so
 * callers never trigger either.
 */
class RideBookingViewModel(

    private val repository: FirestoreDriverProfileRepository,
    private val navigator: StorageRepository,

    private val sessionKey: String,
    pricingRepository: PricingRepository,

    ) : BaseViewModel() {

    private var isSubmitting = false

    private val _state = MutableStateFlow(ProfileUiState(loading = true))
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    // Baseline values captured when the profile is loaded. The state is dirty
    // whenever an edited field differs from these.
    private var draftEmail    = ""
    private var draftName     = ""
    private var draftPhone    = ""
    private var draftMake     = ""
    private var draftModel    = ""
    private var draftColor    = ""
    private var draftPlate    = ""
    private var selectedVehicleType = VehicleType.PRIVATE_CAR   // baseline vehicle type
    private var rates: Map<VehicleType, PricingRate> = emptyMap()  // live rates; DEFAULT_RATES is the per-type fallback

    init {
        load()
        observePricing(pricingRepository)
    }

    /**
     * Collects the rates from [repo] and re-applies them to the state.
     */
    private fun observePricing(repo: PricingRepository) {
        // Runs for as long as viewModelScope does. Each emission replaces the whole rate map and
        // re-applies pricing for selectedVehicleType.
        viewModelScope.launch {
            repo.observeRates().collect { map ->
                rates = map
                _state.update { s -> applyPricing(s, selectedVehicleType) }
            }
        }
    }

    // Falls back per type to [PricingRepository.DEFAULT_RATES] when no live rate is known.
    private fun applyPricing(s: ProfileUiState, type: VehicleType): ProfileUiState {
        // Looks up the live rate, then the default for that type. If neither exists, the state is
        // returned unchanged, so the previous fare fields stay.
        val rate = rates[type] ?: PricingRepository.DEFAULT_RATES[type] ?: return s
        return s.copy(
            minimumFare       = rate.minimumFare,
            ratePerKm         = rate.ratePerKm,
            hasActiveProposal = !rate.activeProposalId.isNullOrBlank(),
        )
    }

    private fun load() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, errorMessage = null) }
            // A failed load becomes null through getOrNull and sets no errorMessage. The profile
            // then shows empty text, a 5.0 rating, zero counts, PRIVATE_CAR and
            // ApprovalStatus.NONE.
            val uid = sessionKey
            val user = repository.loadUser(uid).getOrNull()
            val vehicle = repository.loadVehicle(uid).getOrNull()

            val ui = ProfileUiState(
                loading = false,
                email     = user?.email     ?: "",
                fullName  = user?.fullName  ?: "",
                phone     = user?.phone     ?: "",
                photoUrl  = user?.photoUrl  ?: "",
                ratingAvg = user?.ratingAvg ?: 5.0,
                ratingCount = user?.ratingCount ?: 0,
                tripsCount  = user?.tripsCount  ?: 0,
                licenceUrl  = user?.driverLicenseUrl ?: "",
                make      = vehicle?.make      ?: "",
                model     = vehicle?.model     ?: "",
                colour    = vehicle?.colour    ?: "",
                plate     = vehicle?.licensePlate ?: "",
                type      = vehicle?.type      ?: VehicleType.PRIVATE_CAR,
                approvalStatus = vehicle?.approvalStatus ?: ApprovalStatus.NONE,
            )
            // The baseline is set before the state is published, so the first isDirty call
            // compares against the loaded values.
            draftEmail = ui.email
            draftName  = ui.fullName
            draftPhone = ui.phone
            draftMake  = ui.make
            draftModel = ui.model
            draftColor = ui.colour
            draftPlate = ui.plate
            selectedVehicleType = ui.type   // initialise so first applyPricing uses the right type

            // This replaces the whole state, so any edit made while loading was in progress is
            // discarded.
            _state.value = applyPricing(ui, ui.type)
        }
    }

    /**
     * Dirty goes false again when every field is edited back to its loaded value. The pricing
     * fields play no part in it.
     */
    private fun isDirty(s: ProfileUiState): Boolean =
        s.email    != draftEmail    ||
                s.fullName != draftName     ||
                s.phone    != draftPhone    ||
                s.make     != draftMake     ||
                s.model    != draftModel    ||
                s.colour   != draftColor    ||
                s.plate    != draftPlate    ||
                s.type     != selectedVehicleType

    fun handleEvent(event: ProfileEvent) {
        when (event) {
            // Edit events: normalise the value and recompute the dirty flag
            is ProfileEvent.EmailChanged  -> _state.update { s ->
                val v = s.copy(email = event.value.capFirst())
                // The flag is computed on the copy that already holds the new value, inside
                // update, so it reflects the latest state.
                v.copy(dirty = isDirty(v))
            }
            is ProfileEvent.NameChanged   -> _state.update { s ->
                val v = s.copy(fullName = event.value.formatName())
                v.copy(dirty = isDirty(v))
            }
            is ProfileEvent.PhoneChanged  -> _state.update { s ->
                val v = s.copy(phone = limitLength(64, event.value))
                v.copy(dirty = isDirty(v))
            }
            is ProfileEvent.MakeChanged   -> _state.update { s ->
                val v = s.copy(make = limitLength(64, event.value))
                v.copy(dirty = isDirty(v))
            }
            is ProfileEvent.ModelChanged  -> _state.update { s ->
                val v = s.copy(model = limitLength(64, event.value))
                v.copy(dirty = isDirty(v))
            }
            is ProfileEvent.ColourChanged -> _state.update { s ->
                val v = s.copy(colour = event.value.formatColour())
                v.copy(dirty = isDirty(v))
            }
            is ProfileEvent.PlateChanged  -> _state.update { s ->
                val v = s.copy(plate = event.value.formatPlate())
                v.copy(dirty = isDirty(v))
            }
            // Selecting a vehicle type also re-applies the rate for that type.
            is ProfileEvent.VehicleTypeChanged -> _state.update { s ->
                var v = s.copy(type = event.value)
                // The rate follows the chosen type, but only the type itself counts towards the
                // dirty flag.
                v = applyPricing(v, event.value)
                v.copy(dirty = isDirty(v))
            }

            // Async events
            is ProfileEvent.PhotoPicked    -> if (!_state.value.uploadingPhoto)
                viewModelScope.launch { uploadProfilePhoto(event.bytes) }
            is ProfileEvent.LicencePicked  -> if (!_state.value.uploadingLicence)
                viewModelScope.launch { uploadDriverLicence(event.bytes) }
            ProfileEvent.Submit            -> {
                // The snapshot taken here is what gets submitted. Edits made afterwards are not
                // included.
                val snap = _state.value
                if (!snap.saving && snap.isSubmittable()) viewModelScope.launch { submitChanges(snap) }
            }

            // Dismiss events
            ProfileEvent.DismissError -> _state.update { it.copy(errorMessage = null) }
            ProfileEvent.DismissSuccess -> _state.update { it.copy(showSuccess = false) }

            // Events without an effect here
            ProfileEvent.NegotiationSubmit,
            ProfileEvent.Cancel,
            ProfileEvent.OpenNegotiation,
            ProfileEvent.AcceptFare                 -> { }
        }
    }
}
