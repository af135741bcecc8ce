/*
 * Continuation wrapper that keeps thread-context values in place around a resumption. It holds a
 * context and the value to restore as a Pair in a ThreadLocal. afterResume and afterCompletion put
 * that value back. restoreThreadLocal lets another resume learn whether the saved value was
 * already restored. The volatile flag records that something was ever saved, so the ThreadLocal is
 * read only after a save.
 */
package unnamed;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class ThreadContextContinuation extends ContinuationBase {
    public final ThreadLocal contextHolder;
    private volatile boolean threadLocalIsSet;

    public ThreadContextContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        // A context missing the ThreadContextKeys.key element has it added; a context that already
        // has it is used as is.
        super(continuation, coroutineContext.get(ThreadContextKeys.key) == null ? coroutineContext.plus(ThreadContextKeys.key) : coroutineContext);
        ThreadLocal threadLocal = new ThreadLocal();
        this.contextHolder = threadLocal;
        // When the interceptor is a CoroutineDispatcher, nothing is captured here.
        if (continuation.getContext().get(ContinuationInterceptor.Key) instanceof CoroutineDispatcher) {
            return;
        }
        // Otherwise the context's thread values are installed and immediately undone, and the
        // returned old values are saved for a later restore.
        Object objUpdateThreadContext = ThreadContextKt.updateThreadContext(coroutineContext, null);
        ThreadContextKt.restoreThreadContext(coroutineContext, objUpdateThreadContext);
        saveThreadContext(coroutineContext, objUpdateThreadContext);
    }

    @Override
    public final void afterCompletion() {
        restoreThreadContext();
    }

    public final boolean restoreThreadLocal() {
        // Returns false only when a value was saved and has already been restored, meaning the
        // flag is set and the slot is empty; the slot is cleared either way. For example, after
        // restoreThreadContext has run, the result is false and afterResume skips its own restore.
        boolean alreadyRestored = this.threadLocalIsSet && this.contextHolder.get() == null;
        this.contextHolder.remove();
        return !alreadyRestored;
    }

    public final void restoreThreadContext() {
        // The slot is removed after restoring, so a second call on the same thread finds nothing
        // and does nothing.
        if (this.threadLocalIsSet) {
            Pair pair = (Pair) this.contextHolder.get();
            if (pair != null) {
                ThreadContextKt.restoreThreadContext((CoroutineContext) pair.getFirst(), pair.getSecond());
            }
            this.contextHolder.remove();
        }
    }

    public final void saveThreadContext(CoroutineContext coroutineContext, Object obj) {
        // The flag is set before the value is stored, so any later restore call reads the slot.
        this.threadLocalIsSet = true;
        this.contextHolder.set(new Pair(coroutineContext, obj));
    }

    @Override
    public final void afterResume(Object obj) {
        // This wrapper's saved context is restored before the delegate is resumed.
        restoreThreadContext();
        Object result = ResultKt.recoverResult(obj);
        Continuation continuation = this.continuation;
        CoroutineContext context = continuation.getContext();
        ThreadContextContinuation undispatchedCompletion = null;
        Object oldValue = ThreadContextKt.updateThreadContext(context, null);
        // An undispatched completion is looked up only when updateThreadContext returned something
        // other than UNDEFINED.
        if (oldValue != ThreadContextKt.UNDEFINED) {
            undispatchedCompletion = UndispatchedKt.updateUndispatchedCompletion(continuation, context, oldValue);
        }
        try {
            continuation.resumeWith(result);
        } catch (Throwable th) {
            // The delegate's context is restored whether resumeWith throws or returns, unless an
            // undispatched completion reports that its value was already restored.
            if (undispatchedCompletion == null || undispatchedCompletion.restoreThreadLocal()) {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
            throw th;
        }
        if (undispatchedCompletion == null || undispatchedCompletion.restoreThreadLocal()) {
            ThreadContextKt.restoreThreadContext(context, oldValue);
        }
    }
}
