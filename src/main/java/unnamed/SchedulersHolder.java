/*
 * Sets up static scheduler references once, when the class loads. Each default scheduler holder is
 * checked for null, and any failure is rethrown through ExceptionHelper.wrapOrThrow, which makes
 * class setup fail. Only the computation and io schedulers are kept in fields; the single,
 * trampoline and new-thread defaults are read only for their checks.
 */
package unnamed;

import java.util.Objects;

public abstract class SchedulersHolder {
    public static final ComputationScheduler computation;
    public static final IoScheduler io;

    static {
        try {
            // A null default throws NullPointerException with this message, and that exception is
            // then passed to wrapOrThrow.
            Objects.requireNonNull(SingleSchedulerHolder.DEFAULT, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
        ComputationScheduler computationScheduler;
        try {
            computationScheduler = ComputationSchedulerHolder.DEFAULT;
            Objects.requireNonNull(computationScheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
        computation = computationScheduler;
        IoScheduler ioScheduler;
        try {
            ioScheduler = IoSchedulerHolder.DEFAULT;
            Objects.requireNonNull(ioScheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
        io = ioScheduler;
        int trampolineValue = TrampolineHolder.VALUE;
        try {
            Objects.requireNonNull(NewThreadSchedulerHolder.DEFAULT, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }
}
