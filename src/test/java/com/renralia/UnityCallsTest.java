/*
 * Calls each Unity-facing method of VLUnityActivity and checks what it sends back, read from the
 * log under the tag Unity as Object.Method(argument). BACK names the return object and method, so
 * each answer appears as Obj.Cb(...). Tests that expect several answers compare the whole Unity
 * log, so the answers must come in the order of the calls. Tests that await twice clear the log in
 * between, because awaitUnity gives the first matching message.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.renralia.activity.VLUnityActivity;
import com.renralia.g.scndl.en.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {

    private static final String BACK = "\"return_object_name\":\"Obj\",\"return_method_name\":\"Cb\"";

    @Test
    public void launcherOpensUnityScreen() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(VLUnityActivity.class.getName(), next.getComponent().getClassName());
        // The launcher must finish itself once it has started the Unity screen.
        assertTrue(start.isFinishing());
    }

    @Test
    public void dialogChoiceReachesUnity() {
        VLUnityActivity unity = Host.unity();
        unity.showDialog("{\"dialog_title\":\"T\",\"dialog_message\":\"M\",\"dialog_ok\":\"OK\",\"dialog_ng\":\"NG\"," + BACK + "}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Obj.Cb(true)", Host.awaitUnity("Obj.Cb"));
        ShadowLog.clear();
        // Title and message may be left out; the dialog still has both buttons.
        unity.showDialog("{\"dialog_ok\":\"OK\",\"dialog_ng\":\"NG\"," + BACK + "}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Obj.Cb(false)", Host.awaitUnity("Obj.Cb"));
    }

    @Test
    public void logTextReachesTheLog() {
        Host.unity().log("{\"log\":\"hello from unity\"}");
        assertTrue(Host.logs("VLKoi").contains("hello from unity"));
    }

    @Test
    public void stillIsSavedToPicturesOrFails() throws Exception {
        File site = Files.createTempDirectory("site").toFile();
        // Seven bytes beginning with the PNG signature, so the saved file must be seven bytes
        // long.
        Files.write(new File(site, "still1.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        HttpServer server = Host.serve(site);
        try {
            VLUnityActivity unity = Host.unity();
            unity.downloadStill("{\"url\":\"" + Host.url(server) + "/still1.png\",\"loading_message\":\"...\"," + BACK + "}");
            assertEquals("Obj.Cb(true)", Host.awaitUnity("Obj.Cb"));
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "still1.png");
            assertEquals(7, saved.length());
            ShadowLog.clear();
            // The server answers 404 with no body for a file it lacks, so the download reports
            // false.
            unity.downloadStill("{\"url\":\"" + Host.url(server) + "/none.png\"," + BACK + "}");
            assertEquals("Obj.Cb(false)", Host.awaitUnity("Obj.Cb"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void screenNameIsReportedForRemarketing() {
        Host.unity().tagRemarketing("{\"screen_name\":\"TopScreen\"}");
        // Only the first AdWords entry is checked, so any earlier AdWords logging would break this
        // test.
        assertTrue(Host.logs("AdWords").get(0).contains("screen_name=TopScreen"));
    }

    @Test
    public void diskSpaceAgainstBorderInMegabytes() {
        // Free and available are 25600 blocks; at 4096 bytes a block that is 104857600 bytes,
        // which is 100 × 1048576, or 100 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 25600, 25600); // 100 MB
        VLUnityActivity unity = Host.unity();
        // A border equal to the free megabytes passes and one above it fails, so the check is free
        // ≥ border.
        unity.checkEmptyDiskSpace("{\"disk_space_border\":100," + BACK + "}");
        unity.checkEmptyDiskSpace("{\"disk_space_border\":101," + BACK + "}");
        assertEquals("[Obj.Cb(true), Obj.Cb(false)]", Host.logs("Unity").toString());
    }

    @Test
    public void permissionsGrantedOrNot() {
        VLUnityActivity unity = Host.unity();
        Application app = RuntimeEnvironment.getApplication();
        // Answers follow the five calls in order: with nothing granted both checks fail,
        // GET_ACCOUNTS alone still fails the start check, and once READ_PHONE_STATE and
        // WRITE_EXTERNAL_STORAGE are granted as well both pass.
        unity.checkStartPermission("{" + BACK + "}");
        unity.checkStillPermission("{" + BACK + "}");
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        unity.checkStartPermission("{" + BACK + "}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        unity.checkStartPermission("{" + BACK + "}");
        unity.checkStillPermission("{" + BACK + "}");
        assertEquals("[Obj.Cb(false), Obj.Cb(false), Obj.Cb(false), Obj.Cb(true), Obj.Cb(true)]",
                Host.logs("Unity").toString());
    }

    @Test
    public void installedPackageAndDataDir() {
        VLUnityActivity unity = Host.unity();
        // The app's own package counts as installed under Robolectric, while an unknown package
        // gives false.
        unity.isPossiveAppli("{\"package_name\":\"com.renralia.g.scndl.en\"," + BACK + "}");
        unity.isPossiveAppli("{\"package_name\":\"com.example.none\"," + BACK + "}");
        assertEquals("[Obj.Cb(true), Obj.Cb(false)]", Host.logs("Unity").toString());
        // getDataDir_2 must give the path of the application's data folder.
        assertEquals(RuntimeEnvironment.getApplication().getDataDir().getPath(), unity.getDataDir_2());
    }
}
