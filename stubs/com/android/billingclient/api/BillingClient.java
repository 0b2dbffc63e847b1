// Stand-in for Google Play billing (not rebuilt). It holds a small catalogue and the purchases that
// each device (application) owns, and answers unpaid: a purchase flow ends cancelled, unless a
// test's own call to endNextFlowAs makes the next one end paid or pending.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    /** sku, type, title with the app-name suffix that Play adds, price */
    private static final String[][] CATALOGUE = {
            {"gems_pack_1", SkuType.INAPP, "100 Gems (Example Game)", "$0.99"},
            {"gems_pack_2", SkuType.INAPP, "550 Gems (Example Game)", "$4.99"},
            {"gems_pack_3", SkuType.INAPP, "1200 Gems (Example Game)", "$9.99"},
            {"gems_pack_4", SkuType.INAPP, "2500 Gems (Example Game)", "$19.99"},
    };
    private static final Map<Context, List<Purchase>> OWNED = new WeakHashMap<>();
    private static int nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    /** For tests only: the next purchase flow ends with a purchase in this state. */
    public static void endNextFlowAs(int purchaseState) {
        nextFlowState = purchaseState;
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        owned = OWNED.computeIfAbsent(context.getApplicationContext(), key -> new ArrayList<>());
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Reports OK at once on the caller's thread; the Play library connects to Google Play first
     * and reports later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String[] item : CATALOGUE) {
            if (item[1].equals(params.type) && params.skusList.contains(item[0])) {
                found.add(new SkuDetails(item[0], item[1], item[2], item[3]));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * Opens no purchase screen, and the listener hears the outcome before this returns, unlike the
     * Play library.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int state = nextFlowState;
        nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString(), state);
            owned.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Ignores skuType, unlike the Play library, which lists only owned purchases of the type asked
     * for.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(new BillingResult(
                removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener and never needs enablePendingPurchases, unlike the Play library,
         * whose build throws IllegalArgumentException without either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
