package com.welvebex.android.tinapppurchasetes.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.RequestCodes;
import app.chat.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class InappBilingTest {
    private final Application app = RuntimeEnvironment.getApplication();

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

    @Test
    public void ownedSubscriptionSetsPurchased() {
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = new Bundle();
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                        new ArrayList<>(Arrays.asList(RequestCodes.secondaryCode)));
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                return owned;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
        new InappBiling(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new UserPrefs(app).getPurchaseStatus());
    }
}
