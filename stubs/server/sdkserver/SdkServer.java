/*
 * Stand-in for the publisher's SDK server (sign-in, billing and ad-order service) and its event
 * and API-log report services, which can't be had here. Tests and the start run it in-process on
 * the port that assets/zg_config.json names. It takes form-encoded POSTs (the reports post JSON),
 * answers JSON (a non-zero code for a malformed request, and status 404
 * for an unknown path) and logs one line per request; every request is kept with its answer so
 * tests can read what reached the server.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class SdkServer {

    /** One request as it reached the server. */
    public static final class Request {
        public final String path;
        public final String body;
        public final Map<String, String> form;
        public final String answer;

        Request(String path, String body, Map<String, String> form, String answer) {
            this.path = path;
            this.body = body;
            this.form = form;
            this.answer = answer;
        }
    }

    private static SdkServer instance;

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> uids = new HashMap<>();
    private final Set<String> billnos = new HashSet<>();
    private final AtomicInteger serial = new AtomicInteger();

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process, on the port of assets/zg_config.json's baseUrl. */
    public static synchronized SdkServer start() throws Exception {
        if (instance == null) {
            String config = new String(Files.readAllBytes(Paths.get("src/main/assets/zg_config.json")), StandardCharsets.UTF_8);
            int port = URI.create(new JSONObject(config).getString("baseUrl")).getPort();
            instance = new SdkServer(port);
            log("listening on 127.0.0.1:" + port);
        }
        return instance;
    }

    /** Stops the server; the next start() opens it again. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void clearRequests() {
        requests.clear();
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Map<String, String> form = parseForm(body);
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String answer;
        int status = HttpURLConnection.HTTP_OK;
        try {
            answer = answer(path, form, body).toString();
        } catch (UnsupportedOperationException e) {
            status = HttpURLConnection.HTTP_NOT_FOUND;
            answer = "{\"code\":1,\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            answer = "{\"code\":1,\"msg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        requests.add(new Request(path, body, form, answer));
        log("POST " + path + (query == null ? "" : "?" + query) + " -> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> form, String body) throws Exception {
        switch (path) {
            case "/login": {
                String account = require(form, "platformId");
                require(form, "sessionId");
                int uid;
                synchronized (uids) {
                    uid = uids.computeIfAbsent(account, key -> 10001 + uids.size());
                }
                JSONObject user = new JSONObject()
                        .put("uid", uid)
                        .put("uname", "gamefan_" + account)
                        .put("token", UUID.randomUUID().toString())
                        .put("gid", Integer.parseInt(require(form, "gid")));
                return ok().put("data", user);
            }
            case "/paySign": {
                require(form, "orderId");
                require(form, "amount");
                return ok().put("data", new JSONObject().put("pay_sign", sign(form)));
            }
            case "/rewardAd": {
                String act = require(form, "act");
                if ("order".equals(act)) {
                    require(form, "cp_order_id");
                    String billno = "AD" + System.currentTimeMillis() + serial.incrementAndGet();
                    synchronized (billnos) {
                        billnos.add(billno);
                    }
                    return ok().put("data", new JSONObject().put("billno", billno));
                }
                if ("checkOrder".equals(act)) {
                    synchronized (billnos) {
                        return billnos.contains(require(form, "billno")) ? ok() : fail("unknown billno");
                    }
                }
                return fail("unknown act " + act);
            }
            case "/pay": {
                // GdWebView's web pay: code 1 is success there
                if (!form.containsKey("order_id")) {
                    return new JSONObject().put("code", -1).put("result", "missing order_id");
                }
                JSONObject result = new JSONObject()
                        .put("pay_type", "wxpayqrcode")
                        .put("code_url", "weixin://wxpay/bizpayurl?pr=" + sign(form));
                return new JSONObject().put("code", 1).put("result", result);
            }
            case "/crash":
                return ok().put("msg", "crash: " + require(form, "crashInfo").split("\n")[0]);
            case "/publish/publish/public/report":
            case "/tianji/report/type/api_report_log":
                new JSONObject(body);
                return ok();
            case "/sync":
                return ok().put("msg", new JSONObject(body).getJSONArray("data").length() + " records");
            default:
                throw new UnsupportedOperationException("unknown path " + path);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static String require(Map<String, String> form, String key) {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    /** md5 of the fields sorted by name, as "k=v" joined by "&". */
    private static String sign(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a raw value, as PurchaseInfo.toString sends them
            }
            form.put(pair.substring(0, eq), value);
        }
        return form;
    }

    private static void log(String line) {
        System.out.println("[sdk-server] " + line);
    }
}
