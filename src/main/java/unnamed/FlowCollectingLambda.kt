/*
 * A suspend block taking a scope and a continuation that collects a ValueSource into a
 * ValueCollector. Variant 0 wraps the collector in a PathSupplier before collecting, and variant 1
 * passes the collector directly. The two constructors differ only in argument order, and that
 * order alone sets variant. invoke builds a fresh copy through create and runs it. invokeSuspend
 * uses label to tell the first run, which starts collecting, from the resume after collect
 * suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class FlowCollectingLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    @JvmField var label: Int = 0
    @JvmField val variant: Int
    @JvmField val flow: ValueSource
    @JvmField val collector: ValueCollector

    /**
     * Flow-first argument order yields variant 1.
     */
    constructor(flow: ValueSource, collector: ValueCollector, completion: Continuation<Any?>?) : super(2, completion) {
        variant = 1
        this.flow = flow
        this.collector = collector
    }

    /**
     * Collector-first argument order yields variant 0.
     */
    constructor(collector: ValueCollector, flow: ValueSource, completion: Continuation<Any?>?) : super(2, completion) {
        variant = 0
        this.collector = collector
        this.flow = flow
    }

    /**
     * Ignores value and rebuilds with the same argument order, so the copy keeps this instance's
     * variant.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (variant) {
        0 -> FlowCollectingLambda(collector, flow, completion as Continuation<Any?>)
        else -> FlowCollectingLambda(flow, collector, completion as Continuation<Any?>)
    } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return when (variant) {
            0 -> (create(scope, continuation) as FlowCollectingLambda).invokeSuspend(Result.success(Unit))
            else -> (create(scope, continuation) as FlowCollectingLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val wrapper = PathSupplier(collector)
                        label = 1
                        // label is set to 1 before collect, so a resume after suspension lands in
                        // the branch that only rethrows a failure.
                        if (flow.collect(wrapper, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // On resume after collection ends, this rethrows any failure and otherwise
                    // completes with Unit.
                    1 -> result.throwOnFailure()
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
            else -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        label = 1
                        if (flow.collect(collector, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
        }
    }
}
