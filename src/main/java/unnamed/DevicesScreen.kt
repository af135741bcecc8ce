package unnamed

import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.beldania.layndriver.R
import com.beldania.laynfleet.core.model.DeviceSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class DeviceSessionsState(
    val sessions: List<DeviceSession> = emptyList(),
    val isLoading: Boolean = true,
    val hasSignedOutElsewhere: Boolean = false,
    val error: String? = null,
)

/** The signed-in devices of [uid], this one flagged; set the preferred one, remove one. */
class DeviceSessionsViewModel(private val repository: DriverRepository, private val uid: String) : ViewModel() {
    val state = MutableStateFlow(DeviceSessionsState())

    init {
        val deviceId = Settings.Secure.getString(repository.context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        viewModelScope.launch {
            repository.observeSessions(uid, deviceId).collect { sessions ->
                // SwitchCollector case 2: an empty list never counts as signed out elsewhere, and
                // the flag stays set once set.
                val someoneElse = sessions.isNotEmpty() && sessions.none { it.isCurrent }
                state.update { DeviceSessionsState(sessions, isLoading = false, hasSignedOutElsewhere = it.hasSignedOutElsewhere || someoneElse) }
            }
        }
    }

    fun setPreferred(deviceId: String) = launch { updatePreferredDevice(repository, uid, deviceId) }

    /** Removing this device's session signs it out. */
    fun remove(deviceId: String) = launch { removeDeviceSession(repository, uid, deviceId) }

    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                state.update { it.copy(error = e.message) }
            }
        }
    }
}

@Composable
private fun deviceSessions(uid: String): DeviceSessionsViewModel {
    val context = LocalContext.current.applicationContext
    return viewModel(key = "devices-$uid") { DeviceSessionsViewModel(DriverRepository(context), uid) }
}

/** The More screen: devices (flagged when this device was signed out elsewhere) and sign out. */
@Composable
fun MoreScreen(uid: String, onDevices: () -> Unit, onSignOut: () -> Unit) {
    val state by deviceSessions(uid).state.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("More", Modifier.padding(top = 24.dp), style = MaterialTheme.typography.headlineSmall)
        MoreRow(
            stringResource(R.string.more_devices_title),
            stringResource(R.string.more_devices_subtitle),
            if (state.hasSignedOutElsewhere) stringResource(R.string.more_devices_attention) else null,
            onDevices,
        )
        MoreRow(stringResource(R.string.more_signout_title), stringResource(R.string.more_signout_subtitle), null, onSignOut)
    }
}

@Composable
private fun MoreRow(title: String, subtitle: String, notice: String?, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            notice?.let { Text(it, Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelMedium) }
        }
        if (notice != null) Surface(Modifier.size(10.dp), shape = CircleShape, color = MaterialTheme.colorScheme.tertiary) {}
    }
}

/** The devices signed in to the account: this one marked, the preferred one set, any removed. */
@Composable
fun DevicesScreen(uid: String) {
    val viewModel = deviceSessions(uid)
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.more_devices_title), style = MaterialTheme.typography.headlineSmall)
        if (state.isLoading) Text("Loading…")
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.sessions.forEach { session ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(session.deviceModel.ifBlank { session.deviceId }, style = MaterialTheme.typography.titleMedium)
                    Text(listOf(session.osVersion, session.appVersion, session.pushType.name).filter { it.isNotBlank() }.joinToString(" · "))
                    if (session.isCurrent) Text("This device", color = MaterialTheme.colorScheme.primary)
                    if (session.preferred) Text("Preferred", color = MaterialTheme.colorScheme.secondary)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (!session.preferred) OutlinedButton({ viewModel.setPreferred(session.deviceId) }) { Text("Set preferred") }
                        TextButton({ viewModel.remove(session.deviceId) }) { Text("Remove") }
                    }
                }
            }
        }
    }
}
