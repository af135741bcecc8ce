/*
 * Shows the driver notification screen and keeps it in step with whichever intent most recently
 * reached the activity. onCreate asks for notification permission, parses the launch intent into
 * pendingNotification, and composes the screen from that flow. onNewIntent replaces both the
 * stored intent and the flow value, so the screen already on display recomposes with the newer
 * notification. parseNotification is the one path from intent extras to a DriverNotification.
 */
package com.beldania.layndriver

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.AppTheme

class DriverActivity : ComponentActivity() {

    @JvmField
    val permissionLauncher: ActivityResultLauncher<String>

    /** Latest notification extras parsed from the launching intent. */
    @JvmField
    val pendingNotification: MutableStateFlow<DriverNotification?>

    /**
     * Registration runs in the constructor because launchers must be registered before the
     * activity is STARTED. The result is ignored.
     */
    init {
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
        pendingNotification = MutableStateFlow(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }
        // This is null when the intent has no notif_type extra, for example when the app is opened
        // from the launcher.
        pendingNotification.value = parseNotification(getIntent())

        // collectAsState ties the composition to the flow, so values set later in onNewIntent
        // redraw the screen without recreating the activity.
        setContent { AppTheme(false) { DriverNotificationScreen(pendingNotification.collectAsState().value) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This makes later getIntent() calls return the newest intent instead of the one that
        // first started the activity.
        setIntent(intent)
        pendingNotification.value = parseNotification(intent)
    }

    companion object {
        @JvmStatic
        fun parseNotification(intent: Intent?): DriverNotification? {
            intent ?: return null
            // Without notif_type the result is null, even if other extras are present.
            val notifType = intent.getStringExtra("notif_type") ?: return null
            // The messaging service writes the same uid and name under all three keys, so
            // whichever key is found first gives the same value.
            val otherUserUid = intent.getStringExtra("otherUserUid")
                ?: intent.getStringExtra("requesterUid")
                ?: intent.getStringExtra("driverUid")
            val otherUserName = intent.getStringExtra("otherUserName")
                ?: intent.getStringExtra("requesterName")
                ?: intent.getStringExtra("driverName")
            // The fourth to sixth arguments are always null here, and the uid and name are each
            // passed twice.
            return DriverNotification(
                notifType,
                intent.getStringExtra("bookingId"),
                intent.getStringExtra("chatId"),
                null,
                null,
                null,
                otherUserUid,
                otherUserName,
                otherUserUid,
                otherUserName,
            )
        }
    }
}
