/*
 * Turns Firestore snapshot events into values sent through the producer's channel with trySend, so
 * a callback listener can feed a coroutine flow. The branch is fixed when the listener is built,
 * and owner supplies the repository whose context, firestore, database, driverDocument or
 * proposalsRef it reads. The active-trip branch builds an ActiveTrip from loosely typed document
 * fields and may start the location service. It then sends a second, enriched copy once a rider
 * lookup completes. The driver-status branch can write offline flags back before sending, and
 * errors are logged rather than thrown.
 */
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
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.channels.ProducerScope

/**
 * Snapshot listener shared by the driver console and pricing repositories.
 * [kind] selects the handler: 0 = active trip query, 1 = driver status document,
 * anything else = pricing proposal document.
 */
class SnapshotListener(
    private val producer: ProducerScope<Any?>,
    private val owner: Any,
    private val uid: String,
    private val kind: Int
) : EventListener<Any> {

    /**
     * Every result leaves through trySend, which never suspends inside this callback. A value is
     * dropped instead of delivered if the channel cannot take it at that moment.
     */
    override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
        when (kind) {
            0 -> {
                // kind must match the owner's type: kinds 0 and 1 need
                // DriverRepository, and any other kind needs
                // FirestorePricingRepository, or the cast throws.
                val repository = owner as DriverRepository
                // This cast also throws if the repository's context is not a Context.
                val context = repository.context as Context
                val snapshot = value as QuerySnapshot?
                // Handle exceptions like network errors or expired session
                if (error != null) {
                    AppLog.error("FirestoreDriverConsoleRepository", error)
                    // An error is reported as null, so collectors cannot tell it apart from having
                    // no active trip.
                    producer.trySend(null)
                    return
                }
                if (snapshot == null || snapshot.isEmpty()) {
                    producer.trySend(null) // Use null to signal no active trip
                    return
                }

                // Prefer the first trip that is not queued, else the first one
                val trip = snapshot.documents.firstOrNull { it.getBoolean("isQueued") != true } ?: snapshot.documents.firstOrNull()

                if (trip == null) {
                    producer.trySend(null)
                    return
                }

                // Extract pickup/dropoff data
                val pickupMap = trip.get("pickup") as? Map<*, *>
                val dropoffMap = trip.get("dropoff") as? Map<*, *>

                // A missing or non-string address falls back to a fixed label. A current-location
                // marker, as judged by isCurrentLocationAddress, is swapped for display text.
                var puAddr = pickupMap?.get("address") as? String ?: "Pickup"
                if (isCurrentLocationAddress(puAddr)) {
                    puAddr = "Their current location"
                }
                // A missing or non-numeric coordinate becomes 0.0, which the distance check below
                // treats as unset.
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
                    // distanceMeters returns metres, so 2500 m becomes 2.5 km. If any coordinate
                    // is exactly 0.0, the distance is 0.0 even for a real location on the equator
                    // or prime meridian.
                    GeoDistance.distanceMeters(GeoPoint(puLat, puLng), GeoPoint(doLat, doLng)) / 1000.0
                } else 0.0

                val quotedPrice = (trip.get("quotedPrice") as? Number)?.toDouble()
                // Both prices may be null. upfrontPrice takes quotedPrice only when its own field
                // is absent or not a number.
                val upfrontPrice = (trip.get("upfrontPrice") as? Number)?.toDouble() ?: quotedPrice
                val tripStatus = try {
                    // A missing status becomes "", and valueOf throws IllegalArgumentException for
                    // that or any name not in BookingStatus. The catch maps all of these to
                    // EN_ROUTE.
                    BookingStatus.valueOf(trip.getString("status") ?: "")
                } catch (e: Throwable) {
                    BookingStatus.EN_ROUTE
                }
                val scheduledTime = (trip.get("scheduledTime") as? Number)?.toLong()
                val formattedTime = formatScheduledTime(scheduledTime)
                val arrivedAtDest = (trip.get("arrivedAtDestinationAt") as? Number)?.toLong()
                // A missing riderId becomes blank, which later skips the rider lookup.
                val riderId = trip.getString("riderId") ?: ""

                // activeStartedAt comes from the IN_TRIP event; active phases fall back to the creation time
                val evts = (trip.get("events") as? List<Map<*, *>>) ?: emptyList()
                // Only the first IN_TRIP entry is used if several exist.
                val inTripEvent = evts.find { it["event"] as? String == "IN_TRIP" }
                val createdAt = (trip.get("createdAt") as? Number)?.toLong() ?: 0L
                // With no IN_TRIP event, a trip in IN_TRIP with createdAt 1000 gets 1000, and one
                // in EN_ROUTE gets null. If createdAt is absent in an active phase, the result is
                // 0.
                val activeStartedAt = (inTripEvent?.get("timestamp") as? Number)?.toLong()
                    ?: if (listOf(BookingStatus.IN_TRIP, BookingStatus.AT_DESTINATION, BookingStatus.RETURN_TRIP)
                            .contains(tripStatus)
                    ) createdAt else null

                // This runs on every snapshot that yields a trip. The isRunning check keeps
                // repeated snapshots from calling start again. Missing permission only logs, and
                // the trip is still sent.
                if (!DriverLocationService.isRunning) {
                    if (DriverLocationService.hasLocationPermission(context)) {
                        Log.d("applogs - FirestoreDriverConsoleRepository", "🚀 [ACTIVE TRIP DETECTED] Starting DriverLocationService for active trip ${trip.id}")
                        DriverLocationService.start(context, uid)
                    } else {
                        Log.w("applogs - FirestoreDriverConsoleRepository", "⚠️ [ACTIVE TRIP DETECTED] Location permission missing for uid=$uid; cannot start service")
                    }
                }

                val activeTrip = ActiveTrip(
                    id = trip.id,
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
                    scheduledTime = scheduledTime,
                    formattedTime = formattedTime,
                    isReturnTrip = trip.get("isReturnTrip") as? Boolean ?: false,
                    returnWaitMinutes = (trip.get("returnWaitMinutes") as? Number)?.toInt(),
                    arrivedAtDestinationAt = arrivedAtDest,
                    activeStartedAt = activeStartedAt
                )

                // This first value carries empty rider name, phone and image. The lookup below may
                // replace it.
                producer.trySend(activeTrip)

                // Fetch rider details
                if (!riderId.isBlank()) {
                    (repository.firestore as FirebaseFirestore).collection("users").document(riderId).get()
                        .addOnSuccessListener { riderDoc ->
                            if (riderDoc != null && riderDoc.exists()) {
                                // If data is null, every rider field stays empty. With only a
                                // first name, trim removes the trailing space left by the empty
                                // last name.
                                val data = riderDoc.data
                                val firstName = data?.get("firstName") as? String ?: ""
                                val lastName = data?.get("lastName") as? String ?: ""
                                // The trip was already passed to producer.trySend with empty rider
                                // fields; it is passed again with them filled only when the rider
                                // lookup succeeds. A failed lookup, or a blank riderId, leaves the
                                // first value as the last one sent for this snapshot.
                                producer.trySend(activeTrip.copy(
                                    riderName = "$firstName $lastName".trim(),
                                    riderPhone = data?.get("phone") as? String ?: "",
                                    riderProfileImage = data?.get("profileImage") as? String ?: ""
                                ))
                            }
                        }
                }
            }
            1 -> {
                // The owner must be a DriverRepository here too, or the cast throws.
                val repository = owner as DriverRepository
                val snapshot = value as DocumentSnapshot?
                if (error != null) {
                    AppLog.error("FirestoreDriverConsoleRepository", error)
                } else if (snapshot != null && snapshot.exists()) {
                    val raw = snapshot.data
                    val approval = try {
                        // A missing or unknown approvalStatus falls back to PENDING, the same
                        // value used when the document is absent.
                        ApprovalStatus.valueOf(snapshot.getString("approvalStatus") ?: "")
                    } catch (e: Throwable) {
                        ApprovalStatus.PENDING
                    }
                    val onlineFlag = snapshot.getBoolean("online") == true
                    val hasPermission = DriverLocationService.hasLocationPermission(repository.context as Context)
                    // Online is reported only when both the document flag is true and the device
                    // holds location permission.
                    val online = onlineFlag && hasPermission
                    if (onlineFlag && !hasPermission) {
                        Log.w("applogs - FirestoreDriverConsoleRepository", "⚠️ Driver uid=$uid has online=true in Firestore but location permission is missing on device. Forcing offline.")
                        // The merge writes only the online field and keeps the rest of the driver
                        // document. Its task result is not observed.
                        repository.driverDocument(uid).set(mapOf("online" to false), SetOptions.merge())
                        val locationUpdate = mapOf("online" to false, "updatedAt" to ServerValue.TIMESTAMP)
                        // runCatching swallows only exceptions thrown while issuing the realtime
                        // database update. ServerValue.TIMESTAMP is filled in by the server.
                        runCatching {
                            (repository.database as FirebaseDatabase).getReference("driverLocations").child(uid).updateChildren(locationUpdate)
                        }
                    }
                    Log.d("applogs - FirestoreDriverConsoleRepository", "📥 [FIRESTORE SNAPSHOT] ${repository.driverDocument(uid).path} => raw: $raw -> approval=$approval, online=$online")
                    // The combined value is sent, so a forced-offline driver is reported offline
                    // without waiting for the writes above.
                    producer.trySend(DriverStatus(approval, online))
                } else {
                    Log.d("applogs - FirestoreDriverConsoleRepository", "📥 [FIRESTORE SNAPSHOT] ${repository.driverDocument(uid).path} => (null/does not exist) -> approval=PENDING, online=false")
                    // A missing or null document is treated as pending and offline rather than as
                    // an error.
                    producer.trySend(DriverStatus(ApprovalStatus.PENDING, false))
                }
            }
            else -> {
                val pricingRepository = owner as FirestorePricingRepository
                val snapshot = value as DocumentSnapshot?
                if (error != null) {
                    AppLog.error("FirestorePricingRepository", error)
                    // On error this branch sends null, while the driver-status branch sends
                    // nothing.
                    producer.trySend(null)
                } else if (snapshot != null && snapshot.exists()) {
                    // The conversion is delegated to FirestorePricingRepository, so this branch
                    // only decides which snapshot to convert.
                    val proposal: PricingProposal = FirestorePricingRepository.proposalFromSnapshot(snapshot)
                    producer.trySend(proposal)
                } else {
                    // No proposal document: fall back to a one-time read
                    pricingRepository.proposalsRef.document(uid).get()
                        .addOnSuccessListener { doc ->
                            producer.trySend(if (doc != null && doc.exists()) FirestorePricingRepository.proposalFromSnapshot(doc) else null)
                        }
                        .addOnFailureListener {
                            // A failed fallback read is reported as null, the same as a proposal
                            // that does not exist.
                            producer.trySend(null)
                        }
                }
            }
        }
    }
}
