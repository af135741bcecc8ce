/*
 * Owns the app-wide component, which ApplicationComponentManager builds from AppComponent(this)
 * and hands out through generatedComponent(). onCreate forces it into existence before the
 * framework's onCreate runs, so services can read it.
 */
package com.beldania.layndriver

import android.app.Application
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager

class LaynDriverApp : Application(), GeneratedComponentManager<Any> {

    @JvmField
    val componentHolder = ApplicationComponentManager { AppComponent(this) }

    @JvmField
    var initialized = false

    fun ensureInjected() {
        if (!initialized) {
            // Setting the flag first makes any later call a no-op.
            initialized = true
            componentHolder.generatedComponent() as AppComponent
        }
    }

    override fun generatedComponent(): Any = componentHolder.generatedComponent()

    override fun onCreate() {
        ensureInjected()
        super.onCreate()
    }
}
