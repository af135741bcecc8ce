/*
 * Huawei counterpart of the Firebase service: applies the same target-user filter to incoming
 * messages and stores new tokens as HMS tokens.
 */
package com.beldania.laynfleet.core.messaging

import com.beldania.laynfleet.core.model.PushType
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import unnamed.saveDevicePushToken
import unnamed.showPushNotification

class LaynFleetHmsService : HmsMessageService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification
        // A null data map becomes empty so the lookups below just return null.
        val dataMap = message.dataOfMap ?: emptyMap<String, String?>()
        
        val title = notification?.title ?: dataMap["title"]
        val body = notification?.body ?: dataMap["body"]
        
        // Key precedence is targetUid, then riderId, then driverId; the match is against the
        // Firebase signed-in user, not a Huawei account.
        val targetUid = dataMap["targetUid"] ?: dataMap["riderId"] ?: dataMap["driverId"]
        val auth = com.google.firebase.auth.FirebaseAuth.getInstance()
        val activeUid = auth.currentUser?.uid
        
        if (targetUid != null && !targetUid.isBlank() && activeUid != null && activeUid != targetUid) {
            // Silently ignore if Target UID does not match Active UID
            return
        }
        showPushNotification(applicationContext, title, body, dataMap)
    }

    override fun onNewToken(token: String) {
        saveDevicePushToken(applicationContext, PushType.HMS, token)
    }
}
