/*
 * Packs a drawable's intrinsic size into one long and holds a lazily created shared value.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class DrawableSizes {
    /**
     * Created on first access without locking, so concurrent first access is not guarded.
     */
    public static final Lazy mainHandler = LazyKt.lazy(LazyThreadSafetyMode.NONE, new DefaultValueFactory(17));

    public static final long packIntrinsicSize(Drawable drawable) {
        // Width goes into the high 32 bits and height into the low 32 as raw float bits; a
        // negative intrinsic width or height gives the marker below.
        if (drawable.getIntrinsicWidth() >= 0 && drawable.getIntrinsicHeight() >= 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            return (long) Float.floatToRawIntBits(width) << 32 | (4294967295L & Float.floatToRawIntBits(height));
        }
        // packed marker for an unspecified size
        return 9205357640488583168L;
    }
}
