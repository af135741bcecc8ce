package com.beldania.laynfleet.core.model

/**
 * A booking offered to the driver. [windowSeconds] is the seconds left when the offer was built;
 * [offerExpiresAtMillis] is the expiry in epoch millis, or 0 when unknown.
 */
data class IncomingRequest(
    val id: String = "",
    val riderName: String = "",
    val riderPhotoUrl: String = "",
    val riderPhone: String = "",
    val ratingAvg: Double = 0.0,
    val ratingCount: Int = 0,
    val type: BookingType = BookingType.ASAP,
    val pickupAddress: String = "",
    val dropoffAddress: String = "",
    val pickupLocation: LocationPoint = LocationPoint(),
    val dropoffLocation: LocationPoint = LocationPoint(),
    val note: String = "",
    val distanceKm: Double = 0.0,
    val isReturnTrip: Boolean = false,
    val returnWaitMinutes: Int? = null,
    val vehicleType: VehicleType = VehicleType.PRIVATE_CAR,
    val scheduledTime: String? = null,
    val windowSeconds: Int = 0,
    val offerExpiresAtMillis: Long = 0L,
    val quotedPrice: Double? = null,
    val upfrontPrice: Double? = null,
    val availabilityEtaMinutes: Int? = null,
    val status: BookingStatus = BookingStatus.PENDING,
    val scheduledAtMillis: Long? = null,
    val scheduledBookingId: String? = null,
    val hasRating: String? = null,
    val ratingPrompted: String? = null,
    val ratingRequestId: String? = null,
) {
    /** The rider's average rating; same as [ratingAvg]. */
    val riderRatingAvg: Double get() = ratingAvg

    /** The rider's rating count; same as [ratingCount]. */
    val riderRatingCount: Int get() = ratingCount
}
