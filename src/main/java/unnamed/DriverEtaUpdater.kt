/*
 * Computes the driver's ETA and distance to a target and writes them into uiState. It uses a
 * fetched route when it can and the caller's fallback values when it can't.
 */
package unnamed

import com.beldania.laynfleet.core.model.DriverLocation
import com.beldania.laynfleet.core.model.LocationPoint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun DriverTrackingViewModel.updateEta(
    currentLocation: DriverLocation,
    target: LocationPoint,
    fallbackEta: Int,
    fallbackDistance: Double
) {
    // CancellationException is rethrown so that coroutine cancellation still reaches the caller.
    // Any other failure, or a null routeService, yields a null route.
    val route = runCatching {
        routeService?.getRoute(currentLocation.lat, currentLocation.lng, target.lat, target.lng)
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()

    if (route == null || route.distanceMeters <= 0) {
        uiState.update { it.copy(etaMinutes = fallbackEta, etaDistanceKm = fallbackDistance) }
        return
    }

    val distance = route.distanceMeters / 1000.0
    // In the fallback branch, 12.4 km gives 12.4 / 30 * 60 = 24.8, which rounds to 25 minutes.
    // Both branches give at least 1 minute.
    val durationMinutes = if (route.durationSeconds > 0) {
        (((route.durationSeconds + 30) / 60).toInt()).coerceAtLeast(1)
    } else {
        // Without a route duration, estimate at 30 km/h.
        kotlin.math.max(1, Math.round(distance / 30.0 * 60).toInt())
    }

    uiState.update { it.copy(etaMinutes = durationMinutes, etaDistanceKm = distance) }
}
