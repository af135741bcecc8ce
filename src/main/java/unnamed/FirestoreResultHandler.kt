/*
 * Turns each Firestore query snapshot into a list and pushes it into the coroutine producer
 * channel it was built with. The mode picks the mapping: 0 builds DeviceSession entries and marks
 * the one whose id equals currentUid, and any other value builds Booking entries sorted newest
 * scheduled time first. Each call to onEvent sends exactly one list, which is empty when the
 * snapshot is missing, and in the booking mode also when the snapshot is empty or an error
 * arrives.
 */
package unnamed

import android.util.Log
import com.beldania.laynfleet.core.model.Booking
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.BookingType
import com.beldania.laynfleet.core.model.DeviceSession
import com.beldania.laynfleet.core.model.LocationPoint
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.ProducerScope

class FirestoreResultHandler(
    val producer: ProducerScope<List<Any?>>,
    val currentUid: String,
    val mode: Int
) : EventListener<QuerySnapshot> {
    override fun onEvent(
        snapshot: QuerySnapshot?,
        error: FirebaseFirestoreException?
    ) {
        when (mode) {
            0 -> {
                // In mode 0 an error is only logged, and a snapshot that arrives alongside it is
                // still mapped and sent.
                if (error != null) Log.e("applogs - FirestoreDeviceRepository", error.message, error)
                if (snapshot != null) {
                    // mapNotNull drops any document for which toObject gives null, so the list can
                    // be shorter than the snapshot.
                    val deviceSessions = snapshot.documents.mapNotNull { document ->
                        val deviceSession = document.toObject(DeviceSession::class.java)
                        // A blank deviceId is replaced by the document id, and that same resolved
                        // id is compared with currentUid; for example deviceId "" in document
                        // "abc" with currentUid "abc" gives deviceId "abc" and isCurrentDevice
                        // true.
                        deviceSession?.copy(
                            deviceId = deviceSession.deviceId.takeIf { !it.isBlank() } ?: document.id,
                            isCurrentDevice = (deviceSession.deviceId.takeIf { it.isNotBlank() }
                                ?: document.id) == currentUid,
                        )
                    }
                    producer.trySend(deviceSessions)
                } else {
                    // A null snapshot still sends a list, so the collector receives an empty
                    // result instead of nothing.
                    producer.trySend(emptyList())
                }
            }

            else -> {
                if (error != null) {
                    Log.e("applogs - FirestoreDriverConsoleRepository", error.message, error)
                    // In this mode an error sends an empty list, and any snapshot that comes with
                    // it is ignored.
                    producer.trySend(emptyList())
                } else {
                    // An empty snapshot takes the same path as a null one and sends an empty list.
                    if (snapshot != null && !snapshot.isEmpty) {
                        val bookings = snapshot.documents.map { document ->
                            val pickupMap = document.get("pickup") as? Map<String, Any?>
                            val dropoffMap = document.get("dropoff") as? Map<String, Any?>

                            // Type, status and driverId are fixed here, not read from the
                            // document. A missing pickup or dropoff field gives an empty address
                            // and 0.0 coordinates. quotedPrice falls back to upfrontPrice when
                            // the document has none.
                            Booking(
                                id = document.id,
                                type = BookingType.SCHEDULED,
                                riderId = document.getString("riderId").orEmpty(),
                                pickup = LocationPoint(
                                    address = pickupMap?.get("address") as? String ?: "",
                                    lat = (pickupMap?.get("lat") as? Number)?.toDouble()
                                        ?: 0.0,
                                    lng = (pickupMap?.get("lng") as? Number)?.toDouble()
                                        ?: 0.0,
                                ),
                                dropoff = LocationPoint(
                                    address = dropoffMap?.get("address") as? String ?: "",
                                    lat = (dropoffMap?.get("lat") as? Number)?.toDouble()
                                        ?: 0.0,
                                    lng = (dropoffMap?.get("lng") as? Number)?.toDouble()
                                        ?: 0.0,
                                ),
                                scheduledTime = (document.get("scheduledTime") as? Number)?.toLong(),
                                upfrontPrice = (document.get("upfrontPrice") as? Number)?.toDouble(),
                                quotedPrice = (document.get("quotedPrice") as? Number)?.toDouble()
                                    ?: (document.get("upfrontPrice") as? Number)?.toDouble(),
                                status = BookingStatus.SCHEDULED_CONFIRMED,
                                driverId = currentUid,
                                note = document.getString("note").orEmpty(),
                            )
                        }.sortedWith { a, b ->
                            val aTime = a.scheduledTime ?: 0L
                            // A booking with no scheduledTime counts as 0, so it sorts after every
                            // booking that has a positive time.
                            val bTime = b.scheduledTime ?: 0L
                            // Comparing b to a gives descending order; times 200 and 100 come out
                            // as 200 first, then 100.
                            bTime.compareTo(aTime)
                        }
                        producer.trySend(bookings)
                    } else {
                        producer.trySend(emptyList())
                    }
                }
            }
        }
    }
}
