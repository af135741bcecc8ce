/*
 * One suspend block class with three bodies, chosen by variant. Variant 0 launches two child tasks
 * in the receiving scope: one over events and actions, and one over results. Variant 1 reacts to
 * the current PermissionPrompt. A null prompt resets both flags and calls a callback; otherwise
 * the body requests location permissions or sets one of the flags. Variant 2 runs once a
 * transition's source has reached its target: it marks pending items complete and removes every
 * map entry except the target's. create copies the captures into a new instance of the same
 * variant, storing the scope as receiver only for variant 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.Manifest
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Suspend block shared by several call sites; [variant] selects the body. */
class PermissionFlowLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    @JvmField val variant: Int
    /**
     * Declared var because create sets it to the scope after construction in variant 0; in
     * variants 1 and 2 it holds captured state.
     */
    @JvmField var receiver: Any?
    @JvmField val firstCapture: Any?
    @JvmField val secondCapture: Any?
    @JvmField val thirdCapture: Any?
    @JvmField val fourthCapture: Any?

    constructor(
        receiver: Any?,
        firstCapture: Any?,
        secondCapture: Any?,
        thirdCapture: ObservedValue,
        fourthCapture: Any?,
        completion: Continuation<Any?>?,
        variant: Int,
    ) : super(2, completion) {
        this.variant = variant
        this.receiver = receiver
        this.firstCapture = firstCapture
        this.secondCapture = secondCapture
        this.thirdCapture = thirdCapture
        this.fourthCapture = fourthCapture
    }

    /**
     * Constructor for variant 0; receiver starts null and is filled in by create.
     */
    constructor(
        host: HostState,
        events: EventSource,
        actions: ActionSink,
        results: ResultSink,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        variant = 0
        receiver = null
        firstCapture = host
        secondCapture = events
        thirdCapture = actions
        fourthCapture = results
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (variant) {
        0 -> PermissionFlowLambda(
            firstCapture as HostState,
            secondCapture as EventSource,
            thirdCapture as ActionSink,
            fourthCapture as ResultSink,
            completion as Continuation<Any?>,
        ).also {
            // The launching scope becomes the receiver that invokeSuspend uses to start the
            // children.
            it.receiver = value
        }
        1 -> PermissionFlowLambda(
            receiver as PermissionState,
            firstCapture as PermissionLauncher,
            secondCapture as Function0<*>,
            thirdCapture as FlagState,
            fourthCapture as FlagState,
            completion as Continuation<Any?>,
            1,
        )
        else -> PermissionFlowLambda(
            receiver as EntryTransition,
            firstCapture as PermissionHolder,
            secondCapture as Map<*, *>,
            thirdCapture as ObservedValue,
            fourthCapture as Store,
            completion as Continuation<Any?>,
            2,
        )
    } as Continuation<Unit>

    /**
     * Only variant 0 returns invokeSuspend's result; variants 1 and 2 discard it and return Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return when (variant) {
            0 -> (create(scope, continuation) as PermissionFlowLambda).invokeSuspend(Result.success(Unit))
            1 -> {
                (create(scope, continuation) as PermissionFlowLambda).invokeSuspend(Result.success(Unit))
                Unit
            }
            else -> {
                (create(scope, continuation) as PermissionFlowLambda).invokeSuspend(Result.success(Unit))
                Unit
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? = when (variant) {
        0 -> {
            result.throwOnFailure()
            val scope = receiver as CoroutineScope
            val host = firstCapture as HostState
            // Starts two independent children. Neither waits for the other, and this body
            // completes once both are launched.
            scope.launch(
                block = ScopeTask(host, secondCapture as EventSource, thirdCapture as ActionSink, null, 2)
                    as suspend CoroutineScope.() -> Unit,
            )
            scope.launch(
                block = SharedTask(host, fourthCapture as ResultSink, null, 6) as suspend CoroutineScope.() -> Unit,
            )
        }
        1 -> {
            // Both flags are taken from the captures before any failure is rethrown.
            val loaded = thirdCapture as FlagState
            val refreshing = fourthCapture as FlagState
            result.throwOnFailure()
            // A null prompt clears the refreshing and loaded flags first and then runs the
            // callback.
            when ((receiver as PermissionState).state.value as PermissionPrompt?) {
                null -> {
                    PermissionFlags.setRefreshing(refreshing, false)
                    PermissionFlags.setLoaded(loaded, false)
                    (secondCapture as Function0<*>).invoke()
                }
                // Requests fine and coarse location together in a single launch.
                PermissionPrompt.REQUEST_PERMISSION -> (firstCapture as PermissionLauncher).launch(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                )
                PermissionPrompt.MARK_LOADED -> PermissionFlags.setLoaded(loaded, true)
                PermissionPrompt.MARK_REFRESHING -> PermissionFlags.setRefreshing(refreshing, true)
            }
            Unit
        }
        else -> {
            val sinkMap = secondCapture as MutableMap<Any?, Any?>
            val holder = firstCapture as PermissionHolder
            result.throwOnFailure()
            val state = receiver as EntryTransition
            val current = state.source.current()
            val target = state.target
            // Proceeds only when the source has reached the target value and the holder's
            // repository value is either null or equal to the target.
            if (current == target.value &&
                (holder.repository.value as ListItem? == null || target.value == holder.repository.value as ListItem?)
            ) {
                // Every pending item is marked complete in the store's entry state before the map
                // is pruned.
                val pending = (thirdCapture as ObservedValue).value as List<ListItem>
                val store = fourthCapture as Store
                for (item in pending) {
                    store.entryState().markComplete(item)
                }
                // Keep only the entry of the current target, drop all others
                val others = LinkedHashMap<Any?, Any?>()
                // Keys to drop are first copied into a separate map and then removed, so the map
                // is not changed while its own iterator is open. For example, keys a, b and c with
                // a target id of b leave only b.
                val iterator = sinkMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.key != (target.value as ListItem).id) {
                        others[entry.key] = entry.value
                    }
                }
                val removing = others.entries.iterator()
                while (removing.hasNext()) {
                    sinkMap.remove(removing.next().key)
                }
            }
            Unit
        }
    }
}
