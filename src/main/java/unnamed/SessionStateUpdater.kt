/*
 * Maps user, device-session and config changes onto the sessionState held in _state. Each handler
 * either replaces sessionState or leaves it unchanged.
 */
package unnamed

import com.beldania.laynfleet.core.model.AccountStatus
import com.beldania.laynfleet.core.model.AppConfig
import com.beldania.laynfleet.core.model.DeviceSession
import com.beldania.laynfleet.core.model.Platform
import com.beldania.laynfleet.core.model.User
import kotlinx.coroutines.flow.update

internal suspend fun SessionManager.onUserChanged(input: User?) {
    // Only a suspended account changes the state. A null user or any other status leaves it as it
    // is.
    if (input != null && input.status == AccountStatus.SUSPENDED) {
        _state.update { it.copy(sessionState = SessionState.Suspended) }
    }
}

/**
 * Emits Idle when sessions exist but none of them belongs to this device.
 */
internal suspend fun SessionManager.onSessionsChanged(input: List<DeviceSession>) {
    val hasThisDevice = input.any { it.isCurrent }
    // An empty list never triggers Idle.
    if (input.isNotEmpty() && !hasThisDevice) {
        _state.update { it.copy(sessionState = SessionState.Idle) }
    }
}

internal suspend fun SessionManager.onConfigChanged(input: AppConfig) {
    // Maintenance mode takes priority over the upgrade check.
    if (input.maintenanceMode) {
        // The return keeps the upgrade check from replacing the Maintenance state.
        _state.update { it.copy(sessionState = SessionState.Maintenance(input.maintenanceMessage)) }
        return
    }
    // WEB gets storeUrlWeb and every other platform gets storeUrlPlay.
    if (input.requiresUpgrade(appContext.version, appContext.platform)) {
        val storeUrl =
            when (appContext.platform) {
                Platform.WEB -> input.storeUrlWeb
                else -> input.storeUrlPlay
            }
        _state.update { it.copy(sessionState = SessionState.UpgradeRequired(storeUrl = storeUrl)) }
    }
}
