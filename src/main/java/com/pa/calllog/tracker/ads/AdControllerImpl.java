/*
 * Decides whether ads are blocked and runs the remove-ads in-app purchase through Play Billing.
 * loadAds stores the listener and, for a pro customer, reports a block at once. startPurchase
 * connects, looks up the remove-ads item and launches the billing flow, showing an alert when a
 * step fails. Play Billing answers through onPurchasesUpdated, which marks the user pro,
 * acknowledges the purchase and tells the stored listener. The listener and the single billing
 * client are shared across these calls; destroy ends the client's connection.
 */
package com.pa.calllog.tracker.ads;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.util.Dialogs;
import com.pa.calllog.tracker.util.Prefs;

import java.util.Collections;
import java.util.List;

/**
 * Ads for users who have not bought their removal, and the remove-ads purchase through Play Billing.
 */
public class AdControllerImpl implements AdContracts.AdController, PurchasesUpdatedListener {

    /**
     * Product id that is looked up for the purchase and matched in returned purchases; it must
     * match the in-app product id defined for the app in Play.
     */
    static final String SKU_REMOVE_ADS = "remove_ads";

    private final BillingClient billingClient;
    /**
     * Set by loadAds and null until then; a purchase result that arrives earlier still marks the
     * user pro but notifies nobody.
     */
    private AdContracts.AdStateListener listener;

    public AdControllerImpl(Activity activity) {
        // This object receives the purchase results, and the client must have pending purchases
        // enabled to build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    @Override
    public void loadAds(AdContracts.AdStateListener listener) {
        this.listener = listener;
        // Only a pro customer gets a callback here; for anyone else the listener hears nothing
        // until a purchase completes.
        if (Prefs.isProCustomer()) {
            listener.onAdBlocked(true);
        }
    }

    @Override
    public void destroy(Activity activity) {
        billingClient.endConnection();
    }

    @Override
    public void startPurchase(final Activity activity) {
        // A new connection is started for every purchase attempt, and the lookup and the flow run
        // only once setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showPurchaseUnavailable(activity);
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(SKU_REMOVE_ADS))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
                        // A failed lookup, or a reply that lacks the item, ends in the same
                        // unavailable alert; otherwise the first returned details drive the flow.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || skuDetails == null || skuDetails.isEmpty()) {
                            showPurchaseUnavailable(activity);
                            return;
                        }
                        billingClient.launchBillingFlow(activity,
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build());
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void showPurchaseUnavailable(final Activity activity) {
        // The alert is posted to the UI thread, so it is shown there whatever thread the billing
        // callback runs on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showTitledAlert(activity, R.string.app_name, R.string.purchase_unavailable);
            }
        });
    }

    /**
     * Play Billing's answer to the purchase: the user is pro once the remove-ads item is bought.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancelled or failed purchases, and OK results that carry no list, change nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only a bought remove-ads item counts; a pending one is skipped until a later update
            // shows it as PURCHASED.
            if (purchase.getSkus().contains(SKU_REMOVE_ADS)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Prefs.setProCustomer(true);
                // An acknowledgement is sent only for a purchase still reported as unacknowledged,
                // and the pro flag is saved before it whatever its result.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult result) {
                                }
                            });
                }
                if (listener != null) {
                    listener.onAdBlocked(true);
                }
            }
        }
    }
}
