/*
 * Starts the purchase screen as Unity would, with a PurchaseApiServer for the game's start and
 * finish APIs and the billing service from Host.bindPlay offering "gem100". It checks what is sent
 * back to Unity and which error dialog appears. Each test builds the activity through buy(), which
 * waits until Play's buy screen is requested, Unity has been answered or an error dialog shows.
 * The server is stopped after every test. The error codes split the cases: 201 when the start API
 * can't be reached, 202 when it refuses, and 203 when the finish API refuses.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.renralia.activity.VLBillingActivity;
import com.renralia.define.VLCgi;
import com.renralia.define.VLView;
import com.renralia.preference.VLBillingPref;
import com.renralia.preference.VLCgiPref;
import com.renralia.preference.VLUserPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PurchaseApiServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private PurchaseApiServer server;

    private PlayBillingStandIn play;

    @Before
    public void setUp() throws Exception {
        server = new PurchaseApiServer();
        // Bound fresh before each test so the buy flow finds "gem100" with a price when the
        // activity starts.
        play = Host.bindPlay();
        play.addProduct("gem100", "¥120");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts VLBillingActivity as Unity does and waits until Play's buy screen opens or a dialog shows. */
    private VLBillingActivity buy(String dlapUid) {
        // The extra carries the JSON Unity would send: user, product, return target, screen name,
        // route and both server URLs. dlapUid is spliced in unescaped, so it must not contain
        // quotes.
        Intent intent = VLView.BILLING.getIntent().putExtra("put_extra_unity_data",
                "{\"dlap_uid\":\"" + dlapUid + "\",\"product_number\":\"gem100\",\"return_object_name\":\"Shop\","
                        + "\"return_method_name\":\"OnBuy\",\"screen_name\":\"ShopScreen\",\"buy_route\":\"2\","
                        + "\"url_start\":\"" + server.urlStart() + "\",\"url\":\"" + server.url() + "\"}");
        VLBillingActivity activity = Robolectric.buildActivity(VLBillingActivity.class, intent).setup().get();
        // The three exit conditions cover the normal buy screen, an immediate answer to Unity, and
        // an error dialog from the start API.
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                || Host.logs("Unity").size() > 0 || dialogMessage().contains("ERROR"));
        return activity;
    }

    private static String dialogMessage() {
        // Gives "" when no dialog exists or it is no longer showing, so callers can use contains
        // or endsWith without a null check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return "";
        }
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseConfirmedThenOwnedProductFinishedAgain() throws Exception {
        VLBillingActivity activity = buy("user1");
        // Returns Play's purchase for gem100 as if the buy screen had finished with RESULT_OK.
        shadowOf(activity).callOnActivityResult(VLBillingActivity.ACTION_CHARGE_REQUEST, Activity.RESULT_OK,
                play.purchase("gem100"));
        assertEquals("Shop.OnBuy(true)", Host.awaitUnity("Shop.OnBuy"));
        // The remarketing report carries the screen name from the Unity JSON.
        assertTrue(Host.logs("AdWords").get(0).contains("screen_name=ShopScreen"));
        assertTrue(activity.isFinishing());

        // Clearing the log keeps the second run's Unity message apart from the first run's.
        ShadowLog.clear();
        activity = buy("user1"); // Play answers 7: the stored purchase goes to the finish API
        assertEquals("Shop.OnBuy(true)", Host.awaitUnity("Shop.OnBuy"));
    }

    @Test
    public void userCancelAnswersFalse() {
        VLBillingActivity activity = buy("user1");
        // RESULT_CANCELED with response code 1 is a user cancel, and exactly one false is sent to
        // Unity.
        shadowOf(activity).callOnActivityResult(VLBillingActivity.ACTION_CHARGE_REQUEST, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("[Shop.OnBuy(false)]", Host.logs("Unity").toString());
    }

    @Test
    public void startApiRefusalShowsError202() {
        // An empty dlap_uid makes the start API refuse the purchase.
        buy("");
        assertTrue(dialogMessage().endsWith("ERROR:202"));
        pressOk();
        assertEquals("[Shop.OnBuy(false)]", Host.logs("Unity").toString());
    }

    @Test
    public void unreachableStartApiShowsError201() {
        // Stopping the server first makes the start API unreachable, which gives ERROR:201, the
        // code HttpPostTask uses for a failed post.
        server.stop();
        buy("user1");
        assertTrue(dialogMessage().endsWith("ERROR:201"));
        pressOk();
        assertEquals("[Shop.OnBuy(false)]", Host.logs("Unity").toString());
    }

    @Test
    public void finishApiRefusalAnswersFalseOnce() throws Exception {
        VLBillingActivity activity = buy("user1");
        // Replacing the temp data after the start API has answered makes the finish API refuse,
        // giving ERROR:203.
        VLBillingPref.setBuyTempData("not-issued");
        shadowOf(activity).callOnActivityResult(VLBillingActivity.ACTION_CHARGE_REQUEST, Activity.RESULT_OK,
                play.purchase("gem100"));
        Host.await(() -> dialogMessage().contains("ERROR"));
        assertTrue(dialogMessage().endsWith("ERROR:203"));
        pressOk();
        // Dismissing the error sends false to Unity exactly once.
        assertEquals("[Shop.OnBuy(false)]", Host.logs("Unity").toString());
    }

    @Test
    public void confirmReceiptUrlHoldsStoredValues() {
        // Stores every value that CONFIRM_RECEIPT reads; order_id and receipt_data go straight
        // into "vl_billing" because VLBillingPref has no setters for them.
        VLUserPref.setDlapUid("user1");
        VLCgiPref.setUrl("https://game.example/confirm");
        VLBillingPref.setBuyRoute("2");
        VLBillingPref.setBuyType("1");
        RuntimeEnvironment.getApplication().getSharedPreferences("vl_billing", Context.MODE_PRIVATE).edit()
                .putString("order_id", "GPA.1").putString("receipt_data", "a b&c").commit();
        // Parameters come out in this order and values are URL-encoded, e.g. "a b&c" becomes
        // a+b%26c under the key jElement.
        assertEquals("https://game.example/confirm?dlap_uid=user1&buy_route=2&buy_type=1&order_id=GPA.1&jElement=a+b%26c",
                VLCgi.CONFIRM_RECEIPT.getUrlWithParam());
    }
}
