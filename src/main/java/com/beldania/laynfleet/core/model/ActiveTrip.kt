package com.beldania.laynfleet.core.model

/** The driver's current trip, with rider details filled in once they are fetched. */
data class ActiveTrip(
    val id: String = "",
    val riderId: String = "",
    val riderName: String = "",
    val riderPhone: String = "",
    val riderProfileImage: String = "",
    val phase: BookingStatus = BookingStatus.EN_ROUTE,
    val pickupAddress: String = "",
    val dropoffAddress: String = "",
    val pickupPoint: LocationPoint = LocationPoint(),
    val dropoffPoint: LocationPoint = LocationPoint(),
    val distanceKm: Double = 0.0,
    val quotedPrice: Double? = null,
    val upfrontPrice: Double? = null,
    val scheduledTime: Long? = null,
    val formattedTime: String? = null,
    val isReturnTrip: Boolean = false,
    val returnWaitMinutes: Int? = null,
    val arrivedAtDestinationAt: Long? = null,
    val activeStartedAt: Long? = null,
) {
    /** Same as [id]. */
    val bookingId: String get() = id

    /** Same as [phase]. */
    val status: BookingStatus get() = phase

    /** Same as [pickupPoint]. */
    val pickupLocation: LocationPoint get() = pickupPoint

    /** Same as [dropoffPoint]. */
    val dropoffLocation: LocationPoint get() = dropoffPoint
}
