/*
 * Reads its settings from system properties and invokes each call in the file by reflection on
 * VLUnityActivity. After each call, settle repeatedly runs the started services, idles the main
 * looper and presses the positive button of any dialog that is showing. It also prints new Unity,
 * AdWords and VLKoi log entries, and it stops once no log entry has arrived for 1.5 seconds or
 * after 20 seconds.
 */
package com.renralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.android.vending.billing.PlayBillingStandIn;
import com.renralia.activity.VLProductInfoActivity;
import com.renralia.activity.VLUnityActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: does Unity's part. Launches StartActivity, follows it into VLUnityActivity, calls the
 * methods named in the file -Dunity.calls (lines "methodName {json}") and prints what comes back.
 * The host's part: Play's billing stand-in sells -Dunity.products=sku=price,..., started services
 * run, and a dialog is answered with its positive button, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Index of the first log entry not yet looked at; this class never clears the log, so it
     * persists across calls and each call prints only its own new entries.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        PlayBillingStandIn play = Host.bindPlay();
        // An entry is split at its first =, so sku1=¥1=2 sells sku1 at ¥1=2; entries without = are
        // skipped, as is the single empty entry an unset property gives.
        for (String product : System.getProperty("unity.products", "").split(",")) {
            if (product.contains("=")) {
                play.addProduct(product.substring(0, product.indexOf('=')), product.substring(product.indexOf('=') + 1));
            }
        }
        // the device's data partition has this machine's free space
        long free = new File(".").getUsableSpace() / 4096;
        // Usable bytes are counted in 4096-byte blocks and capped at Integer.MAX_VALUE because
        // registerStats takes ints.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) Math.min(free, Integer.MAX_VALUE),
                (int) Math.min(free, Integer.MAX_VALUE), (int) Math.min(free, Integer.MAX_VALUE));
        VLUnityActivity unity = Host.unity();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")))) {
            // Splitting only at the first space leaves any spaces inside the JSON argument intact.
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // With an argument the method must take one String, otherwise none; a name that does
            // not match throws NoSuchMethodException and ends the run.
            Object answer = call.length > 1
                    ? VLUnityActivity.class.getMethod(call[0], String.class).invoke(unity, call[1])
                    : VLUnityActivity.class.getMethod(call[0]).invoke(unity);
            if (answer != null) {
                System.out.println("returned: " + answer);
            }
            settle();
        }
    }

    /** Lets services, background work and the main looper run until nothing more comes back. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        // Ends 20 seconds after the call, or once 1.5 seconds pass with no new log entry of any
        // tag, since quietSince moves on for every entry read, printed or not.
        for (long end = quietSince + 20000; System.currentTimeMillis() < end
                && System.currentTimeMillis() - quietSince < 1500; Thread.sleep(25)) {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Each service with a component is run as VLProductInfoActivity, whatever
                // component it names.
                if (service.getComponent() != null) { // not a bind
                    Robolectric.buildService(VLProductInfoActivity.class, service).create().startCommand(0, 1);
                }
            }
            // A condition that already holds makes await idle the main looper once and return.
            Host.await(() -> true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog but is excluded, so a loading dialog stays up
            // until the work behind it closes it.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                System.out.println("dialog answered: " + ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; printed < logs.size(); printed++, quietSince = System.currentTimeMillis()) {
                ShadowLog.LogItem item = logs.get(printed);
                // && binds tighter than ||, so the Log.DEBUG floor applies to VLKoi alone; Unity
                // and AdWords entries print at any level.
                if (item.tag.equals("Unity") || item.tag.equals("AdWords") || item.tag.equals("VLKoi") && item.type >= Log.DEBUG) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
        }
    }
}
