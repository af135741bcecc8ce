/*
 * Connects a platform Drawable's callbacks to observable state: an invalidate bumps a tick counter
 * and refreshes the stored intrinsic size, while schedule and unschedule requests go to a shared
 * main-thread Handler.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;

public final class AnimatedDrawableCallback implements Drawable.Callback {
    public final DrawableState state;

    public AnimatedDrawableCallback(DrawableState drawableState) {
        this.state = drawableState;
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void invalidateDrawable(Drawable drawable) {
        // getClass() here only checks for null: a null drawable throws NullPointerException before
        // any state is touched.
        drawable.getClass();
        DrawableState drawableState = this.state;
        BusyFlag invalidateTick = drawableState.invalidateTick;
        // The tick changes its value on every invalidate, so anything reading it sees each redraw
        // even when the size stays the same.
        invalidateTick.setValue(((Number) invalidateTick.getValue()).intValue() + 1);
        // The intrinsic size is repacked from the drawable on every invalidate and stored as a new
        // PackedSize, so the stored size follows the drawable.
        long packedValue = DrawableSizes.packIntrinsicSize(drawableState.drawable);
        drawableState.drawableIntrinsicSize.setValue(new PackedSize(packedValue));
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        drawable.getClass();
        runnable.getClass();
        ((Handler) DrawableSizes.mainHandler.getValue()).postAtTime(runnable, when);
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        drawable.getClass();
        runnable.getClass();
        ((Handler) DrawableSizes.mainHandler.getValue()).removeCallbacks(runnable);
    }
}
