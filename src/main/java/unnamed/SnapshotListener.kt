package unnamed

import android.content.Context
import android.util.Log
import com.beldania.laynfleet.core.model.ActiveTrip
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.DriverStatus
import com.beldania.laynfleet.core.model.GeoPoint
import com.beldania.laynfleet.core.model.LocationPoint
import com.beldania.laynfleet.core.model.PricingProposal
import com.beldania.laynfleet.core.platform.DriverLocationService
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Snapshot listener shared by the driver console and pricing repositories.
 * [kind] selects the handler: 0 = active trip query, 1 = driver status document,
 * anything else = pricing proposal document.
 */
class SnapshotListener(
    private val producer: bd3,
    private val owner: Any,
    private val uid: String,
    private val kind: Int
) : q21<Any> {

    override fun a(value: Any?, error: d81?) {
        when (kind) {
            0 -> {
                // kind must match the owner's type: kinds 0 and 1 need
                // FirestoreDriverConsoleRepository, and any other kind needs
                // FirestorePricingRepository, or the cast throws.
                val repository = owner as FirestoreDriverConsoleRepository
                val context = repository.context as Context
                val snapshot = value as dg3?
                // Handle exceptions like network errors or expired session
                if (error != null) {
                    AppLog.error("FirestoreDriverConsoleRepository", error)
                    (producer as ad3).i(null)
                    return
                }
                if (snapshot == null || snapshot.isEmpty()) {
                    (producer as ad3).i(null) // Use null to signal no active trip
                    return
                }

                // Prefer the first trip that is not queued, else the first one
                val trip = snapshot.b().firstOrNull { it.d("isQueued") != true } ?: snapshot.b().firstOrNull()

                if (trip == null) {
                    (producer as ad3).e.i(null)
                    return
                }

                // Extract pickup/dropoff data
                val t: zr0 = trip
                val pickupMap = t.c("pickup") as? Map<*, *>
                val dropoffMap = t.c("dropoff") as? Map<*, *>

                // A missing address shows as "Pickup"; a current-location address is replaced with
                // a rider-facing label.
                var puAddr = pickupMap?.get("address") as? String ?: "Pickup"
                if (isCurrentLocationAddress(puAddr)) {
                    puAddr = "Their current location"
                }
                // Missing or non-numeric coordinates become 0.0, which also disables the distance
                // below.
                val puLat = (pickupMap?.get("lat") as? Number)?.toDouble() ?: 0.0
                val puLng = (pickupMap?.get("lng") as? Number)?.toDouble() ?: 0.0
                var doAddr = dropoffMap?.get("address") as? String ?: "Drop-off"
                if (isCurrentLocationAddress(doAddr)) {
                    doAddr = "Their current location"
                }
                val doLat = (dropoffMap?.get("lat") as? Number)?.toDouble() ?: 0.0
                val doLng = (dropoffMap?.get("lng") as? Number)?.toDouble() ?: 0.0

                val puPoint = LocationPoint(puAddr, puLat, puLng)
                val doPoint = LocationPoint(doAddr, doLat, doLng)

                // Distance in km, only when all coordinates are set
                val dist = if (puLat != 0.0 && puLng != 0.0 && doLat != 0.0 && doLng != 0.0) {
                    // Zero coordinates count as unset, so a trip with any missing coordinate
                    // reports 0 km. GeoDistance returns metres, so 2,500 m becomes 2.5 km.
                    GeoDistance.distanceMeters(GeoPoint(puLat, puLng), GeoPoint(doLat, doLng)) / 1000.0
                } else 0.0

                val quotedPrice = (t.c("quotedPrice") as? Number)?.toDouble()
                // upfrontPrice falls back to quotedPrice; both are null when neither field is a
                // number.
                val upfrontPrice = (t.c("upfrontPrice") as? Number)?.toDouble() ?: quotedPrice
                // A missing status becomes an empty string, which valueOf rejects, so missing and
                // unknown statuses both become EN_ROUTE.
                val tripStatus = try {
                    BookingStatus.valueOf(t.j("status") ?: "")
                } catch (e: Throwable) {
                    BookingStatus.EN_ROUTE
                }
                val st = (t.c("scheduledTime") as? Number)?.toLong()
                val formattedTime = formatScheduledTime(st)
                val arrivedAtDest = (t.c("arrivedAtDestinationAt") as? Number)?.toLong()
                val riderId = t.j("riderId") ?: ""

                // activeStartedAt comes from the IN_TRIP event; active phases fall back to the creation time
                val evts = (t.c("events") as? List<Map<*, *>>) ?: emptyList()
                val inTripEvent = evts.find { it["event"] as? String == "IN_TRIP" }
                val createdAt = (t.c("createdAt") as? Number)?.toLong() ?: 0L
                // The first IN_TRIP event's timestamp wins. Without one, only IN_TRIP,
                // AT_DESTINATION and RETURN_TRIP fall back to createdAt, which is 0 when missing;
                // every other phase gets null.
                val activeStartedAt = (inTripEvent?.get("timestamp") as? Number)?.toLong()
                    ?: if (listOf(BookingStatus.IN_TRIP, BookingStatus.AT_DESTINATION, BookingStatus.RETURN_TRIP)
                            .contains(tripStatus)
                    ) createdAt else null

                // The service is started only when not already running. Without permission it is
                // only logged, and the trip is still published.
                if (!DriverLocationService.isRunning) {
                    if (DriverLocationService.hasLocationPermission(context)) {
                        Log.d("applogs - FirestoreDriverConsoleRepository", "🚀 [ACTIVE TRIP DETECTED] Starting DriverLocationService for active trip ${t.h()}")
                        DriverLocationService.start(context, uid)
                    } else {
                        Log.w("applogs - FirestoreDriverConsoleRepository", "⚠️ [ACTIVE TRIP DETECTED] Location permission missing for uid=$uid; cannot start service")
                    }
                }

                val activeTrip = ActiveTrip(
                    id = t.h(),
                    riderId = riderId,
                    riderName = "",
                    riderPhone = "",
                    riderProfileImage = "",
                    phase = tripStatus,
                    pickupAddress = puAddr,
                    dropoffAddress = doAddr,
                    pickupPoint = puPoint,
                    dropoffPoint = doPoint,
                    distanceKm = dist,
                    quotedPrice = quotedPrice,
                    upfrontPrice = upfrontPrice,
                    scheduledTime = st,
                    formattedTime = formattedTime,
                    isReturnTrip = t.c("isReturnTrip") as? Boolean ?: false,
                    returnWaitMinutes = (t.c("returnWaitMinutes") as? Number)?.toInt(),
                    arrivedAtDestinationAt = arrivedAtDest,
                    activeStartedAt = activeStartedAt
                )

                val channel = producer as ad3
                channel.i(activeTrip)

                // Fetch rider details
                if (!riderId.isBlank()) {
                    (repository.firestore as FirebaseFirestore).b("users").i(riderId).e()
                        .addOnSuccessListener { riderDoc ->
                            if (riderDoc != null && riderDoc.b()) {
                                val data = riderDoc.f()
                                val firstName = data?.get("firstName") as? String ?: ""
                                // With both names missing, the trimmed name is an empty string
                                // rather than a single space.
                                val lastName = data?.get("lastName") as? String ?: ""
                                // The trip was already passed to channel.i with empty rider
                                // fields; it is passed again with them filled only when the rider
                                // lookup succeeds. A failed lookup, or a blank riderId, leaves the
                                // first value as the last one sent for this snapshot.
                                channel.i(activeTrip.copy(
                                    riderName = "$firstName $lastName".trim(),
                                    riderPhone = data?.get("phone") as? String ?: "",
                                    riderProfileImage = data?.get("profileImage") as? String ?: ""
                                ))
                            }
                        }
                }
            }
            1 -> {
                val repository = owner as FirestoreDriverConsoleRepository
                val snapshot = value as zr0?
                if (error != null) {
                    AppLog.error("FirestoreDriverConsoleRepository", error)
                } else if (snapshot != null && snapshot.b()) {
                    val raw = snapshot.f()
                    // Missing or unrecognised approval values fall back to PENDING.
                    val approval = try {
                        ApprovalStatus.valueOf(snapshot.j("approvalStatus") ?: "")
                    } catch (e: Throwable) {
                        ApprovalStatus.PENDING
                    }
                    val onlineFlag = snapshot.d("online") == true
                    val hasPermission = DriverLocationService.hasLocationPermission(repository.context as Context)
                    // Online is reported only when the document flag is true and the device holds
                    // location permission.
                    val online = onlineFlag && hasPermission
                    if (onlineFlag && !hasPermission) {
                        Log.w("applogs - FirestoreDriverConsoleRepository", "⚠️ Driver uid=$uid has online=true in Firestore but location permission is missing on device. Forcing offline.")
                        // A stored online flag without permission is written back as false to both
                        // the driver document and driverLocations, so the two stores do not keep
                        // claiming the driver is online.
                        repository.driverDocument(uid).g(mapOf("online" to false), zz3.c)
                        val locationUpdate = mapOf("online" to false, "updatedAt" to bz3.a)
                        // A synchronous exception from the driverLocations write is swallowed so
                        // the status below is still published.
                        runCatching {
                            (repository.database as u71).c("driverLocations").a(uid).c(locationUpdate)
                        }
                    }
                    Log.d("applogs - FirestoreDriverConsoleRepository", "📥 [FIRESTORE SNAPSHOT] ${repository.driverDocument(uid).f()} => raw: $raw -> approval=$approval, online=$online")
                    (producer as ad3).i(DriverStatus(approval, online))
                } else {
                    // A missing document is treated the same as a new driver: PENDING and offline.
                    Log.d("applogs - FirestoreDriverConsoleRepository", "📥 [FIRESTORE SNAPSHOT] ${repository.driverDocument(uid).f()} => (null/does not exist) -> approval=PENDING, online=false")
                    (producer as ad3).i(DriverStatus(ApprovalStatus.PENDING, false))
                }
            }
            else -> {
                val pricingRepository = owner as FirestorePricingRepository
                val snapshot = value as zr0?
                if (error != null) {
                    // An error publishes null, the same as when no proposal exists.
                    AppLog.error("FirestorePricingRepository", error)
                    (producer as ad3).i(null)
                } else if (snapshot != null && snapshot.b()) {
                    val proposal: PricingProposal = pricingRepository.parseProposal(snapshot)
                    (producer as ad3).e.i(proposal)
                } else {
                    // No proposal document: fall back to a one-time read
                    pricingRepository.proposals.i(uid).e()
                        .addOnSuccessListener { doc ->
                            (producer as ad3).i(if (doc != null && doc.b()) pricingRepository.parseProposal(doc) else null)
                        }
                        .addOnFailureListener {
                            (producer as ad3).i(null)
                        }
                }
            }
        }
    }
}
