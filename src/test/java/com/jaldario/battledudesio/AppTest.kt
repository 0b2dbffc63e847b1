package com.jaldario.battledudesio

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity as Android does and plays the page's part through the `Android` bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val page: PageScripts get() = Shadow.extract(activity.webView)
    val bridge: WebsiteInterface get() = page.getJavascriptInterface("Android") as WebsiteInterface

    fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    fun finishPageLoad() {
        page.webViewClient.onPageFinished(activity.webView, activity.getString(R.string.app_website))
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for ten seconds at most. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        return done()
    }
}

/** Keeps every script that the app sends to the page, in order. */
@Implements(WebView::class)
class PageScripts : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }
}
