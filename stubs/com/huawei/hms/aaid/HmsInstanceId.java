// Stand-in for HMS Core's HmsInstanceId: hands out this install's push token (made up here; HMS
// would get it from Huawei's push servers).
package com.huawei.hms.aaid;

import android.content.Context;
import java.util.UUID;

public class HmsInstanceId {
    private static final String TOKEN = "hms-" + UUID.randomUUID();
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String appId, String scope) {
        // Both arguments are ignored and the call never throws, unlike HMS, which can throw
        // ApiException.
        return TOKEN;
    }
}
