package unnamed

import android.content.Context
import com.beldania.laynfleet.core.model.Platform
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.tasks.await

/**
 * The app's view of Firebase Auth: the signed-in user as a flow, sign-in with a Google ID token, and
 * sign-out. [webClientId] is the OAuth client that Google sign-in asks an ID token for; [version]
 * and [platform] are what the session rules check against the remote config.
 */
class AppContext(val context: Context, val webClientId: String) {
    val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
    val platform = Platform.ANDROID
    val version: String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    private val _currentUser = MutableStateFlow<FirebaseUser?>(firebaseAuth.currentUser)
    val currentUser: StateFlow<FirebaseUser?> = _currentUser

    init {
        firebaseAuth.addAuthStateListener { _currentUser.value = it.currentUser }
    }

    /**
     * Signs in to Firebase with [idToken] and registers this device's session. A first sign-in
     * creates the `users` document, with the [name] and [phone] given at registration or else the
     * Google account's name.
     */
    suspend fun signInWithGoogle(idToken: String, name: String? = null, phone: String? = null): FirebaseUser {
        val result = firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
        val user = result.user ?: error("Sign-in returned no user")
        val userDoc = FirebaseFirestore.getInstance().collection("users").document(user.uid)
        if (!userDoc.get().await().exists()) {
            val displayName = name ?: user.displayName ?: ""
            val fields = mapOf(
                "name" to displayName,
                "displayName" to displayName,
                "email" to user.email.orEmpty(),
                "phone" to phone.orEmpty(),
                "role" to "DRIVER",
                "status" to "ACTIVE",
                "createdAt" to System.currentTimeMillis(),
            )
            userDoc.set(fields, SetOptions.merge()).await()
        }
        RegisterSessionLambda(DriverRepository(context), user.uid).run()
        return user
    }

    fun signOut() {
        firebaseAuth.signOut()
    }
}
