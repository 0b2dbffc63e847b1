/*
 * Connects Google Play Billing to the game's web page and game server for one-time gem purchases.
 * Construction builds the BillingClient and starts the connection. Once setup succeeds, the gem
 * catalog is sent to the page as JSON and owned purchases are checked again. A buy request goes
 * through launchPurchaseFlow, and Play reports the outcome to purchasesUpdatedListener; that
 * listener and onQueryPurchasesResponse both feed handlePurchase. handlePurchase posts the
 * purchase token to the game server, and only after a successful reply consumes the purchase and
 * notifies the page. Purchases are refused with a toast while the activity has no gameIdToken.
 */
package com.jaldario.battledudesio

import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PurchaseHandler(private val mainActivity: MainActivity) : PurchasesResponseListener {
    private val TAG: String? = this::class.qualifiedName
    private var billingClient: BillingClient
    /**
     * Receives purchase updates from the BillingClient, including the outcome of flows started by
     * launchPurchaseFlow. With OK and a non-null list, each purchase goes to handlePurchase. A
     * user cancel is only logged. Any other code shows one generic toast that does not include the
     * code.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "purchaseUpdated:userCancelledPurchase")
        } else {
            // Handle any other error codes.
            val text = "Error: unknown billing error"
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * This block must stay below purchasesUpdatedListener, because Kotlin runs property
     * initializers and init blocks in declaration order; above it, setListener would receive an
     * uninitialized field.
     */
    init {
        billingClient = BillingClient.newBuilder(mainActivity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        startBillingConnection()
    }

    private fun startBillingConnection() {
        // The connection is asynchronous, so items and purchases are queried only from the OK
        // setup callback; a non-OK setup result leads to no query and no retry here.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "billingClient:ready")
                    // The BillingClient is ready. You can query purchases here.
                    queryAvailableItems()
                    queryPurchases()
                }
            }
            override fun onBillingServiceDisconnected() {
                // Reconnect right away
                Log.e(TAG, "billingClient:disconnected")
                // Each disconnect starts a new connection attempt at once, with the same
                // callbacks, so a successful reconnect queries items and purchases again.
                startBillingConnection()
            }
        })
    }

    fun queryAvailableItems() {
        // Get item list by id
        val skuList = ArrayList<String>()

        // The catalog is this fixed list of four product ids; an id Play does not return is simply
        // absent from the JSON sent to the page.
        skuList.add("gems_pack_1")
        skuList.add("gems_pack_2")
        skuList.add("gems_pack_3")
        skuList.add("gems_pack_4")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build())
            { billingResult, skuDetailsList ->
                val titlePostfixRegex = Regex("(?> \\(.+?\\))\$")
                val itemListArray = JSONArray()
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        val itemObj = JSONObject()
                        try {
                            itemObj.put("sku", skuDetails.sku)
                            itemObj.put("name",
                                skuDetails.title.replace(titlePostfixRegex, "")
                            )
                            // The image path is derived from the sku, e.g. gems_pack_2 gives
                            // assets/sprites/ui/coins/gems_pack_2.png; every pack gets an empty
                            // realCurrencyType and rarity 4.
                            itemObj.put("src",
                                "assets/sprites/ui/coins/" + skuDetails.sku + ".png")
                            itemObj.put("priceRealCurrency", skuDetails.price)
                            itemObj.put("realCurrencyType", "")
                            itemObj.put("rarity", 4)
                        }
                        catch (e: JSONException) { }
                        // If a put throws, the partly filled object is still appended.
                        itemListArray.put(itemObj)
                    }
                }
                // The array is embedded as a single-quoted string argument, so the page receives
                // JSON text; when skuDetailsList is null, an empty array is still sent.
                mainActivity.runJavascriptOnUiThread(
                    "window.appleFillGemsCurrencyList('" +
                    itemListArray +
                    "')"
                )
            }
    }

    fun queryPurchases() {
        try {
            // Results arrive later in onQueryPurchasesResponse on this object; only a throw from
            // the call itself is shown here.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this)
        } catch (e: Exception) {
            val text = "Error: query async purchases: $e"
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        try {
            // Process the result.
            for (purchase in purchases) {
                // Acknowledged purchases are skipped here, and handlePurchase checks the
                // acknowledged flag again for purchases coming from the update listener.
                if (purchase != null && !purchase.isAcknowledged) {
                    handlePurchase(purchase)
                }
            }
        } catch (e: Exception) {
            val text = "Error: query purchases: $e"
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
        }
    }

    fun launchPurchaseFlow(itemSku: String) {
        // Google Play billing requires us to query item SKU details to make a purchase
        if (mainActivity.gameIdToken == null) {
            val text = "Error: not logged in"
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
            return
        }

        // Get item list by id
        val skuList = ArrayList<String>()
        skuList.add(itemSku)

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build())
        { billingResult, skuDetailsList ->
            Log.d(TAG, "skuDetailsList:$skuDetailsList.toString()")
            // Process the result.
            if (skuDetailsList != null && skuDetailsList.size == 1) {
                val skuDetails = skuDetailsList[0]
                val billingParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                // Launch the purchase request
                billingClient.launchBillingFlow(mainActivity, billingParams).also {
                    val responseCode = it.responseCode
                    Log.d(TAG, "billingFlowResponseCode:$responseCode")
                }
            } else {
                val text = "Error: could not query item SKU"
                Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Called for both fresh and previously unfinished purchases, so the state is checked again.
     * Only a PURCHASED, unacknowledged purchase is forwarded. PENDING and UNSPECIFIED_STATE
     * purchases get a toast. An acknowledged PURCHASED one does nothing.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (mainActivity.gameIdToken == null) {
            val text = "Log in to view purchase"
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
            return
        }
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
            !purchase.isAcknowledged) {
            // Only the first product id of the purchase is sent to the server.
            val itemSku = purchase.skus[0]
            // Forward purchase to the game server
            val requestQueue = Volley.newRequestQueue(mainActivity)
            // Built from the service_api_url string resource: a base of X yields
            // X/purchase/onGooglePlayPurchase.
            val forwardPurchaseUrl = ("${mainActivity.getString(R.string.service_api_url)}/"
                    + "purchase/onGooglePlayPurchase")
            val forwardPurchaseContentObj = JSONObject()
                .put("gameIdToken", mainActivity.gameIdToken)
                .put("purchaseToken", purchase.purchaseToken)
                .put("sku", itemSku)
                .put("packageName", "com.jaldario.battledudesio")
            try {
                requestQueue.add(JsonObjectRequest(Request.Method.POST,
                    forwardPurchaseUrl,
                    forwardPurchaseContentObj,
                    {
                        // Consumption waits for the server's success response. If the POST fails,
                        // the purchase stays unconsumed, so a later queryPurchases (after setup or
                        // from onResume) passes it here again. Consuming also lets the same gem
                        // pack be bought again.
                        val consumeParams =
                            ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        // On a successful server response, consume the purchase
                        billingClient.consumeAsync(consumeParams)
                        { consumeBillingResult, _ ->
                            if (consumeBillingResult.responseCode ==
                                BillingClient.BillingResponseCode.OK) {
                                // Notify the web page of the successful purchase
                                mainActivity.runJavascriptOnUiThread(
                                    "window.androidOnSuccesfulPurchase()"
                                )
                            } else {
                                val text = "Error consuming purchased item"
                                Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
                            }
                        }
                    },
                    { error ->
                        Log.e(TAG, error.toString())
                        val text = "Error response from Game Service: $error"
                        Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
                    }))
            } catch (e: Exception) {
                // Catches exceptions thrown while building or enqueueing the request; the network
                // reply itself comes back only through the two callbacks above.
                Log.e(TAG, e.toString())
                val text = "Game Service error: $e"
                Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            val text = "Please wait for pending purchase to be completed."
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
        } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            val text = "Unknown purchase state."
            Toast.makeText(mainActivity, text, Toast.LENGTH_LONG).show()
        }
    }

    fun onResume() {
        // A purchase completed while the app was away is handled now.
        queryPurchases()
    }
}
