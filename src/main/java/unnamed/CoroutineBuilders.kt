/*
 * Starts coroutines on a CoroutineScope and switches context inside a running coroutine. launchOn
 * and startCoroutine both merge the scope's context with the given one through
 * newCoroutineContext, create a coroutine object, start it with itself as receiver and return it
 * as the handle; launch only forwards to startCoroutine. withCoroutineContext picks one of three
 * paths by comparing the merged context with the caller's: identical context, same interceptor, or
 * a new dispatcher. On the last path the block is resumed through the dispatcher and then raced
 * against its own completion through an integer decision field.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun <T> CoroutineScope.launchOn(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> T
): DeferredCoroutine<T> {
    // Combine the scope's context with the given one.
    val newContext = newCoroutineContext(context)
    val coroutine = DeferredCoroutine<T>(newContext, true)
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
    return coroutine
}


fun CoroutineScope.startCoroutine(
    context: CoroutineContext,
    start: CoroutineStart,
    block: suspend CoroutineScope.() -> Unit
): StandaloneCoroutine {
    val newContext = newCoroutineContext(context)
    // Only the LAZY case passes block to the constructor as well as to start.
    val coroutine = if (start == CoroutineStart.LAZY)
        LazyStandaloneCoroutine(newContext, block) else
        StandaloneCoroutine(newContext, true)
    coroutine.start(start, coroutine, block)
    return coroutine
}

fun CoroutineScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): StandaloneCoroutine = startCoroutine(context, start, block)

/**
 * Runs [block] in the current context combined with [context] and returns its result.
 */
suspend fun <T> withCoroutineContext(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
): T = suspendCoroutineUninterceptedOrReturn sc@{ uCont ->
    val oldContext = uCont.context
    // Copyable elements are merged one by one, anything else is simply added
    val newContext = if (!context.fold(false) { result, element -> result || element is CopyableThreadContextElement<*> }) {
        oldContext + context
    } else {
        // Any copyable element in context sends the merge through foldCopies instead of plain
        // context addition.
        foldCopies(oldContext, context, false)
    }
    // Throws here, before any path is taken, if the merged context's job is no longer active.
    newContext.ensureActive()
    // fast path #1 -- new context is the same as the old one
    if (newContext === oldContext) {
        val coroutine = ScopeCoroutine(uCont, newContext)
        return@sc coroutine.startUndispatched(true, coroutine, block)
    }
    // fast path #2 -- the new dispatcher is the same as the old one
    if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
        val coroutine = UndispatchedCoroutine(uCont, newContext)
        val threadContext = coroutine.context
        // Thread-context elements are installed for the undispatched run and restored in finally,
        // whether the block returns, throws or suspends.
        val oldValue = updateThreadContext(threadContext, null)
        try {
            return@sc coroutine.startUndispatched(true, coroutine, block)
        } finally {
            restoreThreadContext(threadContext, oldValue)
        }
    }
    // slowest path -- use new dispatcher
    val coroutine = DispatchedCoroutine(uCont, newContext)
    try {
        val continuation = block.createCoroutineUnintercepted(coroutine, coroutine).intercepted()
        resumeCancellableWith(Result.success(Unit), continuation)
    } catch (e: Throwable) {
        // A DispatchException is unwrapped so the coroutine fails with the underlying cause and
        // the caller receives that same cause.
        val cause = if (e is DispatchException) e.cause else e
        coroutine.resumeWith(Result.failure(cause))
        throw cause
    }
    // Decision values: 0 = undecided, 1 = suspended, 2 = resumed
    do {
        val unsafe = UnsafeHolder.unsafe
        val offset = DispatchedCoroutine.decisionOffset
        // Example: if the block already finished during dispatch, the field reads 2 and its state
        // is returned or its exception rethrown; if it reads 0, the CAS sets it to 1 and the
        // caller suspends, so the later resume delivers the result.
        val decision = unsafe.getIntVolatile(coroutine, offset)
        if (decision != 0) {
            if (decision == 2) {
                val state = unboxState(coroutine.state)
                if (state is CompletedExceptionally) throw state.cause
                return@sc state
            }
            error("Already suspended")
        }
    } while (!unsafe.compareAndSwapInt(coroutine, offset, 0, 1))
    COROUTINE_SUSPENDED
}
