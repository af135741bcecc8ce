package com.beldania.laynfleet.core.model

/** A bare coordinate pair. */
data class GeoPoint(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
)

/** An address with its coordinates; 0.0 coordinates mean unknown. */
data class LocationPoint(
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
)

/** A driver's position fix, as kept under `driverLocations/{uid}`. */
data class DriverLocation(
    val uid: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val online: Boolean = false,
    val updatedAt: Long = 0L,
)
