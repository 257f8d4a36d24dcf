package com.renralia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.renralia.activity.VLUnityActivity;
import com.renralia.g.scndl.en.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part in the tests: the start, the main looper, the log and a browser. */
public final class Host {

    private Host() {
    }

    /** Launches StartActivity and follows its intent into VLUnityActivity, as Android does. */
    public static VLUnityActivity unity() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(VLUnityActivity.class, intent).setup().get();
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper, with background work going on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for a message to Unity and gives it. */
    public static String awaitUnity(String objectAndMethod) {
        await(() -> logs("Unity").stream().anyMatch(m -> m.startsWith(objectAndMethod + "(")));
        return logs("Unity").stream().filter(m -> m.startsWith(objectAndMethod + "(")).findFirst().get();
    }

    /**
     * Binds Google Play's billing stand-in as Android would. Android does not call
     * onServiceDisconnected on an explicit unbind, so Robolectric is told not to either; the
     * connection arrives at once, as from a service that is already running.
     */
    public static PlayBillingStandIn bindPlay() {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn play = new PlayBillingStandIn(app);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        return play;
    }

    /** An app that views http, https and market links. */
    public static void registerBrowser() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(browser, filter);
    }

    /** A static file server on 127.0.0.1 for the folder. */
    public static HttpServer serve(File folder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
