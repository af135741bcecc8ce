/*
 * Holds four fixed option values and writes them to a Parcel as an object with numbered fields. It
 * is read back through the shared ParcelCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelOptions extends SafeParcelBase {

  public static final Parcelable.Creator<ParcelOptions> CREATOR = new ParcelCreator(2);

  public final int count;
  public final boolean enabled;
  public final long timestamp;
  public final boolean active;

  public ParcelOptions(int count, boolean enabled, long timestamp, boolean active) {
    this.count = count;
    this.enabled = enabled;
    this.timestamp = timestamp;
    this.active = active;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Each field gets a header with its id and size in bytes. The int and the booleans, written as
    // 1 or 0, take 4 bytes and the long takes 8. finishObjectHeader then closes the object that
    // was begun at start.
    int start = ParcelWriter.beginObjectHeader(20293, parcel);
    ParcelWriter.writeHeader(parcel, 1, 4);
    parcel.writeInt(count);
    ParcelWriter.writeHeader(parcel, 2, 4);
    parcel.writeInt(enabled ? 1 : 0);
    ParcelWriter.writeHeader(parcel, 3, 8);
    parcel.writeLong(timestamp);
    ParcelWriter.writeHeader(parcel, 4, 4);
    parcel.writeInt(active ? 1 : 0);
    ParcelWriter.finishObjectHeader(start, parcel);
  }
}
