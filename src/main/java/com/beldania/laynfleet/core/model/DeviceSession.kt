package com.beldania.laynfleet.core.model

enum class Platform {
    ANDROID,
    WEB,
}

/** Push service a device registered with; NONE when neither is available. */
enum class PushType {
    FCM,
    HMS,
    NONE,
}

/** One signed-in device of a user, stored under the user's sessions collection. */
data class DeviceSession(
    val deviceId: String = "",
    val platform: Platform = Platform.ANDROID,
    val deviceModel: String = "",
    val osVersion: String = "",
    val appVersion: String = "",
    val pushType: PushType = PushType.NONE,
    val fcmToken: String = "",
    val active: Boolean = false,
    val signedInAt: Long = 0L,
    val lastHeartbeat: Long = 0L,
    val isCurrentDevice: Boolean = false,
    val preferred: Boolean = false,
) {
    /** Same as [isCurrentDevice]. */
    val isCurrent: Boolean get() = isCurrentDevice
}
