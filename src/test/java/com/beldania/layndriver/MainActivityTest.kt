package com.beldania.layndriver

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.runtime.MutableState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun signedOut() = com.google.firebase.auth.FirebaseAuth.getInstance().signOut()

    private fun launch(intent: Intent? = null) = controller(intent).get()

    private fun controller(intent: Intent? = null) =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)).setup()

    @Suppress("UNCHECKED_CAST")
    private fun pendingProposalId(activity: MainActivity): String? {
        val field = MainActivity::class.java.getDeclaredField("pendingProposalId").apply { isAccessible = true }
        return (field.get(activity) as MutableState<String?>).value
    }

    @Test
    fun startsWithNotificationChannelAndFirstScreen() {
        val activity = launch()
        val channel = activity.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("laynfleet_default")
        assertNotNull(channel)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(ComposeScreen(activity).texts().containsAll(listOf("Layn Driver", "Sign in with Google")))
    }

    @Test
    fun launchIntentProposalIdIsKept() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val both = Intent(context, MainActivity::class.java)
            .putExtra("laynfleet.proposalId", "namespaced").putExtra("proposalId", "plain")
        assertEquals("namespaced", pendingProposalId(launch(both)))
        val plain = Intent(context, MainActivity::class.java).putExtra("proposalId", "plain")
        val controller = controller(plain)
        assertEquals("plain", pendingProposalId(controller.get()))
        // A blank id leaves the pending one in place.
        controller.newIntent(Intent().putExtra("proposalId", " "))
        assertEquals("plain", pendingProposalId(controller.get()))
    }
}
