package com.welvebex.android.tinapppurchasetes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.chat.RequestCodes;
import app.chat.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class InappBilingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The stand-in's store, bound in its place: it owns what a test puts in owned and keeps what it was asked to sell. */
    static class Store extends IInAppBillingService.Stub {
        final IInAppBillingService unpaid = new IInAppBillingService.UnpaidStore();
        final ArrayList<String> owned = new ArrayList<>();
        final ArrayList<String> asked = new ArrayList<>();
        Bundle answer;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException {
            Bundle items = unpaid.getPurchases(apiVersion, packageName, type, token);
            items.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
            return items;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
            asked.add(sku);
            return answer = unpaid.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }

        void bind(Application app) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), this);
        }
    }

    @Test
    public void purchaseQueryReportsNotPurchased() throws Exception {
        InappBiling billing = new InappBiling(app);
        shadowOf(Looper.getMainLooper()).idle();
        final Object[] answer = new Object[2];
        billing.mHelper.queryInventoryAsync((result, inventory) -> {
            answer[0] = result;
            answer[1] = inventory;
        });
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((IabResult) answer[0]).isSuccess());
        assertNull(((Inventory) answer[1]).getPurchase(InappBiling.SKU_GAS));
        assertFalse(new UserPrefs(app).getPurchaseStatus());
    }

    /** Buying a subscription asks the store, and its unpaid answer is what the user is shown. */
    @Test
    public void subscriptionPurchaseAsksTheStoreAndEndsUnpaid() {
        Store store = new Store();
        store.bind(app);
        InappBiling billing = new InappBiling(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        billing.purchageApp(RequestCodes.primaryCode);
        assertEquals(Arrays.asList(RequestCodes.primaryCode), store.asked);
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.endsWith("(response: " + store.answer.getInt("RESPONSE_CODE") + ")"));
        assertFalse(billing.mIsPremium);
        assertFalse(new UserPrefs(app).getPurchaseStatus());
    }

    @Test
    public void ownedSubscriptionSetsPurchased() {
        Store store = new Store();
        store.owned.add(RequestCodes.secondaryCode);
        store.bind(app);
        new InappBiling(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new UserPrefs(app).getPurchaseStatus());
    }
}
