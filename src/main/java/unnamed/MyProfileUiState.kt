/*
 * Holds one immutable snapshot of the profile screen: progress and dirty flags, personal details
 * and upload URLs, messages, rating and trip counts, vehicle fields and fare settings, with
 * defaults describing an empty form.
 */
package unnamed

import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.VehicleType

data class MyProfileUiState(
    val loading: Boolean = false,
    val saving: Boolean = false,
    val dirty: Boolean = false,

    val email: String = "",
    val fullName: String = "",
    val phone: String = "",
    val photoUrl: String? = null,
    val licenceUrl: String? = null,
    val uploadingPhoto: Boolean = false,
    val uploadingLicence: Boolean = false,

    val errorMessage: UiMessage? = null,
    val successMessage: Boolean = false,

    val ratingAvg: Double = 0.0,
    val ratingCount: Int = 0,
    val tripsCount: Int = 0,

    val make: String = "",
    val model: String = "",
    val colour: String = "",
    val plate: String = "",
    val seats: String = "",
    val type: VehicleType = VehicleType.PRIVATE_CAR,
    val approvalStatus: ApprovalStatus = ApprovalStatus.NONE,

    val ratePerKm: Double = 0.0,
    val minimumFare: Double = 0.0,
    val hasActiveProposal: Boolean = false,
) {
    /**
     * Submission needs unsaved changes, passing name, phone and seat checks, and a non-blank make
     * and plate; the checks run again on every read of this property.
     */
    val isSubmittable: Boolean get() = dirty &&
            fullName.isValidName() &&
            phone.isValidPhone() &&
            seats.isValidSeats() &&
            !make.isBlank() &&
            !plate.isBlank()
}
