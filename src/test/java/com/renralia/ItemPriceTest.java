/*
 * Checks that a price request from Unity becomes a started service whose answer reaches Unity as a
 * JSON map from item id to price, and that an empty item id starts nothing. The price helper
 * clears the log and the pending services, makes the request, then runs the service itself and
 * waits for the Unity message.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renralia.activity.VLProductInfoActivity;
import com.renralia.activity.VLUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ItemPriceTest {

    /** Runs the service intent that VLUnityActivity started, as Android would. */
    private static String price(VLUnityActivity unity, String itemId, String productId) {
        ShadowLog.clear();
        // A bind also leaves an entry in the started services, so without this
        // getNextStartedService would give the billing bind instead of the price service.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the billing bind
        unity.getItemPrice("{\"itemId\":\"" + itemId + "\",\"productId\":\"" + productId
                + "\",\"return_object_name\":\"Shop\",\"return_method_name\":\"OnPrice\"}");
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(VLProductInfoActivity.class, service).create().startCommand(0, 1);
        return Host.awaitUnity("Shop.OnPrice");
    }

    @Test
    public void priceOfEachProductReachesUnity() {
        Host.bindPlay().addProduct("sku1", "¥120");
        VLUnityActivity unity = Host.unity();
        assertEquals("Shop.OnPrice({\"item1\":\"¥120\"})", price(unity, "item1", "sku1"));
        assertEquals("Shop.OnPrice({\"item2\":\"\"})", price(unity, "item2", "unknown"));
    }

    @Test
    public void emptyIdStartsNoService() {
        Host.unity().getItemPrice("{\"itemId\":\"\",\"productId\":\"sku1\"}");
        // The request must be dropped before any service is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
