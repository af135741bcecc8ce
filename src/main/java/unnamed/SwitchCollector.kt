/*
 * Routes each value from a flow to one of seven handlers, chosen by the caseId fixed at
 * construction. Each case casts target to the type it expects, so a mismatched target and caseId
 * fails with ClassCastException on the first emit. The handlers start stylus handwriting, refresh
 * a session, publish the device-session list, compute a profile-incomplete flag, drive the
 * incoming-request countdown, update the active booking, or set a float on a view. Case 4 owns the
 * countdown job and relaunches vm.timer whenever the request id changes.
 */
package unnamed

import android.os.Build
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.beldania.laynfleet.core.model.Booking
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.DeviceSession
import com.beldania.laynfleet.core.model.DriverSelfProfile
import com.beldania.laynfleet.core.model.IncomingRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SwitchCollector(
    private val target: Any,
    private val caseId: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (caseId) {
            0 -> {
                val host = target as InputMethodHost
                // On API levels below 34 the emission is ignored.
                if (Build.VERSION.SDK_INT >= 34) {
                    host.inputMethodManager().startStylusHandwriting(host.view)
                }
            }
            1 -> {
                val vm = target as SessionViewModel
                // The emitted value is unused here, and a signed-out state skips the refresh.
                if (vm.holder.current !is SessionState.SignedOut) vm.refresh(forcePush = true)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val sessions = value as List<DeviceSession>
                // This is true only for a non-empty list with no session marked current, so an
                // empty list never sets it. Because it is ORed with the previous state, the flag
                // stays true once set.
                val someoneElse = sessions.isNotEmpty() && sessions.none { it.isCurrent }
                (target as DeviceSessionsViewModel).state.update { DeviceSessionsState(sessions = sessions, isLoading = false, hasSignedOutElsewhere = it.hasSignedOutElsewhere || someoneElse) }
            }
            3 -> {
                // The flag is true only for a non-null profile missing something required, for
                // example a blank plate or 0 seats. A null profile gives false.
                val profile = value as DriverSelfProfile?
                (target as DriverProfileViewModel).state.value = profile != null && (profile.photoUrl.isBlank() || profile.licenceUrl.isBlank() || !isNotBlankName(profile.fullName) || !isValidPhone(profile.phone) || profile.vehicle.make.isBlank() || profile.vehicle.plate.isBlank() || profile.vehicle.seats < 1)
            }
            4 -> {
                val req = value as IncomingRequest?
                val vm = target as IncomingRequestViewModel
                if (req == null) {
                    Log.d("LaynFleetDispatch", "🛑 [LaynFleetDispatch] Incoming request cleared in ViewModel")
                    vm.timer?.cancel()
                    vm.state.update { IncomingRequestState() }
                } else {
                    val currentReqId = vm.state.value.request?.id
                    // A new id, including the first request after a null, replaces the whole state
                    // and restarts the countdown. A repeated id only merges its details.
                    if (req.id != currentReqId) {
                        Log.d("LaynFleetDispatch", "🚀 [LaynFleetDispatch] New incoming request in ViewModel: id=${req.id}, rider='${req.riderName}', phone='${req.riderPhone}', distance=${req.distanceKm}km, seconds=${req.windowSeconds}")
                        val isQuoted = req.status == BookingStatus.QUOTED
                        // When an expiry is set, the count comes from wall-clock time. For
                        // example, an expiry 30,500 ms ahead gives 30, and one already past gives
                        // 0. Without an expiry, windowSeconds is used.
                        val secs = if (req.offerExpiresAtMillis > 0) maxOf(0, ((req.offerExpiresAtMillis - System.currentTimeMillis()) / 1_000L).toInt()) else req.windowSeconds
                        // When windowSeconds is not positive, total is at least 1, so secs of 0
                        // gives a total of 1.
                        val total = if (req.windowSeconds > 0) req.windowSeconds else maxOf(secs, 1)
                        vm.state.update {
                            IncomingRequestState(
                                request = req,
                                remainingSeconds = secs,
                                totalSeconds = total,
                                quoted = isQuoted,
                                quotedPrice = req.quotedPrice,
                                etaMinutes = req.availabilityEtaMinutes,
                            )
                        }
                        // Cancelling first leaves at most one countdown job running for this view
                        // model.
                        vm.timer?.cancel()
                        vm.timer = vm.viewModelScope.launch { vm.runCountdown() }
                    } else {
                        Log.d("LaynFleetDispatch", "🔄 [LaynFleetDispatch] Updated incoming request details in ViewModel: id=${req.id}, rider='${req.riderName}', phone='${req.riderPhone}', rating=${req.riderRatingAvg}")
                        val isQuoted = req.status == BookingStatus.QUOTED
                        vm.state.update {
                            // Updates to the same id never switch quoted back to false, and a null
                            // price or ETA keeps the earlier value.
                            it.copy(
                                request = req,
                                remainingSeconds = if (req.offerExpiresAtMillis > 0) maxOf(0, ((req.offerExpiresAtMillis - System.currentTimeMillis()) / 1_000L).toInt()) else it.remainingSeconds,
                                quoted = isQuoted || it.quoted,
                                quotedPrice = req.quotedPrice ?: it.quotedPrice,
                                etaMinutes = req.availabilityEtaMinutes ?: it.etaMinutes,
                            )
                        }
                    }
                }
            }
            5 -> {
                val booking = value as Booking?
                (target as ActiveBookingViewModel).state.update { it.copy(booking = booking, error = null) }
            }
            else -> {
                (target as FloatViewHolder).view.setFloat(value as Float)
            }
        }
    }
}
