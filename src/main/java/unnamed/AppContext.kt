package unnamed

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's view of Firebase Auth: the signed-in user as a flow, and sign-out. [webClientId] is the
 * OAuth client that Google sign-in asks an ID token for.
 */
class AppContext(val context: Context, val webClientId: String) {
    val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

    private val _currentUser = MutableStateFlow<FirebaseUser?>(firebaseAuth.currentUser)
    val currentUser: StateFlow<FirebaseUser?> = _currentUser

    init {
        firebaseAuth.addAuthStateListener { _currentUser.value = it.currentUser }
    }

    fun signOut() {
        firebaseAuth.signOut()
    }
}
