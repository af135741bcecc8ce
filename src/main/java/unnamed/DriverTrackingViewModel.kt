/*
 * Keeps a driver's dashboard state in one MutableStateFlow and derives the ETA and distance to the
 * active trip's next stop. init seeds the location from the last known fix and starts four
 * collectors for status, locations, active trip and scheduled bookings. Each collector is a
 * DriverDashboardCollector told apart by an index. updateRoute makes a straight-line estimate and
 * fills only fields that are still empty. It launches updateEta only when the rounded
 * origin/target key changes. dispatchAction lets one action run at a time using the
 * isActionRunning flag.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldania.laynfleet.core.model.ActiveTrip
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.DriverLocation
import com.beldania.laynfleet.core.model.GeoPoint
import com.beldania.laynfleet.core.platform.DriverLocationService
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Driver tracking ViewModel: holds the dashboard state and derives ETA and distance
 * to the current trip target.
 */
class DriverTrackingViewModel(
    @JvmField val repository: DriverRepository,
    @JvmField val driverId: String,
    @JvmField val routeService: RouteService?,
) : ViewModel() {

    @JvmField val uiState = MutableStateFlow(DriverDashboardState(true))
    /**
     * Read-only view for observers; the writes in this class go through uiState.update.
     */
    @JvmField val state: StateFlow<DriverDashboardState> = uiState.asStateFlow()
    /** The driver wants to be online: set while online or on a trip, cleared by going offline. */
    @JvmField var wantsOnline: Boolean = false
    @JvmField var trackingJob: Job? = null

    /** Key of the last requested route; a new request is launched only when it changes. */
    @JvmField var lastTargetKey: String? = null

    init {
        val initial = DriverLocationService.lastKnownLocation
        if (initial != null) {
            val loc = DriverLocation(driverId, initial.latitude, initial.longitude, true, initial.time)
            uiState.update { it.copy(currentLocation = loc) }
        }
        // Indexes 0 to 3 pick which stream each collector handles; all four run in viewModelScope
        // and stop when the ViewModel is cleared.
        viewModelScope.launch { repository.observeStatus(driverId).collect(DriverDashboardCollector(this@DriverTrackingViewModel, 0)) }
        viewModelScope.launch { DriverLocationService.locations.collect(DriverDashboardCollector(this@DriverTrackingViewModel, 1)) }
        viewModelScope.launch { repository.observeActiveTrip(driverId).collect(DriverDashboardCollector(this@DriverTrackingViewModel, 2)) }
        viewModelScope.launch { repository.observeScheduledBookings(driverId).collect(DriverDashboardCollector(this@DriverTrackingViewModel, 3)) }
    }

    /** Updates ETA and distance for the trip's current target and requests a route when the target changes. */
    fun updateRoute(loc: DriverLocation?, trip: ActiveTrip?) {
        // Falls back to the service's last known fix when no location is passed.
        val effectiveLoc = loc ?: DriverLocationService.lastKnownLocation?.let {
            DriverLocation(driverId, it.latitude, it.longitude, true, it.time)
        }

        // A latitude or longitude of exactly 0.0 is treated as having no fix, so both ETA fields
        // are cleared.
        if (trip == null || effectiveLoc == null || effectiveLoc.lat == 0.0 || effectiveLoc.lng == 0.0) {
            uiState.update { it.copy(etaMinutes = null, etaDistanceKm = null) }
            return
        }

        val isPreDelivery = trip.status in listOf(
            BookingStatus.ACCEPTED, BookingStatus.EN_ROUTE, BookingStatus.ARRIVED,
        ) || trip.status == BookingStatus.RETURN_TRIP
        val isInTrip = trip.status == BookingStatus.IN_TRIP

        // This check runs before the destination is chosen, so ARRIVED, though counted as
        // pre-delivery above, reports 0 minutes and 0.0 km.
        if (trip.status == BookingStatus.ARRIVED || trip.status == BookingStatus.AT_DESTINATION) {
            uiState.update { it.copy(etaMinutes = 0, etaDistanceKm = 0.0) }
            return
        }

        // ACCEPTED, EN_ROUTE, ARRIVED and RETURN_TRIP head to the pickup point, IN_TRIP heads to
        // the drop-off point, and any other status gets no destination.
        val destination = when {
            isPreDelivery -> trip.pickupLocation
            isInTrip -> trip.dropoffLocation
            else -> null
        }

        // A missing destination or one with a 0.0 coordinate clears the estimate instead of
        // computing it.
        if (destination == null || destination.lat == 0.0 || destination.lng == 0.0) {
            uiState.update { it.copy(etaMinutes = null, etaDistanceKm = null) }
            return
        }

        val origin = GeoPoint(effectiveLoc.lat, effectiveLoc.lng)
        val directPoint = GeoPoint(destination.lat, destination.lng)
        val distanceKm = GeoDistance.distanceMeters(origin, directPoint) / 1000.0
        // The estimate assumes 30 km/h. For example, 12.4 km gives 12.4 / 30 * 60 = 24.8, which
        // rounds to 25 minutes. A distance of 0.2 km gives 0.4, which rounds to 0 and is raised to
        // the floor of 1.
        val etaMinutes = max(1, Math.round((distanceKm / 30.0) * 60.0).toInt())

        // Keep values already known, fill in the direct estimate otherwise
        uiState.update { it.copy(etaMinutes = it.etaMinutes ?: etaMinutes, etaDistanceKm = it.etaDistanceKm ?: distanceKm) }

        // Without a route service, the straight-line figures overwrite any earlier values, not
        // only the empty ones.
        if (routeService == null) {
            uiState.update { it.copy(etaMinutes = etaMinutes, etaDistanceKm = distanceKm) }
            return
        }

        // The driver's coordinates are cut to their first six characters of text, so small moves
        // keep the same key. For example, 52.51234 becomes 52.512, and -13.40567 becomes -13.40
        // because the sign takes a character. The target's coordinates are kept in full.
        val targetKey = buildString {
            append("driver_")
            append(effectiveLoc.lat.toString().take(6))
            append("_")
            append(effectiveLoc.lng.toString().take(6))
            append("_target_")
            append(destination.lat)
            append("_")
            append(destination.lng)
        }
        // An unchanged key means no new route request, and the earlier result stands.
        if (lastTargetKey == targetKey) return
        lastTargetKey = targetKey

        // Passes both points together with the straight-line ETA and distance.
        viewModelScope.launch { updateEta(effectiveLoc, destination, etaMinutes, distanceKm) }
    }

    fun startTracking() {
        // Does nothing while an earlier goOnline job is still active; a job that has finished or
        // failed allows a new one.
        if (trackingJob?.isActive == true) return

        trackingJob = viewModelScope.launch { repository.goOnline(driverId) }
    }

    /** Runs a trip action unless one is already in progress. */
    fun dispatchAction(operation: suspend () -> Unit) {
        // While an action runs, another one is dropped, not queued.
        if (uiState.value.isActionRunning) return
        // The flag is set and the previous error cleared before launching, so a second call
        // arriving meanwhile is already dropped.
        uiState.update { it.copy(isActionRunning = true, error = null) }
        viewModelScope.launch {
            // runCatching catches any exception from the action, cancellation included, and stores
            // its message as the error; a null message leaves the error null.
            val error = runCatching { operation() }.exceptionOrNull()
            uiState.update { it.copy(isActionRunning = false, error = error?.message) }
        }
    }

}
