/*
 * Bridges calls from the page in the WebView to MainActivity. Methods marked @JavascriptInterface
 * run on a WebView background thread. Each method except isAndroid therefore posts its activity
 * call through webView.post so it runs on the UI thread, and does nothing when webView is null.
 */
package com.jaldario.battledudesio

import android.content.Context
import android.webkit.JavascriptInterface

/** JavaScript bridge that forwards web page calls to the main activity */
open class WebsiteInterface(private val mContext: Context) {
    /** Called by the web page when a new game ID token is set */
    @JavascriptInterface
    fun onNewGameIdToken(gameIdToken: String) {
        // Assumes the context passed in is a MainActivity; any other context makes every casting
        // bridge method throw ClassCastException.
        val mainActivity = mContext as MainActivity
        if (mainActivity.webView != null)
            mainActivity.webView.post {
                mainActivity.onLoginCompleteGameIdTokenSet(
                    gameIdToken
                )
            }
    }

    @JavascriptInterface
    fun onGoogleLoginClick() {
        val mainActivity = mContext as MainActivity
        if (mainActivity.webView != null)
            mainActivity.webView.post { mainActivity.onLoginClick() }
    }

    @JavascriptInterface
    fun onBuyGems(itemSku: String) {
        val mainActivity = mContext as MainActivity
        if (mainActivity.webView != null)
            mainActivity.webView.post { mainActivity.onBuyGemsClick(itemSku) }
    }

    @JavascriptInterface
    fun onShowInterstitialAd() {
        val mainActivity = mContext as MainActivity
        if (mainActivity.webView != null)
            mainActivity.webView.post { mainActivity.onShowInterstitialAd() }
    }

    @JavascriptInterface
    fun onShowRewardedAd() {
        val mainActivity = mContext as MainActivity
        if (mainActivity.webView != null)
            mainActivity.webView.post { mainActivity.onShowRewardedAd() }
    }

    @JavascriptInterface
    fun initAdmobAds(consented: Boolean) {
        val mainActivity = mContext as MainActivity
        if (mainActivity.webView != null)
            mainActivity.webView.post { mainActivity.initAdmobAds(consented) }
    }

    @JavascriptInterface
    fun isAndroid(): Boolean {
        // Always true and touches no activity state, so it answers on the calling thread without
        // posting.
        return true
    }
}
