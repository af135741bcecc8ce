// Stand-in for HMS Core's HuaweiApiAvailability: no Huawei Mobile Services here, unless a test says so.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** ConnectionResult.SUCCESS; anything else means unavailable. */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();
    private int status = SERVICE_MISSING;

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored, while HMS checks the HMS Core installed on the device.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return status;
    }

    /** For tests: the status that isHuaweiMobileServicesAvailable reports. */
    public void setStatus(int status) {
        this.status = status;
    }
}
