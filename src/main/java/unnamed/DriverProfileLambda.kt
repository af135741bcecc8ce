/*
 * Turns a pair of Firestore snapshots into a driver profile, or logs the end of a named stream,
 * depending on which constructor built the instance. invoke does not run the receiver itself. It
 * builds a fresh instance carrying driverId, and the stream name for kind 1. It stores the call's
 * arguments in place and name and runs invokeSuspend at once. Neither branch suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.util.Log
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.DriverSelfProfile
import com.beldania.laynfleet.core.model.Vehicle
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.DocumentSnapshot
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Kind 0 combines a user snapshot and a driver snapshot into a [DriverSelfProfile];
 * kind 1 logs how a stream ended.
 */
class DriverProfileLambda : SuspendLambda, Function3<Any?, Any?, Any?, Any?> {
    /**
     * In kind 0 this holds the box of the user document. In kind 1 it holds the Throwable the
     * stream ended with, or null.
     */
    @JvmField
    var place: Any? = null

    @JvmField
    val kind: Int

    /**
     * Kind 0 copies this value into the profile. Kind 1 uses it as the log tag.
     */
    @JvmField
    val driverId: String

    /**
     * In kind 0 this holds the box of the driver profile document. In kind 1 it holds the stream
     * name used in the log message.
     */
    @JvmField
    var name: Any? = null

    constructor(p1: String, p2: String, p3: Continuation<Any?>?) : super(3, p3) {
        kind = 1
        driverId = p1
        name = p2
    }

    constructor(p1: String, p2: Continuation<Any?>?) : super(3, p2) {
        kind = 0
        driverId = p1
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = p3 as Continuation<Any?>
        if (kind == 0) {
            val lambda = DriverProfileLambda(driverId, completion)
            lambda.place = p1 as SnapshotBox
            lambda.name = p2 as SnapshotBox
            return lambda.invokeSuspend(Result.success(Unit))
        }
        val lambda = DriverProfileLambda(driverId, name as String, completion)
        // Only the cause in p2 is kept. invoke returns Unit whatever invokeSuspend yields.
        lambda.place = p2 as Throwable?
        lambda.invokeSuspend(Result.success(Unit))
        return Unit
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (kind == 0) {
            val outer = place as SnapshotBox
            val snap = name as SnapshotBox
            // A missing or non-existent driver document yields null. A null user document only
            // blanks the user fields.
            val profileDoc = snap.snapshot as DocumentSnapshot?
            val userDoc = outer.snapshot as DocumentSnapshot?
            return if (profileDoc != null && profileDoc.exists()) {
                val displayName = userDoc?.getString("displayName") ?: ""
                val phone = userDoc?.getString("phone") ?: ""
                val email = userDoc?.getString("email") ?: ""
                val photoUrl = userDoc?.getString("photoUrl") ?: ""
                val licenceUrl = profileDoc.getString("licenceUrl") ?: ""
                val ratingAvg = profileDoc.getDouble("ratingAvg") ?: 0.0
                // Counts are read as Long, with 0 for absent fields. toInt keeps the low 32 bits.
                val ratingCount = (profileDoc.getLong("ratingCount") ?: 0L).toInt()
                val tripsCount = (profileDoc.getLong("tripsCount") ?: 0L).toInt()
                val vehicleMap = profileDoc.get("vehicle") as? Map<*, *>
                // Absent or non-map vehicle data gives a default Vehicle. Inside the map, each
                // missing or mistyped field becomes an empty string or 0. Seats accepts any
                // Number, so 4.7 becomes 4.
                val vehicle = if (vehicleMap == null) {
                    Vehicle()
                } else {
                    Vehicle(
                        vehicleMap["make"] as? String ?: "",
                        vehicleMap["model"] as? String ?: "",
                        vehicleMap["colour"] as? String ?: "",
                        vehicleMap["plate"] as? String ?: "",
                        (vehicleMap["seats"] as? Number)?.toInt() ?: 0,
                        try {
                            // valueOf throws for an unknown name, the empty string included, and
                            // that case falls back to PRIVATE_CAR.
                            VehicleType.valueOf(vehicleMap["type"] as? String ?: "")
                        } catch (e: Throwable) {
                            VehicleType.PRIVATE_CAR
                        },
                    )
                }
                val approvalStatus = try {
                    // The same fallback applies here: a missing or unrecognised status becomes
                    // PENDING.
                    ApprovalStatus.valueOf(profileDoc.getString("approvalStatus") ?: "")
                } catch (e: Throwable) {
                    ApprovalStatus.PENDING
                }
                DriverSelfProfile(
                    driverId,
                    displayName,
                    phone,
                    email,
                    photoUrl,
                    licenceUrl,
                    ratingAvg,
                    ratingCount,
                    tripsCount,
                    vehicle,
                    approvalStatus,
                )
            } else {
                null
            }
        } else {
            val streamName = name as String
            // A null cause or a CancellationException counts as a normal close and is logged at
            // debug level. Any other cause is logged as an error with its stack trace.
            val error = place as Throwable?
            if (error != null && error !is CancellationException) {
                Log.e(driverId, "\u274c [STREAM ERROR] $streamName => ${error.message}", error)
            } else {
                Log.d(driverId, "\ud83d\uded1 [STREAM CLOSED] " + streamName)
            }
            return Unit
        }
    }
}
