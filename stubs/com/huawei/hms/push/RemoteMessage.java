// Stand-in for HMS Push Kit's RemoteMessage: a message as delivered, a Bundle whose string entries
// are the data, except notification.title and notification.body, the notification part if any.
package com.huawei.hms.push;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("notification.")) data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        boolean present = bundle.containsKey("notification.title") || bundle.containsKey("notification.body");
        return present ? new Notification(bundle.getString("notification.title"), bundle.getString("notification.body")) : null;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
