/*
 * Runs the link SDK's VLinkManager against LinkServer, a local server whose idUse flags the tests
 * set and whose clicks and errorReports they read. setUp resets the SDK's static state, opens the
 * Unity screen and grants READ_PHONE_STATE; warmUp then fetches the storage ID and the advertising
 * ID, which the VID calls combine. The tests cover how device identifiers join into keys, how
 * server flags blank some of them, the opening of store links and the access code from saving to
 * deleting.
 */
package com.renralia.vlink.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renralia.Host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.LinkServer;

@RunWith(RobolectricTestRunner.class)
public class VLinkTest {

    private LinkServer server;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps identifiers in static fields for the life of the process: a new process each test.
        for (Class<?> type : new Class<?>[] {VLinkUtil.class, VLinkManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Strings go back to empty, booleans to false and any other type to null, so
                    // only String, boolean and reference fields can be reset this way.
                    field.set(null, field.getType() == String.class ? "" : field.getType() == boolean.class ? false : null);
                }
            }
        }
        server = new LinkServer();
        activity = Host.unity();
        // Without it the subscriber and device IDs set below could not be read into the keys.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String nextViewed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Action and data joined by a space, or null when no activity has started since the last
        // call.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    /** Storage ID from the link server and the advertising ID, as a device has them after its first start. */
    private void warmUp() {
        VLinkManager.accessGetUniqueID(activity, "p1", "c1");
        // Both IDs arrive later from background work: the first ad ID call starts its lookup, and
        // the second polls until it is filled.
        Host.await(() -> !VLinkManager.getStorageID(activity).isEmpty());
        VLinkManager.getGooglePlayAdID(activity);
        Host.await(() -> !VLinkManager.getGooglePlayAdID(activity).isEmpty());
    }

    @Test
    public void idsJoinDeviceValuesAndFollowServerUseFlags() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("440100000000001");
        shadowOf(telephony).setDeviceId("350000000000002");
        ShadowBuild.setSerial("SER1"); // what getSerial() gives; Build.SERIAL reads "unknown", as from API 26
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "and1");
        // The terminal key joins subscriber ID, device ID, serial and Android ID with underscores;
        // the unique ID uses only serial and Android ID.
        assertEquals("440100000000001_350000000000002_SER1_and1", VLinkManager.getTerminalKey(activity));
        assertEquals("SER1_and1", VLinkManager.getUniqueID(activity));

        server.idUse.put("ime", false);
        server.idUse.put("and", false);
        warmUp();
        // With ime and and marked unused by the server, the device ID and Android ID become empty,
        // but all four fields remain: 440100000000001__SER1_.
        assertEquals("440100000000001__SER1_", VLinkManager.getTerminalKey(activity));
        // VID v3 is 3_, the ad ID and the storage ID; VID puts 2_, the serial and the blanked
        // Android ID before it, with a comma between.
        String vidV3 = "3_" + VLinkManager.getGooglePlayAdID(activity) + "_" + VLinkManager.getStorageID(activity);
        assertEquals(vidV3, VLinkManager.getVIDv3(activity));
        assertEquals("2_SER1_," + vidV3, VLinkManager.getVID(activity));

        // A-VID 2 turns the device identifiers back on and records its result once.
        VLinkManager.accessVLinkAPIAvid2(activity, "p1", "c1", "a1");
        Host.await(() -> VLinkUtil.isPreferences(activity, "set_vlink_result"));
        assertEquals("440100000000001_350000000000002_SER1_and1", VLinkManager.getTerminalKey(activity));
        // This call sets no access code.
        assertEquals("", VLinkManager.getVLinkAccd(activity));
    }

    @Test
    public void storeLinksAndAccessCode() throws Exception {
        Host.registerBrowser();
        warmUp();
        VLinkManager.openStoreLink(activity, "https://shop.example/app", "p1", "c1", "a1");
        // An ordinary https link opens as given, at once.
        assertEquals("android.intent.action.VIEW https://shop.example/app", nextViewed());

        VLinkManager.accessVLinkAPI(activity, "p1", "c1", "a1");
        Host.await(() -> VLinkUtil.isPreferences(activity, "set_vlink_result_v3"));
        assertEquals("", VLinkManager.getVLinkAccd(activity));

        // This store link comes out as a market details link for the same id, and only after a
        // while, so the next lines poll for it.
        VLinkManager.openStoreLink(activity, "https://link.vendor.example/store/?id=com.example.game", "p1", "c1", "a1");
        String[] viewed = new String[1];
        Host.await(() -> (viewed[0] = nextViewed()) != null);
        assertEquals("android.intent.action.VIEW market://details?id=com.example.game", viewed[0]);

        VLinkManager.accessResultAPI(activity, "p1", "c1", "a1"); // already sent: nothing goes out
        VLinkManager.deleteAccessVLinkAPIResult(activity);
        VLinkManager.accessResultAPI(activity, "p1", "c1", "a1");
        // With the saved result deleted, the call goes out again and stores the accd of the
        // server's first recorded click.
        Host.await(() -> !VLinkManager.getVLinkAccd(activity).isEmpty());
        assertEquals(server.clicks.get(0).get("accd"), VLinkManager.getVLinkAccd(activity));
        VLinkManager.deleteVLinkAccd(activity);
        assertEquals("", VLinkManager.getVLinkAccd(activity));
    }

    @Test
    public void errorAnswerSendsReportAndLeavesResultUnset() {
        // An empty first id makes the server answer with an error; one report carrying contents_id
        // is sent and set_vlink_result_v3 stays unset.
        VLinkManager.accessResultAPI(activity, "", "c1", "a1");
        Host.await(() -> server.errorReports.size() == 1);
        assertEquals("c1", server.errorReports.get(0).get("contents_id"));
        assertFalse(VLinkUtil.isPreferences(activity, "set_vlink_result_v3"));
    }
}
