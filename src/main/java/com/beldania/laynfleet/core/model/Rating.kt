package com.beldania.laynfleet.core.model

/** Who rates whom on a trip. */
enum class RatingDirection {
    RIDER_TO_DRIVER,
    DRIVER_TO_RIDER,
}

/** A rating left after a trip; a blank [id] or a [createdAt] of 0 is filled in on submit. */
data class Rating(
    val id: String = "",
    val tripId: String = "",
    val byUid: String = "",
    val targetUid: String = "",
    val direction: RatingDirection = RatingDirection.DRIVER_TO_RIDER,
    val stars: Int = 0,
    val review: String = "",
    val likes: Int = 0,
    val createdAt: Long = 0L,
)
