// Stand-in for the service's server: a small HTTP server on this machine that answers what the client sends.
package games.my.mrgs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the start-up request (server data and promo banners), the integration check (from the
 * app's registration), geo IP (from a table of address ranges that a test or run fills) and
 * purchase validation, and keeps every request body it receives, per path.
 */
public final class MRGSServer {
    /** The start-up answer's parts. */
    public static final JSONObject serverData = new JSONObject();
    public static final JSONObject promoBanners = new JSONObject();
    /** The app as registered with the service: platform, applicationId, paymentsSecret, invalidPaymentsSettings. */
    public static final JSONObject application = new JSONObject();

    private static final List<long[]> geoIpRanges = new ArrayList<>();
    private static final List<String> geoIpCountries = new ArrayList<>();
    private static final Map<String, List<JSONObject>> received = new HashMap<>();
    private static HttpServer server;

    private MRGSServer() {
    }

    /**
     * Starts once, on the port of the given server address.
     */
    public static synchronized void start(String serverUrl) {
        if (server != null) {
            return;
        }
        try {
            URI uri = URI.create(serverUrl);
            // The server binds on this machine at the host and port of the given URL, standing in
            // for the remote service.
            server = bind(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()));
            // Each default is written only if a run has not set that key before the call to start.
            fill(serverData, "serverTime", System.currentTimeMillis() / 1000);
            fill(promoBanners, "banners", new JSONArray());
            fill(application, "platform", "android");
            fill(application, "applicationId", "com.my.juggernautwars");
            fill(application, "paymentsSecret", "set");
            fill(application, "invalidPaymentsSettings", "");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("MRGSServer couldn't start on " + serverUrl, e);
        }
        server.createContext("/", MRGSServer::handle);
        server.start();
        System.out.println("MRGSServer: listening on " + serverUrl);
    }

    /** Puts the default only where a run has set nothing before the start. */
    private static void fill(JSONObject object, String key, Object value) throws JSONException {
        if (!object.has(key)) {
            object.put(key, value);
        }
    }

    /**
     * Waits while another run on this machine holds the port (up to three minutes: 360 tries, 500 ms
     * apart, since the clock of these packages may be a test's).
     */
    private static HttpServer bind(InetSocketAddress address) throws IOException {
        for (int tries = 1; ; tries++) {
            try {
                // A backlog of 0 tells HttpServer to use the system default.
                return HttpServer.create(address, 0);
            } catch (java.net.BindException e) {
                if (tries >= 360) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void addGeoIpRange(String from, String to, String country) {
        geoIpRanges.add(new long[] {address(from), address(to)});
        geoIpCountries.add(country);
    }

    /** The bodies received on that path, oldest first. */
    public static synchronized List<JSONObject> received(String path) {
        List<JSONObject> bodies = received.get(path);
        return bodies == null ? new ArrayList<JSONObject>() : new ArrayList<>(bodies);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        String answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            synchronized (MRGSServer.class) {
                if (!received.containsKey(path)) {
                    received.put(path, new ArrayList<JSONObject>());
                }
                received.get(path).add(body);
            }
            JSONObject reply = answer(path, body, exchange.getRemoteAddress().getAddress());
            if (reply == null) {
                code = 404;
                answer = "{\"error\":\"not found\"}";
            } else {
                answer = reply.toString();
            }
        } catch (JSONException e) {
            code = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JSONObject answer(String path, JSONObject body, InetAddress client) throws JSONException {
        switch (path) {
            case "start":
                return new JSONObject().put("serverData", serverData).put("promoBanners", promoBanners);
            case "checkIntegration":
                return new JSONObject().put("response", new JSONObject()
                        .put("invalidPlatform", !application.getString("platform").equals(body.optString("platform")))
                        .put("emptyPaymentsSecret", application.optString("paymentsSecret").isEmpty())
                        .put("invalidPaymentsSettings", application.getString("invalidPaymentsSettings"))
                        .put("applicationId", application.getString("applicationId")));
            case "geoip":
                long address = address(client.getHostAddress());
                for (int i = 0; i < geoIpRanges.size(); i++) {
                    if (geoIpRanges.get(i)[0] <= address && address <= geoIpRanges.get(i)[1]) {
                        return new JSONObject().put("country", geoIpCountries.get(i));
                    }
                }
                return null;
            case "billing/validate":
                // Validation checks only that three fields are non-empty; it contacts no store and
                // checks no receipt.
                if (body.optString("transactionId").isEmpty() || body.optString("productId").isEmpty() || body.optString("userId").isEmpty()) {
                    return new JSONObject().put("status", "error").put("message", "transactionId, productId and userId are required");
                }
                return new JSONObject().put("status", "ok").put("transactionId", body.getString("transactionId")).put("productId", body.getString("productId"));
            case "metric":
            case "crash":
            case "cheater":
                return new JSONObject().put("status", "ok");
            default:
                return null;
        }
    }

    private static long address(String ip) {
        try {
            long value = 0;
            for (byte b : InetAddress.getByName(ip).getAddress()) {
                value = (value << 8) | (b & 0xff);
            }
            return value;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an address: " + ip, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
