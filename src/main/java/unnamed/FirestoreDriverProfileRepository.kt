/*
 * Reads and writes a driver's profile, which is split across two Firestore documents sharing one
 * uid: `users/{uid}` holds personal fields, and a driver document nested under a fixed main
 * document holds vehicle, counters and approval. observeSelf joins live flows of both documents
 * into one ProfileArguments stream, while loadUser reads each once into a DriverSelfProfile. The
 * three write methods share one shape: log a request and keep its start mark, run the Firestore
 * work in safeFirestoreCall, log the Result with elapsed milliseconds, and log and rethrow
 * anything thrown.
 */
package unnamed

import android.util.Log
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.DriverSelfProfile
import com.beldania.laynfleet.core.model.Vehicle
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.tasks.await
import unnamed.LogHelper.logFailure
import unnamed.LogHelper.logRequest

/**
 * Holds no state besides the Firestore instance; each method builds its own document references
 * from the uid.
 */
class FirestoreDriverProfileRepository {

    /**
     * getInstance returns the default app's instance, so every repository object talks to the same
     * database.
     */
    @JvmField
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Path is the drivers subcollection of a fixed main document; the same uid is the users
     * document id, which is how the two halves of a profile are matched.
     */
    fun driverDocument(uid: String) = firestore
        .collection("laynfleet")
        .document("main")
        .collection("drivers")
        .document(uid)

    /**
     * Emits null whenever the users value is null; a null driver value or a driver without a
     * vehicle still yields a profile, with vehicle set to null.
     */
    fun observeSelf(uid: String): Flow<ProfileArguments?> {
        val userFlow = firestore.collection("users").document(uid).createSuspendFlow()
        val driverFlow = driverDocument(uid).createSuspendFlow()
        // combine emits only after both flows have produced a first value, then re-emits on each
        // change of either, so editing only the driver document still produces a fresh profile.
        val profileFlow = combine(userFlow, driverFlow) { user, driver ->
            user?.let { base ->
                val vehicle = driver?.vehicle
                // A null name becomes "Driver" and null phone, photo and licence become empty
                // strings; isActive and role are copied without defaults.
                ProfileArguments(
                    userId = uid,
                    name = base.name ?: "Driver",
                    phone = base.phone ?: "",
                    photoUrl = base.photoUrl ?: "",
                    licenceUrl = base.licenceUrl ?: "",
                    isActive = base.isActive,
                    role = base.role,
                    vehicle = if (vehicle == null) {
                        null
                    } else {
                        DeliveryProfile(
                            brand = vehicle.brand,
                            model = vehicle.model,
                            plateNumber = vehicle.plateNumber,
                            vehicleColor = vehicle.vehicleColor,
                            vehicleType = vehicle.vehicleType
                        )
                    }
                )
            }
        }
        // Wraps the flow for tracing under the repository name and call text, passing uid as the
        // only traced argument.
        return FlowTracer.trace(
            "FirestoreDriverProfileRepository",
            "observeSelf(uid=$uid)",
            mapOf("uid" to uid),
            profileFlow
        )
    }

    /**
     * The driver's own profile: name, phone, email, photo and licence from `users/{uid}`; counters,
     * vehicle and approval from the driver document (NONE until a vehicle is registered).
     */
    suspend fun loadUser(uid: String): Result<DriverSelfProfile> =
        CoroutineRunner.safeCall("FirestoreDriverProfileRepository") {
            // The two reads are sequential: the driver read starts only after the users read
            // completes.
            val user = firestore.collection("users").document(uid).get().await()
            // A snapshot of a missing document returns null from its getters, so counters fall
            // back to 0, vehicle strings to empty and approval to NONE.
            val driver = driverDocument(uid).get().await()
            // Dotted names read nested map fields, and stored Longs are narrowed with toInt. For
            // example, vehicle.type "PRIVATE_CAR" maps through valueOf; a stored string matching
            // no enum constant makes valueOf throw IllegalArgumentException, which ends the whole
            // load.
            DriverSelfProfile(
                driverId = uid,
                fullName = user.getString("name").orEmpty(),
                phone = user.getString("phone").orEmpty(),
                email = user.getString("email").orEmpty(),
                photoUrl = user.getString("photoUrl").orEmpty(),
                licenceUrl = user.getString("licenceUrl").orEmpty(),
                ratingAvg = driver.getDouble("ratingAvg") ?: 0.0,
                ratingCount = driver.getLong("ratingCount")?.toInt() ?: 0,
                tripsCount = driver.getLong("tripsCount")?.toInt() ?: 0,
                vehicle = Vehicle(
                    driver.getString("vehicle.make").orEmpty(),
                    driver.getString("vehicle.model").orEmpty(),
                    driver.getString("vehicle.colour").orEmpty(),
                    driver.getString("vehicle.plate").orEmpty(),
                    driver.getLong("vehicle.seats")?.toInt() ?: 0,
                    driver.getString("vehicle.type")?.let(VehicleType::valueOf) ?: VehicleType.PRIVATE_CAR,
                ),
                approvalStatus = driver.getString("approvalStatus")?.let(ApprovalStatus::valueOf) ?: ApprovalStatus.NONE,
            )
        }

    /**
     * Touches only the licenceUrl field of `users/{uid}`; the full url appears in both the logged
     * call text and the payload.
     */
    suspend fun setLicence(uid: String, url: String): Result<Unit> {
        val call = "setLicence(uid=$uid, url=$url)"
        val payload = mapOf("uid" to uid, "licenceUrl" to url)
        val logTag = "applogs - ".plus("FirestoreDriverProfileRepository")
        // The value returned by logRequest serves as a millisecond start mark; the response and
        // failure lines subtract it from System.currentTimeMillis().
        val start = logRequest("\u27a1\ufe0f [REQUEST] ", call, " payload: $payload", logTag)
        try {
            val result: Result<Unit> = safeFirestoreCall("FirestoreDriverProfileRepository") {
                firestore.collection("users").document(uid).update("licenceUrl", url)
            }
            Log.d(logTag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - start}ms) $call => $result")
            return result
        } catch (e: Throwable) {
            val elapsed = System.currentTimeMillis() - start
            logFailure("\u274c [FAILURE] (${elapsed}ms) $call", " => ", e.message, logTag, e)
            throw e
        }
    }

    /**
     * Same flow as setLicence, but for the photoUrl field.
     */
    suspend fun setProfilePhoto(uid: String, photoUrl: String): Result<Unit> {
        val call = "setProfilePhoto(uid=$uid, url=$photoUrl)"
        val payload = mapOf("uid" to uid, "photoUrl" to photoUrl)
        val logTag = "applogs - ".plus("FirestoreDriverProfileRepository")
        val start = logRequest("\u27a1\ufe0f [REQUEST] ", call, " payload: $payload", logTag)
        try {
            val result: Result<Unit> = safeFirestoreCall("FirestoreDriverProfileRepository") {
                firestore.collection("users").document(uid).update("photoUrl", photoUrl)
            }
            Log.d(logTag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - start}ms) $call => $result")
            return result
        } catch (e: Throwable) {
            val elapsed = System.currentTimeMillis() - start
            logFailure("\u274c [FAILURE] (${elapsed}ms) $call", " => ", e.message, logTag, e)
            throw e
        }
    }

    /**
     * The name parameter is logged under the key fullName but stored as name; the logged vehicle
     * uses toMap() while the stored one uses toFirestoreMap(), so the log need not match the
     * written shape.
     */
    suspend fun submitChanges(
        uid: String,
        name: String,
        phone: String,
        vehicle: Vehicle
    ): Result<Unit> {
        val call = "submitChanges(uid=$uid, fullName=$name, phone=$phone)"
        val payload = mapOf(
            "uid" to uid,
            "fullName" to name,
            "phone" to phone,
            "vehicle" to vehicle.toMap()
        )
        val logTag = "applogs - ".plus("FirestoreDriverProfileRepository")
        val start = logRequest("\u27a1\ufe0f [REQUEST] ", call, " payload: $payload", logTag)
        try {
            val result: Result<Unit> = safeFirestoreCall("FirestoreDriverProfileRepository") {
                // updatedAt is the device clock in epoch milliseconds, not a server timestamp.
                val driverData = hashMapOf<String, Any?>(
                    "vehicle" to vehicle.toFirestoreMap(),
                    "updatedAt" to System.currentTimeMillis()
                )

                // The cast below is needed because update takes Map<String, Any>; both values here
                // are non-null strings.
                val userData = hashMapOf<String, Any?>(
                    "name" to name,
                    "phone" to phone
                )

                // These are two separate writes, not a batch. The merged driver write can land
                // even if the users update fails; a failed driver write fails the call. Merge
                // creates the driver document when absent and keeps fields not listed here.
                driverDocument(uid).set(driverData, SetOptions.merge()).await()
                firestore.collection("users")
                    .document(uid)
                    .update(userData as Map<String, Any>)
            }
            Log.d(logTag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - start}ms) $call => $result")
            return result
        } catch (e: Throwable) {
            val elapsed = System.currentTimeMillis() - start
            logFailure("\u274c [FAILURE] (${elapsed}ms) $call", " => ", e.message, logTag, e)
            throw e
        }
    }
}
