package com.beldania.laynfleet.core.model

/** Admin approval of a driver; NONE when no vehicle has been registered. */
enum class ApprovalStatus {
    NONE,
    PENDING,
    APPROVED,
}

/** Approval and online flag from the driver document. */
data class DriverStatus(
    val approval: ApprovalStatus = ApprovalStatus.PENDING,
    val online: Boolean = false,
)

/** The signed-in driver's own profile, built from the user and driver documents. */
data class DriverSelfProfile(
    val driverId: String = "",
    val fullName: String = "",
    val phone: String = "",
    val email: String = "",
    val photoUrl: String = "",
    val licenceUrl: String = "",
    val ratingAvg: Double = 0.0,
    val ratingCount: Int = 0,
    val tripsCount: Int = 0,
    val vehicle: Vehicle = Vehicle(),
    val approvalStatus: ApprovalStatus = ApprovalStatus.PENDING,
)
