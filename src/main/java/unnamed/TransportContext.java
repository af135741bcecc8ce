/*
 * Groups a backend name, an optional byte array of extras and a Priority into a value whose
 * equality and hash cover all three, comparing the array by content. defaultBuilder returns a
 * builder with priority preset to DEFAULT.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        // The array is stored as given, not copied, so later changes the caller makes through it
        // show up in equals, hashCode and toString.
        this.extras = extras;
        this.priority = priority;
    }

    public static TransportContextBuilder defaultBuilder() {
        TransportContextBuilder transportContextBuilder = new TransportContextBuilder(5, false);
        transportContextBuilder.priority = Priority.DEFAULT;
        return transportContextBuilder;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            // backendName and priority must be non-null here and in hashCode; extras may be null,
            // and two null arrays compare equal.
            if (this.backendName.equals(transportContext.backendName) && Arrays.equals(this.extras, transportContext.extras) && this.priority.equals(transportContext.priority)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003) ^ this.priority.hashCode();
    }

    public final String toString() {
        byte[] bArr = this.extras;
        // Null extras print as an empty string; otherwise the bytes are shown Base64-encoded.
        return "TransportContext(" + this.backendName + ", " + this.priority + ", " + (bArr == null ? "" : Base64.encodeToString(bArr, 2)) + ")";
    }
}
