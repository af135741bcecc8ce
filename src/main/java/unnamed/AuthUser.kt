package unnamed

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.tasks.await

/** Google sign-in for the login screen, bound to the activity that shows the account picker. */
class AuthUser(val activity: Activity) {

    /** Signs in with the device's Google account and returns its ID token for [webClientId]. */
    suspend fun signIn(webClientId: String): String {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()
        val account = GoogleSignIn.getClient(activity, options).silentSignIn().await()
        return account.idToken ?: error("Google sign-in returned no ID token")
    }
}
