/*
 * Receives Firebase push messages and tokens: messages aimed at a different signed-in user are
 * dropped and the rest are shown as notifications, while each new token is stored as an FCM token.
 */
package com.beldania.laynfleet.core.messaging

import android.util.Log
import com.beldania.laynfleet.core.model.PushType
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import unnamed.saveDevicePushToken
import unnamed.showPushNotification

class LaynFleetFcmService : FirebaseMessagingService() {

    private companion object {
        const val REPO_NAME = "LaynFleetFcmService"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification
        // Values in the notification payload take priority, with the data keys title and body as
        // fallback, so either may still be null.
        val msgTitle = notification?.title ?: message.data["title"]
        val msgBody = notification?.body ?: message.data["body"]
        
        val targetUid = message.data["targetUid"] ?: message.data["riderId"] ?: message.data["driverId"]
        val auth = com.google.firebase.auth.FirebaseAuth.getInstance()
        val activeUid = auth.currentUser?.uid
        Log.d("laynlogs - $REPO_NAME", "📥 [FCM onMessageReceived] from=${message.from}, targetUid=$targetUid, currentUid=$activeUid, data=${message.data}, title='$msgTitle', body='$msgBody'")
        
        // Only a non-blank target that differs from a signed-in user drops the message: targetUid
        // a with user b is dropped, while no signed-in user or no target shows it.
        if (!targetUid.isNullOrBlank() && activeUid != null && activeUid != targetUid) {
            Log.w("laynlogs - $REPO_NAME", "🚫 [FCM dropped] Target UID ($targetUid) does not match active UID ($activeUid). Ignoring notification.")
            return
        }
        showPushNotification(applicationContext, msgTitle, msgBody, message.data)
    }

    override fun onNewToken(token: String) {
        Log.d("laynlogs - $REPO_NAME", "📥 [FCM onNewToken] token=<redacted>")
        saveDevicePushToken(applicationContext, PushType.FCM, token)
    }
}
