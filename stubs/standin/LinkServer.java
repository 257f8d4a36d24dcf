package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's link-measurement servers (link.vendor.example,
 * link-report.vendor.example and errors.example, not rebuilt here), one HTTPS server on
 * 127.0.0.1:443. The host names reach it through a hosts file, and its certificate is the keystore
 * named by the system property tls.keystore (both set by the build).
 */
public class LinkServer {

    private static final String LINK_HOST = "link.vendor.example";

    private final HttpsServer server;

    private final SecureRandom random = new SecureRandom();

    /** the id_use flags that start_vlink_android answers: all true unless a test changes one */
    public final Map<String, Boolean> idUse = new ConcurrentHashMap<>();

    /** each error report's parameters, error_code among them where the client sent it */
    public final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();

    /** each store-link click's parameters, with the access code issued for it under "accd" */
    public final List<Map<String, String>> clicks = new CopyOnWriteArrayList<>();

    public LinkServer() throws IOException, GeneralSecurityException {
        for (String id : new String[] {"ime", "ims", "and", "ser", "adv", "uni"}) {
            idUse.put(id, true);
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = Forms.read(exchange);
        if (path.equals("/api/error_report/")) {
            errorReports.add(form);
            Forms.reply(exchange, 200, "0");
        } else if (!host.equals(LINK_HOST)) {
            Forms.reply(exchange, 404, "-1");
        } else if (path.equals("/api/start_vlink_android/")) {
            if (missing(form, "platform_id", "contents_id")) {
                Forms.reply(exchange, 400, "-1");
                return;
            }
            String uniqueId = form.getOrDefault("unique_id", "");
            JSONObject answer = new JSONObject();
            try {
                answer.put("id_use", new JSONObject(idUse));
                answer.put("unique_id", uniqueId.isEmpty() ? UUID.randomUUID().toString() : uniqueId);
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
            Forms.reply(exchange, 200, answer.toString());
        } else if (path.equals("/api/set_vlink_result/")) {
            if (missing(form, "lead_uid", "platform_id", "contents_id")) {
                Forms.reply(exchange, 400, "-1");
                return;
            }
            // The result's lead_uid holds the device's version-3 VID that its click sent.
            String accd = "0";
            for (Map<String, String> click : clicks) {
                if (form.get("lead_uid").contains(click.get("lead_uid"))
                        && form.get("platform_id").equals(click.get("platform_id"))
                        && form.get("contents_id").equals(click.get("contents_id"))) {
                    accd = click.get("accd");
                }
            }
            Forms.reply(exchange, 200, accd);
        } else {
            if (missing(form, "id", "lead_uid", "platform_id", "contents_id")) {
                Forms.reply(exchange, 400, "-1");
                return;
            }
            form.put("accd", String.valueOf(100000000 + random.nextInt(900000000)));
            clicks.add(form);
            Forms.reply(exchange, 200, "market://details?id=" + form.get("id"));
        }
    }

    private static boolean missing(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.getOrDefault(name, "").isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
