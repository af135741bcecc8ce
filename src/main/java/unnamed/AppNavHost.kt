package unnamed

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.beldania.layndriver.R
import kotlinx.coroutines.launch

/**
 * The app's route graph: splash, login, register, suspended, maintenance, force_upgrade and home,
 * and the screens reached from home.
 * The signed-in user and the session rules pick the route. [pendingProposalId] is a pricing
 * proposal opened from a push notification; [onProposalConsumed] clears it once shown.
 */
@Composable
fun AppNavHost(
    auth: AppContext,
    googleSignIn: AuthUser,
    profileRepository: FirestoreDriverProfileRepository,
    stateLoader: StateLoader,
    storageRepository: StorageRepository,
    sessionStore: SessionStore,
    onSignOut: () -> Unit,
    startDestination: String?,
    pendingProposalId: String?,
    onProposalConsumed: () -> Unit,
) {
    val navController = rememberNavController()
    val user by auth.currentUser.collectAsState()
    val sessionManager = remember(auth) { SessionManager(auth) }
    val session by sessionManager.state.collectAsState()
    LaunchedEffect(user?.uid) { sessionManager.observe(user?.uid) }

    val target = when (val state = session.sessionState) {
        SessionState.SignedOut -> if (user == null) "login" else null
        SessionState.Active -> "home"
        SessionState.Idle -> null
        SessionState.Suspended -> "suspended"
        is SessionState.Maintenance -> "maintenance"
        is SessionState.UpgradeRequired -> "force_upgrade"
    }
    LaunchedEffect(session.sessionState, user) {
        // This device's session was removed elsewhere: it is signed out here too.
        if (session.sessionState == SessionState.Idle) onSignOut()
    }
    LaunchedEffect(target) {
        if (target != null) navController.navigate(target) { popUpTo(0) }
    }
    // A pushed proposal opens once the driver is home; consuming it clears the pending id.
    LaunchedEffect(pendingProposalId, target) {
        if (pendingProposalId != null && target == "home") {
            navController.navigate("proposal/$pendingProposalId")
            onProposalConsumed()
        }
    }

    Surface(Modifier.fillMaxSize()) {
        NavHost(navController, startDestination = startDestination ?: "splash") {
            composable("splash") {
                Screen { Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium) }
            }
            composable("login") {
                SignInScreen(auth, googleSignIn, register = false) { navController.navigate("register") }
            }
            composable("register") {
                SignInScreen(auth, googleSignIn, register = true) { navController.popBackStack() }
            }
            composable("suspended") {
                Screen {
                    Text("Your account has been suspended.", style = MaterialTheme.typography.titleMedium)
                    Text("Contact support to restore access.")
                    Button(onSignOut) { Text("Sign out") }
                }
            }
            composable("maintenance") {
                val message = (session.sessionState as? SessionState.Maintenance)?.message
                Screen {
                    Text("Under maintenance", style = MaterialTheme.typography.titleMedium)
                    Text(message?.takeIf { it.isNotBlank() } ?: "Layn is being updated. Please try again later.")
                }
            }
            composable("force_upgrade") {
                val storeUrl = (session.sessionState as? SessionState.UpgradeRequired)?.storeUrl.orEmpty()
                val context = LocalContext.current
                Screen {
                    Text("Update required", style = MaterialTheme.typography.titleMedium)
                    Text("This version of Layn Driver is no longer supported.")
                    Button({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))) }, enabled = storeUrl.isNotBlank()) {
                        Text("Update")
                    }
                }
            }
            composable("home") {
                Column(Modifier.fillMaxSize()) {
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton({ navController.navigate("pricing") }) { Text("Pricing") }
                        OutlinedButton({ navController.navigate("profile") }) { Text("Profile") }
                        OutlinedButton({ navController.navigate("trips") }) { Text("Trips") }
                        OutlinedButton({ navController.navigate("more") }) { Text("More") }
                        TextButton(onSignOut) { Text("Sign out") }
                    }
                    user?.let { DriverDashboard(it.uid, LocalContext.current) }
                }
            }
            composable("pricing") { ProposalScreen(null) }
            composable("trips") { user?.let { TripHistoryScreen(it.uid) } }
            composable("more") { user?.let { MoreScreen(it.uid, { navController.navigate("devices") }, onSignOut) } }
            composable("devices") { user?.let { DevicesScreen(it.uid) } }
            composable("profile") { user?.let { ProfileScreen(it.uid, profileRepository, storageRepository) { navController.navigate("pricing") } } }
            composable("proposal/{proposalId}") { entry -> ProposalScreen(entry.arguments?.getString("proposalId")) }
        }
    }
}

/** Login (Google) and registration (name and phone, then Google); [onSwitch] goes to the other. */
@Composable
private fun SignInScreen(auth: AppContext, googleSignIn: AuthUser, register: Boolean, onSwitch: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    Screen {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        Text(if (register) "Create your driver account" else "Sign in", style = MaterialTheme.typography.titleMedium)
        if (register) {
            OutlinedTextField(name, { name = it }, label = { Text("Full name") })
            OutlinedTextField(phone, { phone = it }, label = { Text("Phone") })
        }
        Button(
            onClick = {
                busy = true
                error = null
                scope.launch {
                    try {
                        val idToken = googleSignIn.signIn(auth.webClientId)
                        auth.signInWithGoogle(idToken, name.trim().takeIf { register }, phone.trim().takeIf { register })
                    } catch (e: Exception) {
                        error = e.message ?: "Sign-in failed"
                    } finally {
                        busy = false
                    }
                }
            },
            enabled = !busy && (!register || (name.isNotBlank() && phone.isNotBlank())),
        ) { Text(if (register) "Register with Google" else "Sign in with Google") }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onSwitch) { Text(if (register) "I already have an account" else "Create an account") }
    }
}

@Composable
private fun Screen(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}
