/*
 * A 2D offset packed into one long, with x's float bits in the high 32 and y's in the low 32. The
 * static helpers unpack both halves with Float.intBitsToFloat, work on each component in float
 * arithmetic and repack, so callers can work on raw longs without allocating. The Offset class
 * only wraps such a long to provide equals, hashCode and toString.
 */
package unnamed;

public final class Offset {
    public final long packedValue;

    // bit 1 of mask keeps x of packed (else 0), bit 2 keeps y of packed (else the given y)
    public static long copy(long packed, float y, int mask) {
        float newX;
        float newY;
        // E.g. for packed (3, 4) and y 9: mask 1 gives (3, 9), mask 3 gives (3, 4) and mask 0
        // gives (0, 9).
        if ((mask & 1) != 0) {
            newX = Float.intBitsToFloat((int) (packed >> 32));
        } else {
            newX = 0.0f;
        }
        if ((mask & 2) != 0) {
            newY = Float.intBitsToFloat((int) (packed & 4294967295L));
        } else {
            newY = y;
        }
        // Masking y's bits to the low 32 stops its sign bit from spilling into x's half when the
        // two are ORed.
        return ((long) Float.floatToRawIntBits(newX) << 32) | (Float.floatToRawIntBits(newY) & 4294967295L);
    }

    public Offset(long packedValue) {
        this.packedValue = packedValue;
    }

    /**
     * Compares raw bits, so 0.0 and -0.0 differ while two NaNs with identical bits are equal.
     */
    public static final boolean equals_impl0(long packed, long other) {
        return packed == other;
    }

    /**
     * E.g. (3, 4) divided by 2 gives (1.5, 2); a divisor of 0 gives infinities or NaN under float
     * rules.
     */
    public static final long div_impl(long packed, float divisor) {
        float x = Float.intBitsToFloat((int) (packed >> 32)) / divisor;
        float y = Float.intBitsToFloat((int) (packed & 4294967295L)) / divisor;
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 4294967295L);
    }

    public static final float getX_impl(long packed) {
        return Float.intBitsToFloat((int) (packed >> 32));
    }

    public static final float getY_impl(long packed) {
        return Float.intBitsToFloat((int) (packed & 4294967295L));
    }

    /**
     * Euclidean length from the origin; e.g. (3, 4) gives 5.
     */
    public static final float getDistance_impl(long packed) {
        float x = Float.intBitsToFloat((int) (packed >> 32));
        float y = Float.intBitsToFloat((int) (packed & 4294967295L));
        return (float) Math.sqrt((y * y) + (x * x));
    }

    /**
     * Subtracts component by component; e.g. (5, 7) minus (2, 3) gives (3, 4).
     */
    public static final long minus(long packed, long other) {
        return ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (packed >> 32)) - Float.intBitsToFloat((int) (other >> 32))) << 32) | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (packed & 4294967295L)) - Float.intBitsToFloat((int) (other & 4294967295L))) & 4294967295L);
    }

    /**
     * Adds component by component; e.g. (1, 2) plus (3, 4) gives (4, 6).
     */
    public static final long plus(long packed, long other) {
        return ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (other >> 32)) + Float.intBitsToFloat((int) (packed >> 32))) << 32) | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (packed & 4294967295L)) + Float.intBitsToFloat((int) (other & 4294967295L))) & 4294967295L);
    }

    /**
     * Scales both components by the same factor; e.g. (1, 2) times 3 gives (3, 6).
     */
    public static final long times(long packed, float factor) {
        return ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (packed >> 32)) * factor) << 32) | (Float.floatToRawIntBits(factor * Float.intBitsToFloat((int) (packed & 4294967295L))) & 4294967295L);
    }

    public static String toString_impl(long packed) {
        // both components NaN marks an unspecified offset
        if ((0x7fffffff7fffffffL & packed) != 9205357640488583168L) {
            return "Offset(" + DriverScreenKt.formatFloat(Float.intBitsToFloat((int) (packed >> 32))) + ", " + DriverScreenKt.formatFloat(Float.intBitsToFloat((int) (packed & 4294967295L))) + ")";
        }
        return "Offset.Unspecified";
    }

    /**
     * Equal only to another Offset with identical packed bits, which matches equals_impl0 and
     * hashCode.
     */
    public final boolean equals(Object obj) {
        return (obj instanceof Offset) && this.packedValue == ((Offset) obj).packedValue;
    }

    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    public final String toString() {
        return toString_impl(this.packedValue);
    }
}
