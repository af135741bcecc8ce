package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.beldania.layndriver.R
import com.google.firebase.auth.FirebaseAuth

/**
 * The app's route graph: splash, login, register, suspended, maintenance, force_upgrade and home.
 * [pendingProposalId] is a pricing proposal opened from a push notification; [onProposalConsumed]
 * clears it once shown.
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
    Surface(Modifier.fillMaxSize()) {
        NavHost(navController, startDestination = startDestination ?: "splash") {
            composable("splash") {
                // Until the home route lands: a signed-in driver sees the dashboard.
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) DriverDashboard(user.uid, LocalContext.current) else SplashScreen()
            }
        }
    }
}

@Composable
private fun SplashScreen() {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
    }
}
