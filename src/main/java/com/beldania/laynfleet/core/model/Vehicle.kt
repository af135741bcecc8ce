package com.beldania.laynfleet.core.model

enum class VehicleType {
    PRIVATE_CAR,
    MINI_BUS,
    BAKKIE,
    MOTORBIKE,
    TUK_TUK,
}

/** A driver's vehicle, stored as the `vehicle` map of the driver document. */
data class Vehicle(
    val make: String = "",
    val model: String = "",
    val colour: String = "",
    val plate: String = "",
    val seats: Int = 0,
    val type: VehicleType = VehicleType.PRIVATE_CAR,
) {
    /** Same as [make]. */
    val brand: String get() = make

    /** Same as [colour]. */
    val vehicleColor: String get() = colour

    /** Same as [plate]. */
    val plateNumber: String get() = plate

    /** Same as [type]. */
    val vehicleType: VehicleType get() = type

    /** Plain map of every field, with the type as its enum name. */
    fun toMap(): Map<String, Any> = mapOf(
        "make" to make,
        "model" to model,
        "colour" to colour,
        "plate" to plate,
        "seats" to seats,
        "type" to type.name,
    )

    /** The map written under a driver document's `vehicle` field; same layout as [toMap]. */
    fun toFirestoreMap(): Map<String, Any> = toMap()
}
