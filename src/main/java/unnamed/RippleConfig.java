/*
 * Holds one color, set by its only constructor to ColorSupport.unspecified; equality needs another
 * RippleConfig and passes both colors to a ULong helper, and hashCode is the color's hash times
 * 31.
 */
package unnamed;

import kotlin.ULong;

public final class RippleConfig {
    public final long color;

    public RippleConfig() {
        this.color = ColorSupport.unspecified;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof RippleConfig) && ULong.a(this.color, ((RippleConfig) obj).color);
        }
        return true;
    }

    public final int hashCode() {
        return Long.hashCode(this.color) * 31;
    }

    public final String toString() {
        return "RippleConfiguration(color=" + ColorSupport.colorToString(this.color) + ", rippleAlpha=null)";
    }
}
