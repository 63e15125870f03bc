package com.dramerix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server, on loopback: the calls that WanRequestHelper makes (init, pay_key,
 * order, pay_check, log), form POSTs answered with {"code", "msg", "data"}. It holds the key pair
 * whose public half is the pay key, issues and keeps the orders, and in the purchase check
 * delivers each purchase whose signature verifies and whose developer payload names an order of
 * that product not delivered yet. A token it did not issue gets code 401.
 */
public class SdkServer {

    private final HttpServer server;
    private final KeyPair keyPair;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Set<String> delivered = ConcurrentHashMap.newKeySet();

    public SdkServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the game's login gives the page: a token this server takes */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public PrivateKey privateKey() {
        return keyPair.getPrivate();
    }

    public boolean isDelivered(String orderId) {
        return delivered.contains(orderId);
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath().substring(1);
            JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
            if (!path.equals("init") && !tokens.contains(String.valueOf(params.get("token")))) {
                answer.put("code", 401).put("msg", "token invalid");
            } else if (path.equals("pay_key")) {
                String key = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
                answer.put("data", new JSONObject().put("google_pay_key", key));
            } else if (path.equals("order")) {
                String orderId = "order-" + (orders.size() + 1);
                orders.put(orderId, params);
                answer.put("data", new JSONObject().put("order_id", orderId).put("product_id", params.get("product_id"))
                        .put("cut", "0").put("pay_url", ""));
            } else if (path.equals("pay_check")) {
                answer.put("data", check(new JSONArray(params.get("pay_data"))));
            } else if (path.equals("log")) {
                System.out.println("log from the SDK: " + params.get("log"));
            } else if (!path.equals("init")) {
                answer.put("code", 404).put("msg", "unknown call " + path);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONArray check(JSONArray purchases) throws Exception {
        JSONArray verified = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject item = purchases.getJSONObject(i);
            String data = item.getString("purchase_data");
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(keyPair.getPublic());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getMimeDecoder().decode(item.getString("signature")))) continue;
            JSONObject purchase = new JSONObject(data);
            String orderId = purchase.optString("developerPayload");
            Map<String, String> order = orders.get(orderId);
            if (order == null || !purchase.optString("productId").equals(order.get("product_id")) || !delivered.add(orderId)) continue;
            verified.put(new JSONObject().put("purchaseToken", purchase.getString("purchaseToken"))
                    .put("amount", order.get("money")).put("currency", item.optString("currency")));
        }
        return verified;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
