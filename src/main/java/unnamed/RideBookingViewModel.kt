/*
 * Keeps the driver profile screen's state as a StateFlow. On creation it loads the user record and
 * starts collecting pricing rates, then maps each ProfileEvent to a state update or an async job.
 * Edited text fields are normalised and compared with baseline copies of the last loaded or saved
 * values to set the dirty flag. The rate map and the baseline fields are shared between the
 * pricing collector, load, submitChanges and handleEvent, and applyPricing is reapplied whenever
 * the type or the rates change. Submit and the upload events are guarded by the saving and
 * uploading flags in the current state.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.Vehicle
import com.beldania.laynfleet.core.model.VehicleType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * pricingRepository is only passed to observePricing in init and is not kept as a field.
 */
class RideBookingViewModel(

    internal val repository: FirestoreDriverProfileRepository,
    internal val storage: StorageRepository,

    internal val uid: String,
    pricingRepository: PricingRepository,

    ) : ViewModel() {

    private var isSubmitting = false

    /**
     * Starts in the loading state so the screen shows progress until load replaces the whole
     * value.
     */
    internal val _state = MutableStateFlow(MyProfileUiState(loading = true))
    val state: StateFlow<MyProfileUiState> = _state.asStateFlow()

    // Baseline values captured when the profile is loaded. The state is dirty
    // whenever an edited field differs from these.
    private var baselineEmail    = ""
    private var baselineName     = ""
    private var baselinePhone    = ""
    private var baselineMake     = ""
    private var baselineModel    = ""
    private var baselineColor    = ""
    private var baselinePlate    = ""
    private var baselineSeats    = ""
    private var baselineType = VehicleType.PRIVATE_CAR
    private var rates: Map<VehicleType, PricingRate> = emptyMap()  // live rates; DEFAULT_RATES is the per-type fallback

    /**
     * load and observePricing each launch their own job, so their results can arrive in either
     * order; both paths go through applyPricing with the current rates, which keeps the fare
     * figures consistent either way.
     */
    init {
        load()
        observePricing(pricingRepository)
    }

    /**
     * Collects the rates from [repo] and re-applies them to the state.
     */
    private fun observePricing(repo: PricingRepository) {
        // Runs for as long as viewModelScope does. Each emission replaces the whole rate map and
        // re-applies pricing for the chosen type.
        viewModelScope.launch {
            repo.observeRates().collect { map ->
                rates = map
                _state.update { s -> applyPricing(s, s.type) }
            }
        }
    }

    // Falls back per type to [PricingRepository.DEFAULT_RATES] when no live rate is known.
    private fun applyPricing(s: MyProfileUiState, type: VehicleType): MyProfileUiState {
        // If neither the live map nor DEFAULT_RATES has the type, s is returned unchanged, so the
        // previous fare figures stay in place.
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
            // A failed load sets errorMessage; the profile then shows empty text, a 5.0 rating,
            // zero counts, PRIVATE_CAR and ApprovalStatus.NONE.
            val loaded = repository.loadUser(uid)
            // getOrNull yields null on failure, so every field below takes its fallback.
            val user = loaded.getOrNull()
            val vehicle = user?.vehicle

            // A seat count of zero or less shows as an empty field rather than "0".
            val ui = MyProfileUiState(
                loading = false,
                email     = user?.email     ?: "",
                fullName  = user?.fullName  ?: "",
                phone     = user?.phone     ?: "",
                photoUrl  = user?.photoUrl  ?: "",
                ratingAvg = user?.ratingAvg ?: 5.0,
                ratingCount = user?.ratingCount ?: 0,
                tripsCount  = user?.tripsCount  ?: 0,
                licenceUrl  = user?.licenceUrl ?: "",
                make      = vehicle?.make      ?: "",
                model     = vehicle?.model     ?: "",
                colour    = vehicle?.colour    ?: "",
                plate     = vehicle?.plate ?: "",
                seats     = vehicle?.seats?.takeIf { it > 0 }?.toString() ?: "",
                type      = vehicle?.type      ?: VehicleType.PRIVATE_CAR,
                approvalStatus = user?.approvalStatus ?: ApprovalStatus.NONE,
                errorMessage = if (loaded.isFailure) ComposeHelpers.errorKindOf(loaded) else null,
            )
            // Email gets its baseline only here, because setBaseline leaves it out.
            baselineEmail = ui.email
            setBaseline(ui)

            // Assigned rather than updated, so any edits made while loading are replaced.
            _state.value = applyPricing(ui, ui.type)
        }
    }

    /** The saved fields of [s] become what the dirty flag compares against (email is not saved). */
    private fun setBaseline(s: MyProfileUiState) {
        baselineName  = s.fullName
        baselinePhone = s.phone
        baselineMake  = s.make
        baselineModel = s.model
        baselineColor = s.colour
        baselinePlate = s.plate
        baselineSeats = s.seats
        baselineType = s.type
    }

    /**
     * True as soon as any one of the nine compared fields differs from its baseline; type is
     * compared by enum equality.
     */
    private fun isDirty(s: MyProfileUiState): Boolean =
        s.email    != baselineEmail    ||
                s.fullName != baselineName     ||
                s.phone    != baselinePhone    ||
                s.make     != baselineMake     ||
                s.model    != baselineModel    ||
                s.colour   != baselineColor    ||
                s.plate    != baselinePlate    ||
                s.seats    != baselineSeats    ||
                s.type     != baselineType

    /**
     * Saves [s]: a driver with no vehicle yet registers it (approval PENDING), others save the
     * edit. On success the saved values become the baseline.
     */
    private suspend fun submitChanges(s: MyProfileUiState) {
        _state.update { it.copy(saving = true, errorMessage = null) }
        // seats is parsed with toInt, which throws for text that is not a whole number.
        val vehicle = Vehicle(s.make, s.model, s.colour, s.plate, s.seats.toInt(), s.type)
        // registering is reused after the save to decide whether approval becomes PENDING.
        val registering = s.approvalStatus == ApprovalStatus.NONE
        val result = if (registering) {
            // Only the registering call goes through CoroutineRunner.safeCall; the other branch
            // calls submitChanges directly and gets a Result back from it.
            CoroutineRunner.safeCall("FirestoreDriverProfileRepository") {
                repository.submitChanges2(uid, s.fullName, s.phone, vehicle)
            }
        } else {
            repository.submitChanges(uid, s.fullName, s.phone, vehicle)
        }
        // On failure the baseline is left as it was, so the edited fields stay dirty.
        if (result.isFailure) {
            _state.update { it.copy(saving = false, errorMessage = ComposeHelpers.errorKindOf(result)) }
            return
        }
        setBaseline(s)
        _state.update {
            val approval = if (registering) ApprovalStatus.PENDING else it.approvalStatus
            // dirty is recomputed against it, the current state, not s: a field edited while the
            // save ran still differs from the new baseline and keeps dirty true, and so does a
            // changed email, whose baseline setBaseline does not move.
            it.copy(saving = false, successMessage = true, approvalStatus = approval, dirty = isDirty(it))
        }
    }

    fun handleEvent(event: ProfileEvent) {
        when (event) {
            // Edit events: normalise the value and recompute the dirty flag
            is ProfileEvent.EmailChanged  -> _state.update { s ->
                val v = s.copy(email = event.value.capFirst())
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
            is ProfileEvent.SeatsChanged  -> _state.update { s ->
                val v = s.copy(seats = limitLength(2, event.value))
                v.copy(dirty = isDirty(v))
            }
            // Selecting a vehicle type also re-applies the rate for that type.
            is ProfileEvent.VehicleTypeChanged -> _state.update { s ->
                var v = s.copy(type = event.value)
                // applyPricing gets the new type so minimumFare and ratePerKm follow the
                // selection.
                v = applyPricing(v, event.value)
                v.copy(dirty = isDirty(v))
            }

            // Async events
            is ProfileEvent.PhotoPicked    -> if (!_state.value.uploadingPhoto)
                // The uploading flag is read before launching, so a pick made while an upload runs
                // is dropped; UploadLambda gets kind 1 for a photo and 0 for a licence.
                viewModelScope.launch { UploadLambda(1, this@RideBookingViewModel, event.bytes).invoke() }
            is ProfileEvent.LicencePicked  -> if (!_state.value.uploadingLicence)
                viewModelScope.launch { UploadLambda(0, this@RideBookingViewModel, event.bytes).invoke() }
            ProfileEvent.Submit            -> {
                val snap = _state.value
                // The snapshot taken here is both checked and saved, so edits made after this
                // point are not part of this save.
                if (!snap.saving && snap.isSubmittable) viewModelScope.launch { submitChanges(snap) }
            }

            // Dismiss events
            ProfileEvent.DismissError -> _state.update { it.copy(errorMessage = null) }
            ProfileEvent.DismissSuccess -> _state.update { it.copy(successMessage = false) }

            // Events without an effect here
            ProfileEvent.NegotiationSubmit,
            ProfileEvent.Cancel,
            ProfileEvent.OpenNegotiation,
            ProfileEvent.AcceptFare                 -> { }
        }
    }
}
