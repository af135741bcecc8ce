/*
 * Hosts the whole Compose UI in one activity and routes push-notification deep links into it.
 * onCreate sets window flags, optionally fetches a Huawei push token, creates the notification
 * channel, asks for notification permission, reads any proposal id from the launch intent, then
 * builds the composition. onNewIntent passes later intents through the same reader, and both paths
 * meet in pendingProposalId, which the navigation host reads and can reset.
 */
package com.beldania.layndriver

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.huawei.hms.api.HuaweiApiAvailability
import unnamed.AppContext
import unnamed.AppNavHost
import unnamed.AppTheme
import unnamed.AuthGate
import unnamed.AuthUser
import unnamed.FirestoreDriverProfileRepository
import unnamed.SessionStore
import unnamed.StateLoader
import unnamed.StorageRepository
import unnamed.defaultAuthConfig
import unnamed.getTokenAndLog

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field so the launcher exists before the activity is started, which the
     * result API requires; that is what makes launching it from onCreate allowed.
     */
    private val requestNotifications = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
    }

    /** Holds a proposalId received from a push notification deep link (if any). */
    private val pendingProposalId = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep the screen on while the Activity is in the foreground.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Draw behind transparent system bars.
        enableEdgeToEdge()

        // Initialize Huawei logic only when Huawei Mobile Services are available
        val hmsAvailable = try {
            // A result of 0 is the success code; any throwable, such as the Huawei classes being
            // absent on the device, counts as unavailable.
            HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0
        } catch (e: Throwable) {
            false
        }
        if (hmsAvailable) {
            getTokenAndLog(applicationContext)
        }

        // Create Notification Channel globally
        val manager = getSystemService(android.app.NotificationManager::class.java)
        // Creating a channel whose id already exists keeps its importance, so later launches only
        // refresh the name and description.
        val channel = android.app.NotificationChannel(
            "laynfleet_default",
            getString(R.string.notif_channel_name),
            android.app.NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = getString(R.string.notif_channel_desc)
            enableVibration(true)
            enableLights(true)
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
        }
        manager?.createNotificationChannel(channel)

        if (Build.VERSION.SDK_INT >= 33) {
            requestNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Read deep link extras on cold start
        readDeepLink(intent)

        val content = @Composable {
            AppTheme(false) {
                // Each remember keeps one instance across recompositions, but a recreated activity
                // builds new ones.
                val auth = remember { AppContext(this@MainActivity, getString(R.string.default_web_client_id)) }
                val googleSignIn = remember { AuthUser(this@MainActivity) }
                val firestoreRepo = remember { FirestoreDriverProfileRepository() }
                val stateLoader = remember { StateLoader() }
                val storageRepository = remember { StorageRepository() }
                val sessionStore = remember { SessionStore() }

                // Reading pendingProposalId.value here subscribes this content to it, so an id set
                // later by onNewIntent recomposes the navigation host; the last argument resets it
                // to null.
                AuthGate(auth, sessionStore, defaultAuthConfig) { gateCallback ->
                    AppNavHost(
                        auth,
                        googleSignIn,
                        firestoreRepo,
                        stateLoader,
                        storageRepository,
                        sessionStore,
                        gateCallback,
                        null,
                        pendingProposalId.value,
                        { pendingProposalId.value = null }
                    )
                }
            }
        }

        setContent(content = content)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent)
        // Handle deep link opening app from background
        readDeepLink(intent)
    }

    /**
     * Extracts the proposalId from the intent extras and stores it in
     * pendingProposalId, which the composition observes.
     */
    private fun readDeepLink(intent: Intent?) {
        // The prefixed key wins, and an empty string under it is non-null, so the plain key is not
        // tried and the blank check then ignores it. A missing or blank id leaves any earlier
        // pending id in place.
        val proposalId = intent?.getStringExtra("laynfleet.proposalId")
            ?: intent?.getStringExtra("proposalId")
        if (!proposalId.isNullOrBlank()) {
            pendingProposalId.value = proposalId
        }
    }
}
