package com.beldania.laynfleet.core.model

enum class BookingType {
    ASAP,
    SCHEDULED,
}

enum class BookingStatus {
    PENDING,
    QUOTED,
    SCHEDULED_CONFIRMED,
    ACCEPTED,
    EN_ROUTE,
    ARRIVED,
    IN_TRIP,
    AT_DESTINATION,
    RETURN_TRIP,
    COMPLETED,
    CANCELLED,
    CANCELLED_NO_DRIVER,
    CANCELLED_EXPIRED,
    DRIVER_UNAVAILABLE,
}

/** One entry of a booking's audit timeline. */
class BookingAuditEvent

/**
 * A booking document. [upfrontPrice] is the upfront price; [quotedPrice] is the quoted price,
 * falling back to the upfront one.
 */
data class Booking(
    val id: String = "",
    val type: BookingType = BookingType.ASAP,
    val riderId: String = "",
    val pickup: LocationPoint = LocationPoint(),
    val dropoff: LocationPoint = LocationPoint(),
    val scheduledTime: Long? = null,
    val upfrontPrice: Double? = null,
    val quotedPrice: Double? = null,
    val status: BookingStatus = BookingStatus.PENDING,
    val driverId: String = "",
    val note: String = "",
    val vehicleType: VehicleType = VehicleType.PRIVATE_CAR,
)
