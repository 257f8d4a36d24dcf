/*
 * Runs UpdateChecker against a local HTTP server for a temporary config folder in which g is an
 * index of section names to versions and k, z and y are sections of package names, class names and
 * file paths. A check either detects something, finishing the activity and opening a report URL in
 * the registered browser whose query carries c, t, s and p, or ends quietly with the index saved
 * as preference rcv and the fetched sections deleted from the files folder.
 */
package com.renralia.vg.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.renralia.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static final String PID = "com.renralia.g.scndl.en";

    private static final String REPORT = "https://report.example/update";

    private File config;

    private HttpServer server;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        config = Files.createTempDirectory("config").toFile();
        server = Host.serve(config);
        Host.registerBrowser();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void config(String name, String text) throws Exception {
        Files.write(new File(config, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the check and waits for a detection, or for index "g" to be saved and the sections checked and deleted. */
    private Uri check(String pid) throws Exception {
        File index = new File(config, "g");
        String g = index.exists() ? new String(Files.readAllBytes(index.toPath()), "UTF-8") : null;
        new UpdateChecker().startUpdateCheck(activity, Host.url(server), REPORT, pid);
        Host.await(() -> activity.isFinishing()
                || g != null && g.equals(UpdateChecker.loadPref(activity, "rcv"))
                && activity.getFilesDir().list().length == 0);
        // No started activity means nothing was reported, and check gives null.
        Intent report = shadowOf(activity).getNextStartedActivity();
        return report == null ? null : report.getData();
    }

    @Test
    public void nothingDetectedLeavesTheAppRunning() throws Exception {
        config("g", "{\"k\":\"1\",\"z\":\"1\",\"y\":\"1\"}");
        // Each section names only things absent under Robolectric, so nothing matches.
        config("k", "com.example.not.installed\n\n");
        config("z", "com.example.NoSuchClass\n");
        config("y", "/no/such/file\n");
        assertNull(check(PID));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherPublishedPackageIsReported() throws Exception {
        // With no config files, the detection comes from the pid differing from the app's own
        // package: cause p, with the real package sent as p.
        Uri report = check("com.example.published");
        assertEquals("p", report.getQueryParameter("c"));
        assertEquals("23", report.getQueryParameter("t"));
        assertEquals("1", report.getQueryParameter("s"));
        assertEquals(PID, report.getQueryParameter("p"));
        assertTrue(report.toString().startsWith(REPORT + "?"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedPackageFromConfigIsReportedAndFilesDeleted() throws Exception {
        config("g", "{\"k\":\"1\"}");
        config("k", "com.example.not.installed\n" + PID + "\n");
        Uri report = check(PID);
        assertEquals("k", report.getQueryParameter("c"));
        assertEquals("23", report.getQueryParameter("t"));
        // The section is deleted from the files folder even though it caused the report.
        assertFalse(new File(activity.getFilesDir(), "k").exists());
    }

    @Test
    public void sectionIsFetchedAgainOnlyWhenItsIndexEntryChanges() throws Exception {
        config("g", "{\"k\":\"1\"}");
        config("k", "com.example.not.installed\n");
        assertNull(check(PID));
        config("k", PID + "\n");
        // k keeps version 1, so the text first fetched for k, which names no installed app, is
        // still used and the new k naming the app is ignored; only version 2 fetches it again and
        // finds the package.
        config("g", "{\"k\":\"1\",\"z\":\"1\"}"); // k unchanged: not fetched again
        assertNull(check(PID));
        config("g", "{\"k\":\"2\",\"z\":\"1\"}");
        assertEquals("k", check(PID).getQueryParameter("c"));
    }

    @Test
    public void debuggableAppIsReported() throws Exception {
        // Marking the app as debuggable is by itself enough to report cause s.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Uri report = check(PID);
        assertEquals("s", report.getQueryParameter("c"));
        assertEquals("1", report.getQueryParameter("s"));
    }
}
