package unnamed

import androidx.compose.runtime.Composable

/** Settings of [AuthGate]. */
class AuthConfig

val defaultAuthConfig = AuthConfig()

/**
 * Wraps the app's screens: [content] receives the sign-out action, which signs out of Firebase.
 */
@Composable
fun AuthGate(
    auth: AppContext,
    sessionStore: SessionStore,
    config: AuthConfig,
    content: @Composable (onSignOut: () -> Unit) -> Unit,
) {
    content { auth.signOut() }
}
