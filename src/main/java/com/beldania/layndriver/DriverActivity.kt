package com.beldania.layndriver

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.a1_2
import androidx.lifecycle.w_2
import b.p_2
import b.q_2
import b7.a_2
import com.google.firebase.storage.e_2
import e.c_2
import e.f_2
import ed.a0_2
import h.h_2
import j2.o1_2
import java.util.Objects
import mf.i0_2
import mf.s0
import s1.d_2
import xd.b_2
import z6.j

class DriverActivity : q_2(), b_2 {

    @JvmField
    var viewModelHolder: e_2? = null

    @Volatile
    @JvmField
    var componentManager: vd.b_2? = null

    @JvmField
    val lock = Any()

    @JvmField
    var injected = false

    lateinit var stringProvider: a_2

    lateinit var deviceInfoProvider: y6.a_2

    /**
     * Assigned in init, so it is registered while the activity is still being constructed.
     */
    @JvmField
    val permissionLauncher: f_2

    /** Latest notification extras parsed from the launching intent. */
    @JvmField
    val pendingNotification: s0<j?>

    /**
     * Registration runs in the constructor because the check below rejects any lifecycle owner
     * already STARTED or later.
     */
    init {
        k(h_2(this, 1))
        // Registers the notification permission request with the activity result registry
        val contract = f.a_2(2)
        val callback = d_2(9)
        val registry: p_2 = r
        // The counter makes each key unique, so two launchers never share a registration slot.
        val key = "activity_rq#" + q.getAndIncrement()
        val keyToLifecycleContainers = registry.c
        val lifecycleRegistry: w_2 = a_3
        if (lifecycleRegistry.g.compareTo(androidx.lifecycle.p_2.STARTED) >= 0) {
            throw IllegalStateException(
                "LifecycleOwner " + this + " is attempting to register while current state is " +
                    lifecycleRegistry.g + ". LifecycleOwners must call register before they are STARTED."
            )
        }
        registry.d(key)
        // Reuses the container already stored under this key, otherwise makes one bound to this
        // activity's lifecycle.
        val container = keyToLifecycleContainers.get(key) as e.e_2? ?: e.e_2(lifecycleRegistry)
        val observer = c_2(registry, key, callback, contract, 0)
        container.a.a(observer)
        container.b.add(observer)
        keyToLifecycleContainers.put(key, container)
        permissionLauncher = f_2(registry, key, contract, 0)
        pendingNotification = i0_2.b(null)
    }

    override fun d(): a1_2 {
        val defaultViewModelProviderFactory = super.d()
        val entryPoint = (jb.b_2.v(this, ud.a_2::class.java) as ud.a_2) as v7.a_2
        return ud.e_2(
            entryPoint.a(),
            Objects.requireNonNull(defaultViewModelProviderFactory),
            i5.d_2(29, entryPoint.a, entryPoint.b)
        )
    }

    override fun c(): Any = getComponentManager().c()

    fun getComponentManager(): vd.b_2 {
        // Double-checked locking: the field is volatile, and the second null check inside the lock
        // stops racing threads from creating two managers.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = vd.b_2(this, 0)
                }
            }
        }
        return componentManager!!
    }

    fun inject(savedInstanceState: Bundle?) {
        // super.onCreate runs here, so onCreate must call inject and never call super itself.
        super.onCreate(savedInstanceState)
        val applicationComponentManager = getComponentManager().d as vd.b_2
        val bridge = vd.b_2.b(
            applicationComponentManager.b,
            applicationComponentManager.d as DriverActivity,
        ).a(vd.d_2::class)
                as vd.d_2
        viewModelHolder = bridge.c
        // Extras are set only while empty; onDestroy clears them, so the next instance sets them
        // again.
        if (viewModelHolder!!.c == null) {
            val extras = e()
            if (viewModelHolder!!.b) {
                viewModelHolder!!.c = extras
            } else {
                throw IllegalStateException(
                    "setExtras should only be called for an Activity " +
                        "that extends ComponentActivity"
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        inject(savedInstanceState)
        val provider = stringProvider
        // Only the first activity creation in the process installs this; later ones keep the
        // existing value.
        if (v9.e_2.c == null) {
            v9.e_2.c = b7.b_2(provider, 0)
        }
        // The notification permission is requested at runtime only from API 33 up, and again on
        // every create.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionLauncher.K("android.permission.POST_NOTIFICATIONS")
        }
        pendingNotification.j(parseNotification(getIntent()))

        val appContent = b7.b_2(this, 17)
        val composition = g1.e_2(appContent, true, 2091432280)

        val composeView = window.decorView
            .findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0) as? o1_2

        // If the content view already holds a compose view, it is reused instead of adding a
        // second one.
        if (composeView != null) {
            composeView.setParentCompositionContext(null)
            composeView.setContent(composition)
            return
        }
        val composeView2 = o1_2(this)
        composeView2.setParentCompositionContext(null)
        composeView2.setContent(composition)
        val decorView = window.decorView
        // Each of these three attaches this activity to the decor view only when no value is
        // present, so an existing one is never replaced.
        if (androidx.lifecycle.s0.e(decorView) == null) androidx.lifecycle.s0.k(decorView, this)
        if (androidx.lifecycle.s0.f(decorView) == null) androidx.lifecycle.s0.l(decorView, this)
        if (a0_2.E(decorView) == null) a0_2.a0(decorView, this)
        setContentView(composeView2, c.h_2.a)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the extras lets a recreated activity set fresh ones in inject.
        viewModelHolder?.c = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updating the stored intent makes later getIntent calls return this one, not the launch
        // intent.
        setIntent(intent)
        pendingNotification.j(parseNotification(intent))
    }

    companion object {
        @JvmStatic
        fun parseNotification(intent: Intent?): j? {
            // Returns null for a null intent or one without notif_type.
            intent ?: return null
            val notifType = intent.getStringExtra("notif_type") ?: return null
            // The first key present wins: otherUserUid, then requesterUid, then driverUid; the
            // names use the same order.
            val otherUserUid = intent.getStringExtra("otherUserUid")
                ?: intent.getStringExtra("requesterUid")
                ?: intent.getStringExtra("driverUid")
            val otherUserName = intent.getStringExtra("otherUserName")
                ?: intent.getStringExtra("requesterName")
                ?: intent.getStringExtra("driverName")
            // The uid and name are each passed twice, in two argument slots.
            return j(
                notifType,
                null,
                intent.getStringExtra("chatId"),
                null,
                null,
                null,
                otherUserUid,
                otherUserName,
                otherUserUid,
                otherUserName,
            )
        }
    }
}
