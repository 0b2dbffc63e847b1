/*
 * Checks how MainActivity loads and shows AdMob ads when the page asks through the bridge. The
 * stub ad classes load at once and run a shown ad to its close before show returns. Each test
 * starts the activity, calls the bridge, idles the main looper, then reads the ads kept on the
 * activity and the scripts that PageScripts recorded.
 */
package com.jaldario.battledudesio

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test

class AdsTest : AppTest() {
    /**
     * Calling getString throws if the request carries no AdMob extras at all, so a null result
     * means a bundle was sent without an npa key.
     */
    private fun npa(request: AdRequest) = request.getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa")

    @Test
    fun adsLoadNonPersonalizedOnlyWithoutConsent() {
        start()
        bridge.initAdmobAds(false)
        idle()
        assertEquals("1", npa(activity.mInterstitialAd!!.request))
        assertEquals("1", npa(activity.mRewardedAd!!.request))

        bridge.initAdmobAds(true)
        idle()
        assertNull(npa(activity.mInterstitialAd!!.request))
        assertNull(npa(activity.mRewardedAd!!.request))
    }

    @Test
    fun interstitialFinishesWithOrWithoutAnAd() {
        start()
        bridge.onShowInterstitialAd()
        idle()
        assertEquals(listOf("window.androidAdmobInterstitialFinished()"), page.scripts)

        val shown = activity.mInterstitialAd
        assertNotNull(shown)
        bridge.onShowInterstitialAd()
        idle()
        assertEquals(2, page.scripts.count { it == "window.androidAdmobInterstitialFinished()" })
        assertNotSame(shown, activity.mInterstitialAd)
        assertNotNull(activity.mInterstitialAd)
    }

    @Test
    fun rewardedAdRewardsThenCloses() {
        start()
        bridge.onShowRewardedAd()
        idle()
        // In the Kotlin literal, \\ gives one backslash, so the page receives wasn\'t inside
        // single quotes, which JavaScript reads as wasn't.
        assertEquals(listOf("window.androidAdmobRewardedAdError('Reward ad wasn\\'t ready yet')"), page.scripts)

        val shown = activity.mRewardedAd
        assertNotNull(shown)
        page.scripts.clear()
        bridge.onShowRewardedAd()
        idle()
        // The stub calls the reward listener before it reports the dismissal, and that sets this
        // order.
        assertEquals(listOf("window.androidAdmobRewardedAdSuccess()", "window.androidAdmobRewardedAdDismissed()"),
            page.scripts)
        assertNotSame(shown, activity.mRewardedAd)
        assertNotNull(activity.mRewardedAd)

        val closedEarly = activity.mRewardedAd
        // Only the next show skips the reward, so the page hears of the dismissal alone, yet a new
        // ad is loaded all the same.
        RewardedAd.closeNextBeforeReward()
        page.scripts.clear()
        bridge.onShowRewardedAd()
        idle()
        assertEquals(listOf("window.androidAdmobRewardedAdDismissed()"), page.scripts)
        assertNotSame(closedEarly, activity.mRewardedAd)
        assertNotNull(activity.mRewardedAd)
    }
}
