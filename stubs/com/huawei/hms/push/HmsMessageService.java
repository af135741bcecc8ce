// Stand-in for HMS Push Kit's HmsMessageService: the service the system binds for
// com.huawei.push.action.MESSAGING_EVENT; subclasses get each message and each new token.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
