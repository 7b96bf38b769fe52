/*
 * Connects to Play Billing on construction and refreshes the owned-item record whenever setup
 * finishes or purchases change, each time by re-querying in-app purchases. The record is a whole
 * set written through ModeChecker, so each successful query replaces the previous one. release()
 * ends the connection opened here.
 */
package com.quavitec.bt.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quavitec.bt.mode.ModeChecker;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Talks to Google Play Billing: records the items Google Play reports as owned (ModeChecker reads
 * the record) and starts purchase flows.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {

    private final Activity activity;
    private final BillingClient billingClient;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        // Pending purchases must be enabled before Play Billing lets the client be built.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public void queryPurchases(String type) {
        Purchase.PurchasesResult result = billingClient.queryPurchases(type);
        // On any error the earlier record is left as it was, so a failed query does not switch
        // paid mode off.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        Set<String> owned = new HashSet<>();
        for (Purchase purchase : result.getPurchasesList()) {
            // Pending purchases are not counted, and an OK result with nothing purchased stores an
            // empty set, which turns paid mode off.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.addAll(purchase.getSkus());
            }
        }
        ModeChecker.setOwnedSkus(activity, owned);
    }

    public void purchase(String sku, String type) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
                // The flow starts only when Play returns details; one SKU was asked for, so the
                // first entry is that item.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                    billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                }
            }
        });
    }

    public void release() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The listener's purchase list is not used; the full owned set is read again instead.
        queryPurchases("inapp");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        queryPurchases("inapp");
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
