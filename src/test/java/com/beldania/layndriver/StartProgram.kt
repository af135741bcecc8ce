/*
 * Prints the names of the app and activity classes, then each text of the first screen, for a
 * quick run of the app under Robolectric.
 */
package com.beldania.layndriver

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: launches LaynDriverApp and MainActivity under Robolectric and prints
 * what the first screen shows. Not a test (surefire runs it only when named with -Dtest).
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("=== ${activity.application.javaClass.simpleName} / ${activity.javaClass.simpleName} ===")
        ComposeScreen(activity).texts().forEach { println(it) }
    }
}
