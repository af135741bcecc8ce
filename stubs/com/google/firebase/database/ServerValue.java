// Stand-in for Firebase Realtime Database's ServerValue: the server-time placeholder.
package com.google.firebase.database;

import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Map.of(".sv", "timestamp");
}
