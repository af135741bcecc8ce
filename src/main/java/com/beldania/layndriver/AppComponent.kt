package com.beldania.layndriver

import android.app.Application
import com.google.firebase.auth.FirebaseAuth

/** The app's singleton component: the objects shared by the whole process, built once. */
class AppComponent(val application: Application) {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
}
