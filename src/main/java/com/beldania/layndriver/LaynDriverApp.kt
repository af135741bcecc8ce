package com.beldania.layndriver

import android.app.Application
import b7.c_2
import o9.g_2
import r3.a_2
import v7.j
import vd.f_2
import xd.b_2

class LaynDriverApp : Application(), xd.b_2 {

    @JvmField
    val componentHolder = vd.f_2(a_2(this))

    @JvmField
    var initialized = false

    /**
     * Only the first call resolves the component; the flag turns later calls into no-ops.
     */
    fun ensureInjected() {
        if (!initialized) {
            initialized = true
            componentHolder.c() as v7.j
        }
    }

    override fun c(): Any = componentHolder.c()

    override fun onCreate() {
        // Injection happens before super.onCreate.
        ensureInjected()
        super.onCreate()
        c_2.a
        g_2.c = packageName
    }
}
