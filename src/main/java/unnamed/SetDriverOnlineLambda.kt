/*
 * Switches a driver's availability in two stores and starts or stops the location service. Variant
 * 0 writes online=false into the driver's Firestore document, updates the Realtime Database node
 * under driverLocations and sends a stop action to DriverLocationService. Variant 1 reads the
 * driver document, requires approval status APPROVED and location permission, writes online=true,
 * reconnects the Realtime Database, updates the same node and starts the service. Firestore tasks
 * are awaited through awaitTask, so label records which await is pending and invokeSuspend resumes
 * there.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import android.content.Intent
import android.util.Log
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.platform.DriverLocationService
import com.google.android.gms.tasks.Task
import com.google.firebase.database.ServerValue
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.tasks.await

/** Task.await() called with this lambda as its continuation. */
private val awaitSuspend: suspend (Task<Any?>) -> Any? = Task<Any?>::await
/**
 * Casting the suspend reference to a plain two-argument function lets the state machine pass
 * itself as the continuation and compare the return against COROUTINE_SUSPENDED.
 */
private val awaitTask = awaitSuspend as (Task<*>, Continuation<Any?>) -> Any?

// Suspend lambda that takes the driver offline (variant 0) or online (variant 1).
class SetDriverOnlineLambda(val repository: DriverRepository, val uid: String, completion: Continuation<Any?>?, val variant: Int) :
    SuspendLambda(1, completion),
    (Continuation<Any?>) -> Any? {
    // Pending await: in variant 0, 1 is the merge write; in variant 1, 1 is the document read, 2
    // the write after a permission refusal and 3 the online write.
    var label: Int = 0

    // Copies repository, uid and variant into a fresh instance bound to the new completion; invoke
    // starts that copy, so each run has its own label.
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return when (variant) {
            0 -> SetDriverOnlineLambda(repository, uid, completion as Continuation<Any?>, 0)
            else -> SetDriverOnlineLambda(repository, uid, completion as Continuation<Any?>, 1)
        } as Continuation<Unit>
    }

    override operator fun invoke(completion: Continuation<Any?>): Any? {
        return when (variant) {
            0 -> (create(completion) as SetDriverOnlineLambda).invokeSuspend(Result.success(Unit))
            else -> (create(completion) as SetDriverOnlineLambda).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // The merge option changes only the online field and leaves the rest of
                        // the driver document as it is.
                        val firestoreData = mapOf<String, Any>("online" to false)
                        Log.d("laynlogs - FirestoreDriverConsoleRepository", "\u270f\ufe0f [FIRESTORE SET(MERGE)] " + repository.driverDocument(uid).getPath() + " => " + firestoreData)
                        val task = repository.driverDocument(uid).set(firestoreData, SetOptions.merge())
                        label = 1
                        // On suspension the marker is returned; resumption enters label 1, which
                        // only rethrows a failed write, so a rejected write skips the database
                        // update and service stop.
                        if (awaitTask(task, this) === coroutineSuspended)
                            return coroutineSuspended
                    }
                    1 -> {
                        result.throwOnFailure()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val rtdbData = mapOf("online" to false, "updatedAt" to ServerValue.TIMESTAMP)
                Log.d("laynlogs - FirestoreDriverConsoleRepository", "\u270f\ufe0f [RTDB UPDATE] /driverLocations/" + uid + " => {online=false, updatedAt=ServerValue.TIMESTAMP}")
                // The Realtime Database update is not awaited, and anything thrown while starting
                // it is caught, so the stop action is sent regardless.
                try {
                    repository.database.getReference("driverLocations").child(uid).updateChildren(rtdbData)
                } catch (e: Throwable) {
                }
                Log.d("laynlogs - FirestoreDriverConsoleRepository", "\ud83d\uded1 [SERVICE STOP] Stopping DriverLocationService for uid=" + uid)
                val context = repository.context
                val intent = Intent(context, DriverLocationService::class.java)
                intent.setAction("com.beldania.laynfleet.action.STOP_LOCATION")
                context.startService(intent)
                return Unit
            }
            else -> {
                val database = repository.database
                val context = repository.context
                // The run block holds the Firestore steps; returning from it at label 3 continues
                // with the database and service steps once the online write completes.
                run {
                    val readResult: Any?
                    when (label) {
                        0 -> {
                            result.throwOnFailure()
                            val task = repository.driverDocument(uid).get()
                            label = 1
                            readResult = awaitTask(task, this)
                            if (readResult === coroutineSuspended) {
                                return coroutineSuspended
                            }
                        }
                        1 -> {
                            result.throwOnFailure()
                            readResult = result.getOrNull()
                        }
                        // Label 2 is reached only after the offline write that follows a missing
                        // permission, so resuming there throws the same permission error.
                        2 -> {
                            result.throwOnFailure()
                            throw IllegalStateException("Location permission is required to go online")
                            return null
                        }
                        3 -> {
                            result.throwOnFailure()
                            return@run
                        }
                        else -> {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                    }
                    val driverSnapshot = readResult as DocumentSnapshot
                    val rawApprovalStatus = driverSnapshot.getString("approvalStatus")
                    // A null or unrecognized status ends in the catch and becomes PENDING, which
                    // then fails the APPROVED check.
                    val approvalStatus: ApprovalStatus = try {
                        ApprovalStatus.valueOf(rawApprovalStatus ?: "")
                    } catch (e: Throwable) {
                        ApprovalStatus.PENDING
                    }
                    Log.d("laynlogs - FirestoreDriverConsoleRepository", "\ud83d\udd0d [FIRESTORE GET] " + repository.driverDocument(uid).getPath() + " => raw: " + driverSnapshot.getData() + " | approval=" + approvalStatus)
                    // Any status other than APPROVED throws an IllegalStateException naming the
                    // status, before anything is written.
                    if (approvalStatus != ApprovalStatus.APPROVED) {
                        throw IllegalStateException(("Driver must be approved before going online (current status: " + approvalStatus + ")"))
                    }
                    // Without location permission the driver is written offline with a merge
                    // before the error is thrown, so Firestore does not keep an earlier online
                    // flag.
                    if (!DriverLocationService.hasLocationPermission(context)) {
                        Log.w("laynlogs - FirestoreDriverConsoleRepository", "\ud83d\udeab [GO ONLINE BLOCKED] uid=" + uid + " lacks location permission on device")
                        val firestoreData2 = mapOf("online" to false)
                        val writeTask = repository.driverDocument(uid).set(firestoreData2, SetOptions.merge())
                        label = 2
                        if (awaitTask(writeTask, this) === coroutineSuspended)
                            return coroutineSuspended
                        throw IllegalStateException("Location permission is required to go online")
                        return null
                    }
                    val firestoreData2 = mapOf("online" to true)
                    Log.d("laynlogs - FirestoreDriverConsoleRepository", "\u270f\ufe0f [FIRESTORE SET(MERGE)] " + repository.driverDocument(uid).getPath() + " => " + firestoreData2)
                    val writeTask = repository.driverDocument(uid).set(firestoreData2, SetOptions.merge())
                    label = 3
                    if (awaitTask(writeTask, this) === coroutineSuspended)
                        return coroutineSuspended
                }
                // goOnline and the node update are each wrapped so an exception from either does
                // not prevent the service start; the update task is not awaited.
                try {
                    database.goOnline()
                } catch (e: Throwable) {
                }
                // Unlike the offline path, this update also writes the uid, and updatedAt uses the
                // server-side timestamp placeholder.
                val rtdbData2 = mapOf("uid" to uid, "online" to true, "updatedAt" to ServerValue.TIMESTAMP)
                Log.d("laynlogs - FirestoreDriverConsoleRepository", "\u270f\ufe0f [RTDB UPDATE] /driverLocations/" + uid + " => {uid=" + uid + ", online=true, updatedAt=ServerValue.TIMESTAMP}")
                try {
                    database.getReference("driverLocations").child(uid).updateChildren(rtdbData2)
                } catch (e: Throwable) {
                }
                Log.d("laynlogs - FirestoreDriverConsoleRepository", "\ud83d\ude80 [SERVICE START] Starting DriverLocationService foreground service for uid=" + uid)
                DriverLocationService.start(context, uid)
                return Unit
            }
        }
    }
}
