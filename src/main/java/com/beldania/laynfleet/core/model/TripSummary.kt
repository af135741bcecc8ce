package com.beldania.laynfleet.core.model

enum class UserRole {
    RIDER,
    DRIVER,
}

/** One row of the trip history, seen from the viewer's side of the trip. */
data class TripSummary(
    val bookingId: String = "",
    val otherUserUid: String = "",
    val otherUserName: String = "",
    val otherUserPhone: String = "",
    val pickupText: String = "",
    val destinationText: String = "",
    val price: Double? = null,
    val status: BookingStatus = BookingStatus.COMPLETED,
    val cancelReason: String = "",
    val updatedAt: Long = 0L,
    val vehicleType: VehicleType = VehicleType.PRIVATE_CAR,
    val isRated: Boolean = false,
)
