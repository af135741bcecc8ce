/*
 * Schedules runnables on an Android Handler as asynchronous messages tagged with this worker, so
 * dispose() can drop all pending ones in one call. After disposal, new work gets an empty handle
 * and is not posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class ScheduledWorker extends SchedulerWorker {

    public final Handler handler;

    public volatile boolean disposed;

    public ScheduledWorker(Handler handler) {
        this.handler = handler;
    }

    @Override
    public WorkHandle schedule(Runnable run, long delay, TimeUnit unit) {
        // A null unit is reported through CoroutineGuard.requireNonNull and yields null.
        if (unit == null) {
            CoroutineGuard.requireNonNull("unit == null");
            return null;
        }

        if (disposed) {
            return EmptyWorkHandle.INSTANCE;
        }

        PostedRunnable scheduled = new PostedRunnable(handler, run);

        Message message = Message.obtain(handler, scheduled);
        // Tag the message with this worker so dispose() can remove it.
        message.obj = this;
        // Asynchronous messages are not held back by synchronization barriers on the looper.
        message.setAsynchronous(true);

        // dispose() may have run while the message was being posted.
        handler.sendMessageDelayed(message, unit.toMillis(delay));
        if (disposed) {
            handler.removeCallbacks(scheduled);
            return EmptyWorkHandle.INSTANCE;
        }

        return scheduled;
    }

    @Override
    public void dispose() {
        disposed = true;
        // Removes every queued message whose obj is this worker, which covers all work posted by
        // schedule().
        handler.removeCallbacksAndMessages(this);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
