// Stand-in for HMS Core's HmsMessaging: only the token scope constant.
package com.huawei.hms.push;

public class HmsMessaging {
    public static final String DEFAULT_TOKEN_SCOPE = "HCM";
}
