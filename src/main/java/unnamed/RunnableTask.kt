/*
 * Bundles several unrelated deferred jobs into one Runnable: an integer type picks the branch in
 * run(), and three untyped slots carry that branch's inputs, which run() casts back to the types
 * it expects. The branches start a floating text action mode, deliver a listener event unless
 * muted, chain a supplied Task into a completion source, schedule a transport event through a
 * backend, load emoji font metadata, hand an intent to a messaging service, write local mutations
 * and record their completion source, and allocate a query target id. Slots must hold the types
 * each branch expects, or the casts throw ClassCastException.
 */
package unnamed

import android.content.Intent
import android.view.ActionMode
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.EnhancedIntentService
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger
import kotlin.jvm.internal.Intrinsics

class RunnableTask : Runnable {

    /**
     * Values 0 to 6 have their own branches; any other value runs the target-allocation branch.
     */
    @JvmField
    val type: Int
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fourth: Any?
    private var callback: ScheduleCallback? = null

    /**
     * Only this constructor sets callback, so a type 3 task built with the four-argument
     * constructor reports its outcome to no one.
     */
    constructor(
        scheduler: EventScheduler,
        context: BackendContext,
        callback: ScheduleCallback,
        event: EventRecord
    ) {
        // This constructor always selects type 3; the callback is told the outcome.
        this.type = 3
        this.second = scheduler
        this.third = context
        this.fourth = event
        this.callback = callback
    }

    /**
     * Argument order is second, third, fourth, then type last.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, type: Int) {
        this.type = type
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    override fun run() {
        when (this.type) {

            0 -> {
                // Starts a floating action mode on the host's view (type 1 is
                // ActionMode.TYPE_FLOATING); a null mode means none was started, and the closer is
                // then invoked.
                val host = this.second as ActionModeHost
                val callbackSource = this.third as TextActionCallback
                val closer = this.fourth as ActionModeCloser

                val mode: ActionMode? = host.view.startActionMode(FloatingActionModeCallback(callbackSource), 1)
                Intrinsics.areEqual(host.actionMode, mode)

                if (mode == null) {
                    closer.close()
                }
            }

            1 -> {
                // muted is read when the task runs, not when it was posted, so muting in between
                // still suppresses delivery; error may be null.
                val guarded = this.second as GuardedListener
                val value = this.third
                val error = this.fourth as ListenerError?

                if (!guarded.muted) {
                    guarded.listener.onEvent(value, error)
                }
            }

            2 -> {
                val supplier = this.second as TaskSupplier
                val executor = this.third as Executor
                val completionSource = this.fourth as TaskCompletionSource<Any?>

                // On success the task's outcome is forwarded to the completion source through
                // CompletionForwarder on the given executor. An Exception from supplier.call()
                // fails the source directly; any other Throwable is wrapped in
                // IllegalStateException first.
                try {
                    (supplier.call() as Task<Any?>).continueWith(executor, CompletionForwarder(completionSource, 3))
                } catch (e: Exception) {
                    completionSource.setException(e)
                } catch (e: Throwable) {
                    completionSource.setException(
                        IllegalStateException("Unhandled throwable in callTask.", e)
                    )
                }
            }

            3 -> {
                val scheduler = this.second as EventScheduler
                val context = this.third as BackendContext
                // The backend name is read before the try, so a failure in reading it is not
                // caught by this branch.
                val backendName = context.backendName
                val event = this.fourth as EventRecord

                val logger: Logger = EventScheduler.LOGGER

                try {
                    // A missing backend is not thrown; it is logged and handed to the callback as
                    // IllegalArgumentException.
                    val backend = scheduler.backendRegistry.find(backendName)
                    if (backend == null) {
                        val msg = "Transport backend '$backendName' is not registered"
                        logger.warning(msg)
                        callback?.onSchedule(IllegalArgumentException(msg))
                    } else {
                        val decorated = (backend as BackendImpl).decorate(event)
                        // Persistence runs inside the guard's critical section, and success is
                        // reported only after runCritical returns.
                        scheduler.guard.runCritical(PersistEventTask(scheduler, context, decorated, 0))
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Scheduling errors are logged and handed to the callback; the event is lost.
                    logger.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }

            4 -> {
                val config = this.second as FontLoaderConfig
                val callback = this.third as LoadCallback
                val executor = this.fourth as ThreadPoolExecutor
                // Any failure, including a device without a font provider, calls onFailed and
                // shuts the executor down. On success the executor is set on the loader under its
                // lock and also passed to the LoaderCallback, so shutting it down is left to that
                // path.
                try {
                    val provider = FontProviderLookup.find(config.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")

                    val loader = provider.loader as FontMetadataLoader
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    (provider.loader as MetadataLoader).load(LoaderCallback(callback, executor))
                } catch (e: Throwable) {
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }

            5 -> {
                val service = this.second as EnhancedIntentService
                val intent = this.third as Intent
                val source = this.fourth as TaskCompletionSource<Void>

                // Passes service, intent and completion source straight through; this branch adds
                // no logic of its own.
                EnhancedIntentService.a(service, intent, source)
            }

            6 -> {
                val client = this.second as SyncClient
                val writes = this.third as List<PendingWrite>
                val completionSource = this.fourth as TaskCompletionSource<*>
                val engine = client.engine as SyncCoordinator
                // checkState runs before any write. Keys are collected into a HashSet, so
                // duplicates collapse, and all writes share one timestamp inside a single
                // persistence transaction.
                engine.checkState("writeMutations")
                val store = engine.localStore
                val timestamp = WriteTimestamp(Date())
                val keys = HashSet<Any?>()
                for (write in writes) {
                    keys.add(write.documentKey)
                }
                val result = store.persistence.runTransaction(
                    "Locally write mutations",
                    LocalWriteTask(store, keys, writes, timestamp)
                ) as WriteResult
                val batchId = result.batchId
                val callbacks = engine.pendingCallbacks
                // Completion sources are indexed by current owner, then by the batch id from the
                // local write; the owner's map is created on first use.
                var callbacksForOwner = callbacks[engine.currentOwner]
                if (callbacksForOwner == null) {
                    callbacksForOwner = HashMap()
                    callbacks[engine.currentOwner] = callbacksForOwner
                }
                callbacksForOwner[batchId] = completionSource
                // Local changes are published first; pending writes are flushed to the remote side
                // only afterwards.
                engine.publishChanges(result.changes, null)
                engine.remote.flushWrites()
            }

            else -> {
                val store = this.second as LocalWriteStore
                val allocation = this.third as TargetAllocation
                val target = this.fourth as QueryTarget
                val generator = store.idGenerator
                val targetId = generator.nextId
                // Ids advance by 2 per allocation. With nextId 4, this target gets 4 and the
                // generator moves to 6, so every id from this generator keeps the parity of the
                // first one.
                generator.nextId = targetId + 2
                allocation.targetId = targetId
                val record = TargetRecord(
                    target,
                    targetId,
                    store.persistence.sequenceSource().current(),
                    TargetUsage.LISTEN
                )
                allocation.record = record
                val cache = store.targetCache
                cache.addTarget(record)
                val recordId = record.targetId
                // The cache keeps running maxima: a record with id 4 raises highestTargetId only
                // if it was below 4, and the sequence number is handled the same way. targetCount
                // grows by one per call, and saveMetadata persists all three.
                if (recordId > cache.highestTargetId) {
                    cache.highestTargetId = recordId
                }
                val sequence = record.sequenceNumber
                if (sequence > cache.highestSequence) {
                    cache.highestSequence = sequence
                }
                cache.targetCount += 1L
                cache.saveMetadata()
            }
        }
    }
}
