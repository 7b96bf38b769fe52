/*
 * Checks that the paid state ModeChecker sees follows what the billing client reports as owned
 * when purchases are queried, and that a released BillingHelper no longer updates it.
 */
package com.quavitec.bt.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.quavitec.bt.mode.ModeChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private static final String SKU = "live.show.control.remote";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BillingHelper billingHelper = new BillingHelper(activity);
    private final ModeChecker modeChecker = new ModeChecker(activity);

    @After
    public void forgetPurchase() {
        BillingClient.setOwned(SKU, false);
    }

    @Test
    public void paidOnlyWhileGooglePlayReportsTheItemOwned() {
        billingHelper.queryPurchases("inapp");
        assertFalse(modeChecker.isPurchased());
        // Starting a purchase alone does not mark the item paid; only a query that finds it owned
        // does.
        billingHelper.purchase(SKU, "inapp");
        assertFalse(modeChecker.isPurchased());

        BillingClient.setOwned(SKU, true);
        billingHelper.queryPurchases("inapp");
        assertTrue(modeChecker.isPurchased());

        BillingClient.setOwned(SKU, false);
        billingHelper.queryPurchases("inapp");
        assertFalse(modeChecker.isPurchased());
    }

    @Test
    public void releaseEndsTheConnection() {
        billingHelper.release();
        BillingClient.setOwned(SKU, true);
        billingHelper.queryPurchases("inapp");
        assertFalse(modeChecker.isPurchased());
    }
}
