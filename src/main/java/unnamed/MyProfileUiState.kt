package unnamed

import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.VehicleType

data class MyProfileUiState(
    val loading: Boolean,
    val saving: Boolean,
    val dirty: Boolean,

    val email: String,
    val fullName: String,
    val phone: String,
    val photoUrl: String?,
    val licenceUrl: String?,
    val uploadingPhoto: Boolean,
    val uploadingLicence: Boolean,

    val errorMessage: UiMessage?,
    val successMessage: Boolean,

    val ratingAvg: Double,
    val ratingCount: Int,
    val tripsCount: Int,

    val make: String,
    val model: String,
    val colour: String,
    val plate: String,
    val seats: String,
    val type: VehicleType,
    val approvalStatus: ApprovalStatus,

    val ratePerKm: Double,
    val minimumFare: Double,
    val hasActiveProposal: Boolean,
) {
    /**
     * True only after an edit, with a valid name, phone and seat count and a non-blank make and
     * plate. Model, colour and type are not checked.
     */
    val isSubmittable: Boolean get() = dirty &&
            fullName.isValidName() &&
            phone.isValidPhone() &&
            seats.isValidSeats() &&
            !make.isBlankText() &&
            !plate.isBlankText()
}
