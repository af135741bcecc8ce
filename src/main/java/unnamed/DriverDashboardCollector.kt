/*
 * Feeds values from several flows into DriverTrackingViewModel, with kind picking the handler: 0
 * takes a DriverStatus, 1 a Location, 2 an ActiveTrip, and any other kind a list of offers. Every
 * handler replaces uiState through a compare-and-set retry loop, so a concurrent writer cannot
 * lose a field. The status and trip handlers also set the shared wantsOnline flag and call
 * startTracking or resume DriverLocationService, so that presence follows what the driver asked
 * for.
 */
package unnamed

import android.location.Location
import android.util.Log
import com.beldania.laynfleet.core.model.ActiveTrip
import com.beldania.laynfleet.core.model.DriverLocation
import com.beldania.laynfleet.core.model.DriverStatus
import com.beldania.laynfleet.core.platform.DriverLocationService
import kotlinx.coroutines.flow.FlowCollector

class DriverDashboardCollector(@JvmField val viewModel: DriverTrackingViewModel, @JvmField val kind: Int) : FlowCollector<Any?> {
    suspend fun handleStatus(status: DriverStatus) {
        val uiState = viewModel.uiState
        // Only an offline status with no trip can start recovery, and only when wantsOnline is
        // set; an online status, or any trip present, takes the else branch and sets wantsOnline.
        if (!status.online && uiState.value.activeTrip == null) {
            if (viewModel.wantsOnline) {
                Log.d("applogs - DriverDashboardViewModel", "\u26a0\ufe0f [PRESENCE RECOVERY] Driver should be online (wantsOnline=true), but status is offline. Triggering auto-recovery loop.")
                viewModel.startTracking()
            }
        } else {
            viewModel.wantsOnline = true
            if (!DriverLocationService.isRunning) {
                Log.d("applogs - DriverDashboardViewModel", "\ud83d\ude80 [SERVICE RESUME] Online status active (or active trip present) but DriverLocationService not running. Resuming service & broadcasting.")
                // A failed resume clears wantsOnline, so a later offline status with no trip does
                // not start the recovery call in the first branch.
                viewModel.repository.resumeService(viewModel.driverId).onFailure {
                    viewModel.wantsOnline = false
                }
            }
        }

        // Retries until the state is replaced without a concurrent change.
        while (true) {
            val current = uiState.value
            if (uiState.compareAndSet(
                    current,
                    current.copy(
                        isLoading = false,
                        localApprovalStatus = status.approval,
                        isOnline = status.online
                    )
                )
            ) break
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> handleStatus(value as DriverStatus)
            1 -> {
                // A null location is still written and clears currentLocation instead of keeping
                // the last fix.
                val location = value as Location?
                val uiState = viewModel.uiState
                val locationModel = if (location != null) {
                    DriverLocation(viewModel.driverId, location.latitude, location.longitude, true, location.time)
                } else {
                    null
                }
                while (true) {
                    val current = uiState.value
                    if (uiState.compareAndSet(current, current.copy(currentLocation = locationModel))) break
                }
                // activeTrip is read after the write, so the route is recomputed with the location
                // just stored.
                viewModel.updateRoute(locationModel, uiState.value.activeTrip)
            }

            2 -> {
                val newActiveTrip = value as ActiveTrip?
                val uiState = viewModel.uiState
                // Same retry pattern as above: the copy is rebuilt from a fresh value until
                // compareAndSet succeeds.
                do {
                    val current = uiState.value
                    val updated = current.copy(activeTrip = newActiveTrip)
                } while (!uiState.compareAndSet(current, updated))
                if (newActiveTrip != null) {
                    viewModel.wantsOnline = true
                    // If the driver is already online with the service running, only the route is
                    // refreshed and the method returns early; otherwise tracking is started first
                    // and the route is refreshed below.
                    if (uiState.value.isOnline && DriverLocationService.isRunning) {
                        viewModel.updateRoute(uiState.value.currentLocation, newActiveTrip)
                        return
                    }
                    Log.d("applogs - DriverDashboardViewModel", "\ud83d\ude80 [ACTIVE TRIP AUTO-ONLINE] Active trip detected (${newActiveTrip.bookingId}). Enforcing online presence.")
                    viewModel.startTracking()
                }
                // This also runs for a null trip, so clearing the trip still updates the route
                // with no trip.
                viewModel.updateRoute(uiState.value.currentLocation, newActiveTrip)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val offers = value as List<Nothing>
                val uiState = viewModel.uiState
                while (true) {
                    val current = uiState.value
                    if (uiState.compareAndSet(current, current.copy(activeOffers = offers))) break
                }
            }
        }
    }
}
