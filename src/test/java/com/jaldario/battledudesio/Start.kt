package com.jaldario.battledudesio

import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app with Robolectric as its host: `mvn -B test -Dtest=Start`. It starts MainActivity,
 * plays the page finishing its load, and prints what the app sent to the page and any toast.
 */
class Start : AppTest() {
    @Test
    fun run() {
        start()
        println("Loaded: " + page.lastLoadedUrl)
        finishPageLoad()
        page.scripts.forEach { println("To the page: $it") }
        println("Toast: " + ShadowToast.getTextOfLatestToast())
    }
}
