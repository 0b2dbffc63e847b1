// Stand-in for the game server (not rebuilt): answers POST /purchase/onGooglePlayPurchase on
// localhost. A JSON body with gameIdToken, purchaseToken and sku is recorded and answered 200 with a
// JSON object; a body missing one of them gets 400.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** The purchases received, in order. */
    public final List<JSONObject> purchases = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/purchase/onGooglePlayPurchase", this::onPurchase);
        server.start();
    }

    private void onPurchase(HttpExchange exchange) throws IOException {
        int status = 400;
        String answer = "{\"error\":\"gameIdToken, purchaseToken and sku are required\"}";
        try {
            JSONObject purchase = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("POST".equals(exchange.getRequestMethod()) && !purchase.optString("gameIdToken").isEmpty()
                    && !purchase.optString("purchaseToken").isEmpty() && !purchase.optString("sku").isEmpty()) {
                purchases.add(purchase);
                status = 200;
                answer = new JSONObject().put("sku", purchase.getString("sku")).put("credited", true).toString();
            }
        } catch (JSONException e) {
            // not JSON: 400
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
