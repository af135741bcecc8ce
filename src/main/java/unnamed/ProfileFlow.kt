package unnamed

import com.beldania.laynfleet.core.model.Vehicle
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** A `users` or driver document: the users document holds the person, the driver one the vehicle. */
data class ProfileDocument(
    val name: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val licenceUrl: String? = null,
    val isActive: Boolean = true,
    val role: String? = null,
    val vehicle: Vehicle? = null,
)

/** A driver document's vehicle, under the names observeSelf gives it. */
data class DeliveryProfile(
    val brand: String = "",
    val model: String = "",
    val plateNumber: String = "",
    val vehicleColor: String = "",
    val vehicleType: VehicleType = VehicleType.PRIVATE_CAR,
)

/** The driver's own profile as [FirestoreDriverProfileRepository.observeSelf] emits it. */
data class ProfileArguments(
    val userId: String,
    val name: String,
    val phone: String,
    val photoUrl: String,
    val licenceUrl: String,
    val isActive: Boolean,
    val role: String?,
    val vehicle: DeliveryProfile?,
)

/** The document on every change, or null while it does not exist. */
fun DocumentReference.createSuspendFlow(): Flow<ProfileDocument?> =
    snapshots().map { if (it.exists()) it.toObject(ProfileDocument::class.java) else null }
