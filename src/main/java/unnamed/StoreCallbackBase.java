/*
 * Abstract StoreCallback base built on a Play services auth blockstore class, with NONE set to 0.
 */
package unnamed;

import com.google.android.gms.internal.auth_blockstore.zzb;

public abstract class StoreCallbackBase extends zzb implements StoreCallback {
    public static final int NONE;

    static {
        NONE = 0;
    }

    protected StoreCallbackBase() {
        super(null);
    }
}
