/*
 * Drives MainActivity through Robolectric from start to destroy and checks what its WebView and
 * window end up with. It reads the WebView through the PageScripts shadow, and the started intents
 * and toasts through Robolectric's shadows. Each test begins with start(), which builds and sets
 * up the activity, so anything the activity reads during setup, such as the network state, must be
 * arranged before that call.
 */
package com.jaldario.battledudesio

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    @Test
    fun startLoadsTheGamePageWithTheBridge() {
        start()
        assertEquals("https://game.example/", page.lastLoadedUrl)
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertTrue(bridge.isAndroid())
        assertFalse(ShadowToast.showedToast("ERROR: No Internet!"))
    }

    @Test
    fun startWithoutConnectionWarnsAndStillLoads() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, checkInternetConnection compares null with true and returns
        // false, which is expected to bring the no-internet toast while the page still loads.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        start()
        assertTrue(ShadowToast.showedToast("ERROR: No Internet!"))
        assertEquals("https://game.example/", page.lastLoadedUrl)
    }

    @Test
    fun linksOfOtherHostsOpenOutside() {
        start()
        val client = page.webViewClient
        // false leaves a same-host link to the WebView; true means the activity handled the link
        // itself, here by starting an ACTION_VIEW intent for it.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://game.example/shop"))
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.example/page"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://other.example/page", intent.dataString)
    }

    @Test
    fun pageFinishedFadesTheLoadingScreenAndStartsPurchases() {
        start()
        finishPageLoad()
        // Moves the main looper's clock on by one second, so any fade timed within that second has
        // ended before alpha is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(0f, activity.findViewById<ImageView>(R.id.loadingScreen).alpha)
        assertNotNull(activity.purchaseHandler)
    }

    @Test
    fun backWalksTheHistoryThenFinishes() {
        start()
        page.pushEntryToHistory("https://game.example/")
        page.pushEntryToHistory("https://game.example/shop")
        activity.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun regainingFocusGoesImmersive() {
        start()
        activity.onWindowFocusChanged(true)
        val flags = activity.window.decorView.systemUiVisibility
        val immersive = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Masking with the three flags checks that each one is set, and ignores any other flag the
        // activity may add.
        assertEquals(immersive, flags and immersive)
    }

    @Test
    fun pauseResumeAndDestroyReachTheWebView() {
        start()
        controller.pause().resume().destroy()
        assertTrue(page.wasOnPauseCalled())
        assertTrue(page.wasOnResumeCalled())
        assertTrue(page.wasDestroyCalled())
    }
}
