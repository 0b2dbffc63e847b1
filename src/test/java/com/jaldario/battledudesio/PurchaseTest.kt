/*
 * Runs gem purchases from the bridge to the stub BillingClient and on to a GameServer, with each
 * test choosing the flow's outcome beforehand through endNextFlowAs. A test logs in by giving the
 * bridge a game ID token after the page load, buys through the bridge, then polls with idleUntil
 * for the page's success call or a toast. The server is started only where forwarding should
 * succeed, and it is stopped after each test.
 */
package com.jaldario.battledudesio

import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import gameserver.GameServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class PurchaseTest : AppTest() {
    private var server: GameServer? = null
    private val success = "window.androidOnSuccesfulPurchase()"

    /**
     * Takes the port from the service_api_url resource, so a URL with :8080 gives 8080, and a URL
     * with no port gives -1.
     */
    private fun startServer() = GameServer(Uri.parse(activity.getString(R.string.service_api_url)).port)
        .also { server = it }

    private fun startLoggedIn() {
        start()
        finishPageLoad()
        bridge.onNewGameIdToken("game-token")
        idle()
    }

    private fun buy(sku: String) {
        bridge.onBuyGems(sku)
        idle()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun pageGetsTheGemPacks() {
        start()
        finishPageLoad()
        val script = page.scripts.single { it.startsWith("window.appleFillGemsCurrencyList('") }
        // Stripping the call's prefix and its closing quote and bracket leaves the JSON array text
        // that the app put between the quotes.
        val packs = JSONArray(script.removePrefix("window.appleFillGemsCurrencyList('").removeSuffix("')"))
        assertEquals(4, packs.length())
        val first = packs.getJSONObject(0)
        assertEquals("gems_pack_1", first.getString("sku"))
        // The stub's title is 100 Gems (Example Game), so the page is expected to get the title
        // without the suffix that Play adds.
        assertEquals("100 Gems", first.getString("name"))
        assertEquals("$0.99", first.getString("priceRealCurrency"))
        assertEquals("assets/sprites/ui/coins/gems_pack_1.png", first.getString("src"))
    }

    @Test
    fun paidPurchaseIsForwardedConsumedAndAnnounced() {
        startLoggedIn()
        val server = startServer()
        BillingClient.endNextFlowAs(Purchase.PurchaseState.PURCHASED)
        buy("gems_pack_2")
        assertTrue(idleUntil { page.scripts.contains(success) })
        val forwarded = server.purchases.single()
        assertEquals("game-token", forwarded.getString("gameIdToken"))
        assertEquals("gems_pack_2", forwarded.getString("sku"))
        assertEquals("com.jaldario.battledudesio", forwarded.getString("packageName"))
        assertTrue(forwarded.getString("purchaseToken").isNotEmpty())

        // The stub keeps owned purchases per application context, so this new client sees the same
        // list; an empty list means the paid purchase was consumed.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, owned ->
            assertTrue(owned.isEmpty())
        }
    }

    @Test
    fun buyingFailsWhenLoggedOutUnknownCancelledOrPending() {
        start()
        finishPageLoad()
        buy("gems_pack_1")
        assertEquals("Error: not logged in", ShadowToast.getTextOfLatestToast())

        bridge.onNewGameIdToken("game-token")
        idle()
        buy("gems_pack_9")
        assertEquals("Error: could not query item SKU", ShadowToast.getTextOfLatestToast())

        // With no endNextFlowAs, the stub flow ends USER_CANCELED with null purchases, and the
        // test expects no toast for that.
        val toasts = ShadowToast.shownToastCount()
        buy("gems_pack_1")
        assertEquals(toasts, ShadowToast.shownToastCount())

        BillingClient.endNextFlowAs(Purchase.PurchaseState.PENDING)
        buy("gems_pack_1")
        assertEquals("Please wait for pending purchase to be completed.", ShadowToast.getTextOfLatestToast())
        assertFalse(page.scripts.contains(success))
    }

    @Test
    fun purchaseTheServerMissedStaysUntilResume() {
        startLoggedIn()
        BillingClient.endNextFlowAs(Purchase.PurchaseState.PURCHASED)
        buy("gems_pack_3")
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Error response from Game Service: ") == true })

        // A second activity of the same application shares the stub's owned list, so it finds the
        // unconsumed gems_pack_3 purchase while having no game ID token.
        val loggedOut = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        loggedOut.webView.webViewClient.onPageFinished(loggedOut.webView, null)
        assertEquals("Log in to view purchase", ShadowToast.getTextOfLatestToast())

        val server = startServer()
        controller.pause().resume()
        assertTrue(idleUntil { page.scripts.contains(success) })
        assertEquals("gems_pack_3", server.purchases.single().getString("sku"))
    }
}
