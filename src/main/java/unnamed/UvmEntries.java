/*
 * A parcelable list of UvmEntry values. toJson turns each entry into a three-element array, equals
 * compares the lists as sets, hashCode hashes a HashSet copy to match, and writeToParcel stores
 * the list as field 1 inside a header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class UvmEntries extends ParcelableBase {
    public static final Parcelable.Creator<UvmEntries> CREATOR = new ParcelCreator(15);
    public final List entries;

    public UvmEntries(ArrayList arrayList) {
        this.entries = arrayList;
    }

    public final JSONArray toJson() {
        try {
            JSONArray jSONArray = new JSONArray();
            List list = this.entries;
            // A null list gives an empty array, not null; null is returned only after a
            // JSONException.
            if (list == null) {
                return jSONArray;
            }
            for (int i = 0; i < list.size(); i++) {
                UvmEntry entry = (UvmEntry) list.get(i);
                JSONArray jSONArray2 = new JSONArray();
                // Each inner array is [verificationMethod, protectionType, matcherProtectionType]
                // in this order, so readers must decode by position.
                jSONArray2.put(entry.verificationMethod);
                jSONArray2.put(entry.protectionType);
                jSONArray2.put(entry.matcherProtectionType);
                jSONArray.put(i, jSONArray2);
            }
            return jSONArray;
        } catch (JSONException e) {
            Log2.logError("Error encoding UvmEntries to JSON object", e);
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof UvmEntries)) {
            return false;
        }
        List list = ((UvmEntries) obj).entries;
        List list2 = this.entries;
        if (list2 == null && list == null) {
            return true;
        }
        // Order and duplicates are ignored: [a, b] equals [b, a, a], because each list contains
        // every element of the other.
        return list2 != null && list != null && list2.containsAll(list) && list.containsAll(list2);
    }

    @Override
    public final int hashCode() {
        List list = this.entries;
        // Hashing a HashSet copy gives [a, b] and [b, a, a] the same hash, which matches equals.
        return Arrays.hashCode(new Object[]{list == null ? null : new HashSet(list)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishHeader is given the position returned by beginHeader, so the two calls must
        // enclose every field write.
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeList(parcel, 1, this.entries, false);
        ParcelWriter.finishHeader(headerStart, parcel);
    }
}
