/*
 * Test helpers that drive Compose screens under Robolectric. Reading and driving the screen both
 * go through the semantics tree: every read first settles the main looper, then collects the
 * activity's Compose root and the root of each showing dialog, and walks them in preorder. Clicks
 * and text entry pick the last matching node and settle again, so assertions see the recomposed
 * screen. Activities started through launchActivity are recorded in a shared list, and
 * closeLaunched must run after each test to tear them down and drain the looper.
 */
package com.beldania.layndriver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Reads and drives what an activity's Compose content shows, through its semantics tree. */
class ComposeScreen(private val activity: Activity) {

    /** Lets pending frames, recompositions and posted work run. */
    fun settle() {
        // Ten steps of 50 ms advance the paused main looper by half a second of virtual time, so
        // delayed posts and several rounds of recomposition run, not just work that is already
        // due.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS) }
    }

    /** The activity's Compose content, then that of each dialog it shows. */
    private fun roots(): List<SemanticsNode> {
        // Settling first makes sure dialogs opened by the last action are showing before windows
        // are collected.
        settle()
        // Depth-first search of a window's view hierarchy for the first view that hosts Compose
        // semantics.
        fun find(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // The activity's own window comes first, so in the flattened node list dialog content
        // always comes after activity content.
        val windows = listOf(activity.window) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!! }
        // Windows without Compose content are dropped; the call fails only when none of them has
        // any.
        return windows.mapNotNull { find(it.decorView) }.ifEmpty { error("no Compose content") }
            .map { it.semanticsOwner.unmergedRootSemanticsNode }
    }

    /**
     * Flattens every root in preorder, so a node always comes before its descendants.
     */
    private fun nodes(): List<SemanticsNode> = roots().flatMap { nodes(it) }

    /**
     * Preorder walk: the node itself, then each child's subtree in child order.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> =
        listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * Joins a node's static text and its editable field text, so text typed into fields can be
     * found too.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** Clicks the clickable node that shows [text] itself or in its children. */
    fun click(text: String) {
        // Any clickable ancestor of the text also matches. lastOrNull in preorder picks the
        // innermost clickable, or the latest one on screen, so dialog buttons win over activity
        // content and later rows win over earlier ones.
        val node = nodes().lastOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && nodes(n).any { text in it.texts() }
        } ?: error("nothing clickable shows \"$text\"; screen: ${texts()}")
        // The action comes from the node's own semantics, so the click skips touch dispatch and
        // needs no layout position.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Replaces the text of the field labelled [label] with [text]. */
    fun type(label: String, text: String) {
        val node = nodes().lastOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && nodes(n).any { label in it.texts() }
        } ?: error("no text field labelled \"$label\"; screen: ${texts()}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }
}

/** Starts the app and signs in on its login screen with the device's Google account. */
fun signedIn(): ComposeScreen = ComposeScreen(launchActivity(MainActivity::class.java).get()).apply {
    // Only works when the test set up a Google account that sign-in can use.
    click("Sign in with Google")
}

/**
 * Shared across tests in the JVM, so every test that launches must clear it through closeLaunched.
 */
private val launched = mutableListOf<ActivityController<*>>()

/** Launches [type] as Android does; [closeLaunched] closes it after the test. */
fun <T : Activity> launchActivity(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    (if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent))
        .setup().also { launched += it }

/**
 * Destroys the launched activities and runs what they left queued. Compose's main-thread dispatcher
 * posts its pending work once and waits for it to run, so work dropped at the end of one test would
 * stall every composition of the next.
 */
fun closeLaunched() {
    // Steps down the lifecycle in order, from paused to destroyed.
    launched.forEach { it.pause().stop().destroy() }
    launched.clear()
    // Runs all work still queued on the main looper, including work posted during teardown.
    shadowOf(Looper.getMainLooper()).idle()
}
