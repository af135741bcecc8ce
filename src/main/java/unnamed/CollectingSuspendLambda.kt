/*
 * Turns a suspending block into a three-argument step that computes a value and emits it
 * downstream. invoke takes a collector, an argument (or, in variant 1, a two-element array) and a
 * continuation, copies them into a fresh instance and starts its state machine. invokeSuspend runs
 * the block at label 0, resumes at label 1 if the block suspended, and at label 2 emits the
 * block's output into the collector before returning Unit. Variant 0 hands the single argument to
 * a one-argument suspend function; variant 1 spreads the array's first two elements into a
 * SuspendBiFunction.
 */
package unnamed

import kotlin.ResultKt
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda

// Suspend lambda that applies [block] to its arguments and emits the result into the collector.
class CollectingSuspendLambda(val block: Function<*>, completion: Continuation<Any?>?, val variant: Int) :
    SuspendLambda(3, completion),
    (Any?, Any?, Any?) -> Any? {
    // The downstream collector the result is emitted into.
    var collector: FlowCollector<Any?>? = null
    // The argument (or argument array) the block is applied to.
    var value: Any? = null
    /**
     * State machine position: 0 before the block runs, 1 while the block is suspended, 2 while
     * emit is suspended; any other value ends in Errors.illegalState.
     */
    var label: Int = 0

    /**
     * Each call builds a new instance instead of reusing this one, so separate calls never share
     * collector, value or label; the return is whatever the first invokeSuspend step yields, Unit
     * or the suspension marker.
     */
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val collector2 = p1 as FlowCollector<Any?>
        return when (variant) {
            0 -> {
                val lambda = CollectingSuspendLambda(block as (Any?, Any?) -> Any?, p3 as Continuation<Any?>?, 0)
                lambda.collector = collector2
                lambda.value = p2
                lambda.invokeSuspend(Unit)
            }
            else -> {
                val arguments = p2 as Array<Any?>
                val lambda = CollectingSuspendLambda(block as SuspendBiFunction, p3 as Continuation<Any?>?, 1)
                lambda.collector = collector2
                lambda.value = arguments
                lambda.invokeSuspend(Unit)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val collector2: FlowCollector<Any?>
                // Starts as the resumed value so that, when re-entered at label 1, the block's
                // late result is what gets emitted.
                var output = result
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        collector2 = collector!!
                        val argument = value
                        val function = block as (Any?, Any?) -> Any?
                        collector = collector2
                        label = 1
                        output = function(argument, this)
                        if (output === coroutineSuspended) {
                            return output
                        }
                    }
                    1 -> {
                        collector2 = collector!!
                        ResultKt.throwOnFailure(result)
                    }
                    2 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The collector field is cleared before emitting, and label 2 means a resume after
                // a suspended emit only checks for failure and finishes with Unit.
                collector = null
                label = 2
                val emit = collector2.emit(output, this)
                return if (emit !== coroutineSuspended) {
                    Unit
                } else {
                    emit
                }
            }
            else -> {
                val collector2: FlowCollector<Any?>
                var output = result
                when (label) {
                    0 -> {
                        ResultKt.throwOnFailure(result)
                        collector2 = collector!!
                        val array = value as Array<*>
                        val function = block as SuspendBiFunction
                        // The array needs at least two elements: [3, 4] calls the block with 3 and
                        // 4, while an array of length 1 throws ArrayIndexOutOfBoundsException when
                        // index 1 is read.
                        val first = array[0]
                        val second = array[1]
                        collector = collector2
                        label = 1
                        output = function.invoke(first, second, this)
                        if (output === coroutineSuspended) {
                            return output
                        }
                    }
                    1 -> {
                        collector2 = collector!!
                        ResultKt.throwOnFailure(result)
                    }
                    2 -> {
                        ResultKt.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                collector = null
                label = 2
                val emit = collector2.emit(output, this)
                return if (emit !== coroutineSuspended) {
                    Unit
                } else {
                    emit
                }
            }
        }
    }
}
