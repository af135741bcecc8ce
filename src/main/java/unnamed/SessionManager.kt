package unnamed

import android.provider.Settings
import com.beldania.laynfleet.core.model.AppConfig
import com.beldania.laynfleet.core.model.User
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Where the signed-in driver's session stands; AppNavHost shows the matching route. */
sealed interface SessionState {
    data object SignedOut : SessionState
    data object Active : SessionState
    /** Sessions exist but none is this device's: it was signed out elsewhere. */
    data object Idle : SessionState
    data object Suspended : SessionState
    data class Maintenance(val message: String) : SessionState
    data class UpgradeRequired(val storeUrl: String) : SessionState
}

data class SessionUiState(val sessionState: SessionState = SessionState.SignedOut)

/**
 * Watches the signed-in user's document, their device sessions and the remote config, and applies
 * the session rules (SessionStateUpdater.kt) to [state].
 */
class SessionManager(val appContext: AppContext) {
    internal val _state = MutableStateFlow(SessionUiState())
    val state: StateFlow<SessionUiState> = _state

    private val firestore = FirebaseFirestore.getInstance()

    /** Runs the rules for [uid] until cancelled; a signed-out user (null) resets the state. */
    suspend fun observe(uid: String?) {
        if (uid == null) {
            _state.value = SessionUiState()
            return
        }
        _state.value = SessionUiState(SessionState.Active)
        val deviceId = Settings.Secure.getString(appContext.context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        coroutineScope {
            launch {
                firestore.collection("users").document(uid).snapshots().collect {
                    onUserChanged(it.toObject(User::class.java))
                }
            }
            launch {
                DriverRepository(appContext.context).observeSessions(uid, deviceId).collect { onSessionsChanged(it) }
            }
            launch {
                firestore.collection("laynfleet").document("main").snapshots().collect {
                    onConfigChanged(it.toObject(AppConfig::class.java) ?: AppConfig())
                }
            }
        }
    }
}
