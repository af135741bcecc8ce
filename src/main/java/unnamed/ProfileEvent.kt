package unnamed

import com.beldania.laynfleet.core.model.VehicleType

/** What the profile screen sends to [RideBookingViewModel.handleEvent]. */
sealed interface ProfileEvent {
    data class EmailChanged(val value: String) : ProfileEvent
    data class NameChanged(val value: String) : ProfileEvent
    data class PhoneChanged(val value: String) : ProfileEvent
    data class MakeChanged(val value: String) : ProfileEvent
    data class ModelChanged(val value: String) : ProfileEvent
    data class ColourChanged(val value: String) : ProfileEvent
    data class PlateChanged(val value: String) : ProfileEvent
    data class SeatsChanged(val value: String) : ProfileEvent
    data class VehicleTypeChanged(val value: VehicleType) : ProfileEvent
    class PhotoPicked(val bytes: ByteArray) : ProfileEvent
    class LicencePicked(val bytes: ByteArray) : ProfileEvent
    data object Submit : ProfileEvent
    data object DismissError : ProfileEvent
    data object DismissSuccess : ProfileEvent
    data object NegotiationSubmit : ProfileEvent
    data object Cancel : ProfileEvent
    data object OpenNegotiation : ProfileEvent
    data object AcceptFare : ProfileEvent
}
