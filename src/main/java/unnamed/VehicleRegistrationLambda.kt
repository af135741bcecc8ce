/*
 * Runs three suspendable operations as hand-built coroutine state machines. invoke calls create,
 * which builds a fresh copy holding the same captured values, and then starts that copy at label
 * 0. invokeSuspend picks the operation by kind, then the resume point by label. Before each await
 * it sets label and puts anything needed later into saved, then returns COROUTINE_SUSPENDED. The
 * next resumption enters the arm matching label and takes the awaited value from result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.net.Uri
import android.text.TextUtils
import com.beldania.laynfleet.core.model.Vehicle
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend block shared by three operations, chosen by [kind]:
 * 0 transforms and stores DataStore data, 1 registers a driver and their vehicle,
 * 2 uploads JPEG bytes and resolves the download URL.
 */
class VehicleRegistrationLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    continuation: Continuation<Any?>?,
    @JvmField val kind: Int
) : SuspendLambda(1, continuation), Function1<Any?, Any?> {
    /**
     * This is the resume point within the current kind. Any value its branch does not handle ends
     * in the "resume before invoke" failure.
     */
    @JvmField var label = 0
    /**
     * This holds the value carried across a suspension. For kind 0 it is the read data at label 2
     * and the written value at label 3. For kind 1 it is the repository, for the whole run. For
     * kind 2 it is the storage reference at label 1.
     */
    @JvmField var saved: Any? = null

    /**
     * The primary constructor has only three value slots, so this one puts uid, user info and
     * vehicle in first, second and third and keeps the repository in saved.
     */
    constructor(
        repository: ShallowRecordCoders,
        uid: String,
        userInfo: String,
        vehicle: Vehicle,
        continuation: Continuation<Any?>?
    ) : this(uid, userInfo, vehicle, continuation, 1) {
        saved = repository
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        // Each invocation gets its own label and saved. Kind 1 goes through the secondary
        // constructor so the repository is carried over. Kinds 0 and 2 start with saved null.
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            0 -> VehicleRegistrationLambda(first, second, third, continuation, 0)
            1 -> VehicleRegistrationLambda(
                saved as ShallowRecordCoders,
                first as String,
                second as String,
                third as Vehicle,
                continuation
            )
            else -> VehicleRegistrationLambda(first, second, third, continuation, 2)
        } as Continuation<Unit>
    }

    /**
     * The argument is taken as the completion, and the new instance starts with a successful Unit
     * result.
     */
    override fun invoke(p1: Any?): Any? =
        (create(p1 as Continuation<*>) as VehicleRegistrationLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // Read the stored data, transform it on the given context and write it back if it changed
                val store = first as DataStoreCore
                val data: StoredData
                val transformed: Any?
                when (label) {
                    0, 1 -> {
                        val read: Any?
                        if (label == 0) {
                            result.getOrThrow()
                            // label is set to 1 before reading, so a suspended read resumes in the
                            // else branch, which takes the data from result.
                            label = 1
                            read = store.readData(true, this)
                            if (read === COROUTINE_SUSPENDED) return read
                        } else {
                            read = result.getOrThrow()
                        }
                        data = read as StoredData
                        val block = CoroutineBlock(third as Function2<*, *, *>, data, null, 14)
                        // Locals are lost across a suspension, so data goes into saved for the
                        // label 2 arm.
                        saved = data
                        label = 2
                        transformed = Builders.withContext(second as CoroutineContext, block, this)
                        if (transformed === COROUTINE_SUSPENDED) return transformed
                    }
                    2 -> {
                        data = saved as StoredData
                        transformed = result.getOrThrow()
                    }
                    3 -> {
                        val written = saved
                        result.getOrThrow()
                        return written
                    }
                    else -> {
                        Failures.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // If the value's current hash code differs from the hash recorded in data, the
                // value counts as mutated and the call fails. A null value counts as hash 0.
                val current = data.value
                if ((current?.hashCode() ?: 0) == data.hash) {
                    // The data is written only when the transformed value is unequal to the stored
                    // one. Otherwise the transformed value is returned without a write.
                    if (data.value != transformed) {
                        // Label 3 returns saved after the write resumes, so it must hold the
                        // written value.
                        saved = transformed
                        label = 3
                        if (store.writeData(transformed, true, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    return transformed
                }
                Failures.fail("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
                return null
            }
            1 -> {
                // Perform batch writes for the user and driver documents
                val uid = first as String
                // The repository comes from saved because the secondary constructor placed it
                // there.
                val firestore = (saved as ShallowRecordCoders).firestore as FirebaseFirestore
                val vehicle = third as Vehicle
                when (label) {
                    // Label 0 builds and commits the batch. Label 1 is the resumption after the
                    // commit and returns its result.
                    0 -> {}
                    1 -> return result.getOrThrow()
                    else -> {
                        Failures.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                result.getOrThrow()
                val batch = firestore.batch()
                val userDoc = firestore.collection("users").document(uid)
                // The driver document uses the same uid as the user document, nested under a fixed
                // collection and document.
                val driverDoc = firestore.collection("laynfleet").document("main").collection("drivers").document(uid)

                // Update user document
                batch.set(
                    userDoc,
                    ShallowRecordCoders.userFields(second as String),
                    SetOptions.merge()
                )

                // Update driver document
                val vehicleMap = mapOf(
                    "make" to vehicle.make,
                    "model" to vehicle.model,
                    "colour" to vehicle.colour,
                    "plate" to vehicle.plate,
                    "seats" to vehicle.seats,
                    "type" to vehicle.type.name
                )

                // A new driver starts as PENDING, with empty document URLs and all counters at
                // zero. Both timestamps use ServerValues.TIMESTAMP.
                val driverUpdates = mapOf(
                    "approvalStatus" to "PENDING",
                    "vehicle" to vehicleMap,
                    "licenceUrl" to "",
                    "roadworthyUrl" to "",
                    "legitAcceptedAt" to ServerValues.TIMESTAMP,
                    "ratingAvg" to 0.0,
                    "ratingCount" to 0,
                    "tripsCount" to 0,
                    "cancelCount" to 0,
                    "flagged" to false,
                    "createdAt" to ServerValues.TIMESTAMP
                )

                // The user document above is merged, but this set replaces the whole driver
                // document, so fields not listed here are dropped.
                batch.set(driverDoc, driverUpdates, SetOptions.OVERWRITE)

                val task = batch.commit()
                label = 1
                // Whatever await returns is returned directly, whether COROUTINE_SUSPENDED or the
                // commit result.
                return TaskAwaiter.await(task, null, this)
            }
            else -> {
                // Upload the bytes as a JPEG, then resolve the download URL of the stored file
                val ref: StorageRef
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val storage = (first as StorageRepository).storage
                        val bucket = storage.bucketName
                        // A storage instance with an empty bucket name fails here before any path
                        // is built.
                        if (TextUtils.isEmpty(bucket)) {
                            Failures.fail("FirebaseApp was not initialized with a bucket name.")
                            return null
                        }
                        val root = Uri.Builder().scheme("gs").authority(bucket).path("/").build()
                        Checks.checkNotNull(root, "uri must not be null")
                        Checks.checkArgument(
                            "The supplied bucketname does not match the storage bucket of the current instance.",
                            TextUtils.isEmpty(bucket) || root.authority.equals(bucket, ignoreCase = true)
                        )
                        val childName = second as String
                        Checks.checkArgument("childName cannot be null or empty", !TextUtils.isEmpty(childName))
                        // For example, a normalized "cars/x 1.jpg" encodes to "cars%2Fx%201.jpg",
                        // and restoring "/" gives "cars/x%201.jpg", so the segments stay separate.
                        val normalized = StoragePaths.normalize(childName)
                        val builder = root.buildUpon()
                        val encodedPath = if (TextUtils.isEmpty(normalized)) {
                            ""
                        } else {
                            val encoded = Uri.encode(normalized)
                            Checks.requireNonNull(encoded)
                            encoded.replace("%2F", "/")
                        }
                        // appendEncodedPath keeps the encoding done above instead of encoding the
                        // text again.
                        val childUri = builder.appendEncodedPath(encodedPath).build()
                        ref = StorageRef(childUri, storage)
                        val metadataBuilder = MetadataBuilder()
                        val metadata = UploadMetadata(5)
                        metadataBuilder.metadata = metadata
                        metadata.contentType = TrackedValue.changed("image/jpeg")
                        val builtMetadata = metadataBuilder.build()
                        val bytes = third as ByteArray?
                        Checks.checkArgument("bytes cannot be null", bytes != null)
                        val upload = UploadOperation(ref, builtMetadata, bytes)
                        // The runner goes to the upload executor only when queue returns true.
                        if (upload.queue(2)) {
                            val runner = TaskRunner(upload, 25)
                            StorageExecutors.uploadExecutor.execute(runner)
                        }
                        // The label 1 arm rebuilds ref from saved after the upload resumes.
                        saved = ref
                        label = 1
                        if (TaskAwaiter.await(upload, null, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        ref = saved as StorageRef
                        // A failed upload is rethrown here, before any download URL is requested.
                        result.getOrThrow()
                    }
                    // This is the resumption after the download URL request, and it returns the
                    // Uri as a string.
                    2 -> return (result.getOrThrow() as Uri).toString()
                    else -> {
                        Failures.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val refUri = ref.uri
                val completion = TaskCompletionSource<Uri>()
                val command = StorageCommand(4)
                command.reference = ref
                command.completion = completion
                // The bucket root is the reference URI with its path cleared. It serves only to
                // compare last path segments.
                val bucketRoot = refUri.buildUpon().path("").build()
                val storage = ref.storage
                Checks.checkArgument("storageUri cannot be null", bucketRoot != null)
                Checks.checkArgument("FirebaseApp cannot be null", storage != null)
                val rootPath = bucketRoot.path
                val rootSlash = rootPath.lastIndexOf('/')
                // Each name is the text after the last slash, or the whole path if there is none.
                // For "/cars/x.jpg" the reference name is "x.jpg". When both names are equal, the
                // reference is treated as the bucket root and the call fails.
                val rootName = if (rootSlash != -1) rootPath.substring(rootSlash + 1) else rootPath
                val refPath = refUri.path
                val refSlash = refPath.lastIndexOf('/')
                if (rootName == (if (refSlash != -1) refPath.substring(refSlash + 1) else refPath)) {
                    StorageFailures.fail("getDownloadUrl() is not supported at the root of the bucket.")
                    return null
                }
                val app = storage.app
                app.ensureActive()
                val context = app.context
                val authProvider = storage.authProvider
                // Both token providers are optional. A missing provider gives null in place of a
                // token provider.
                val auth = if (authProvider != null) authProvider.get() as AuthTokenProvider else null
                val appCheckProvider = storage.appCheckProvider
                val appCheck = if (appCheckProvider != null) appCheckProvider.get() as AppCheckTokenProvider else null
                command.sender = BackoffSender(context, auth, appCheck, 120000L)
                StorageExecutors.commandExecutor.execute(command)
                val task = completion.task
                // The label 2 arm needs only the awaited result, so saved is cleared.
                saved = null
                label = 2
                val url = TaskAwaiter.await(task, null, this)
                if (url === COROUTINE_SUSPENDED) return url
                // When await completes without suspending, the URL is converted here. Otherwise
                // the label 2 arm converts it.
                return (url as Uri).toString()
            }
        }
    }
}
