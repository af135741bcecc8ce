package unnamed

import android.app.Activity

/** Google sign-in for the login screen, bound to the activity that shows the account picker. */
class AuthUser(val activity: Activity)
