package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game server's purchase API (a game server, not rebuilt here), on 127.0.0.1.
 * start issues buy_temp_data to a dlap_uid; finish gives the item only for temp data issued to that
 * dlap_uid with purchase and signature data. Answers are Base64 of the UTF-8 JSON text, as
 * VLSecurityUtil.decode expects.
 */
public class PurchaseApiServer {

    private final HttpServer server;

    /** buy_temp_data to the dlap_uid it was issued to */
    private final Map<String, String> issued = new ConcurrentHashMap<>();

    public PurchaseApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/start", exchange -> {
            String dlapUid = Forms.read(exchange).getOrDefault("dlap_uid", "");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", String.valueOf(!dlapUid.isEmpty()));
            if (!dlapUid.isEmpty()) {
                String tempData = UUID.randomUUID().toString();
                issued.put(tempData, dlapUid);
                answer.put("buy_temp_data", tempData);
                answer.put("purchase_id", UUID.randomUUID().toString());
            }
            Forms.reply(exchange, 200, encode(answer));
        });
        server.createContext("/finish", exchange -> {
            Map<String, String> form = Forms.read(exchange);
            boolean given = form.getOrDefault("dlap_uid", "")
                    .equals(issued.get(form.getOrDefault("buy_temp_data", "")))
                    && !form.getOrDefault("purchase_data", "").isEmpty()
                    && !form.getOrDefault("signature_data", "").isEmpty();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", String.valueOf(given));
            answer.put("give_status", given ? 1 : 0);
            Forms.reply(exchange, 200, encode(answer));
        });
        server.start();
    }

    private static String encode(Map<String, Object> answer) {
        byte[] json = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(json);
    }

    public String urlStart() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/start";
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/finish";
    }

    public void stop() {
        server.stop(0);
    }
}
