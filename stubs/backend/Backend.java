// Stand-in for the servers that the app talks to, which can't be had here: the backend (version
// check, app id, pay status), the file server (splash image, APK), Aliyun's STS credentials and its
// OSS object store. It listens on loopback at the address of the setting bee.server, the same one
// that points Constants at it, and answers from what it holds: release.json and the files beside it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class Backend implements HttpHandler {

    private static final File DIR = new File("stubs/backend");
    private static Backend running;

    private final String base;
    private final JSONObject release;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Set<String> paidTrades = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private int requestCount = 0;

    /** Starts the stand-in once, at bee.server (http://127.0.0.1:PORT), and returns it. */
    public static synchronized Backend start() throws IOException, JSONException {
        if (running == null) {
            String base = System.getProperty("bee.server");
            URI uri = URI.create(base);
            running = new Backend(base);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            server.createContext("/", running);
            server.start();
        }
        return running;
    }

    private Backend(String base) throws IOException, JSONException {
        this.base = base;
        release = new JSONObject(new String(Files.readAllBytes(new File(DIR, "release.json").toPath()), "UTF-8"));
    }

    /** The billing side: a trade is unpaid until this marks it paid. */
    public void markPaid(String tradeId) {
        paidTrades.add(tradeId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (path.equals("/v1/android/getLatestAppVertion")) {
                JSONObject data = new JSONObject()
                        .put("openImgUrl", base + "/files/openImg.png")
                        .put("versionCode", release.getInt("versionCode"))
                        .put("downloadUrl", base + "/files/bee.apk")
                        .put("updateHint", release.getString("updateHint"));
                json(exchange, new JSONObject().put("data", data));
            } else if (path.equals("/v1/android/getAppId")) {
                json(exchange, new JSONObject().put("data", release.getString("appId")));
            } else if (path.equals("/v1/trade/pollingPayStatus")) {
                String tradeId = query != null && query.startsWith("tradeId=") ? query.substring(8) : "";
                JSONObject data = new JSONObject().put("tradeId", tradeId).put("paid", paidTrades.contains(tradeId));
                json(exchange, new JSONObject().put("data", data));
            } else if (path.equals("/sts")) {
                // The credentials are random hex that nothing here checks later, unlike STS, whose
                // keys OSS verifies on signed requests.
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                json(exchange, new JSONObject().put("StatusCode", 200)
                        .put("AccessKeyId", "STS." + token(8))
                        .put("AccessKeySecret", token(15))
                        .put("SecurityToken", token(32))
                        .put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L))));
            } else if (path.startsWith("/files/") && new File(DIR, path.substring(7)).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(DIR, path.substring(7)).toPath()));
            } else if (exchange.getRequestMethod().equals("PUT")) {
                byte[] body = read(exchange.getRequestBody());
                objects.put(path, body);
                exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                exchange.getResponseHeaders().add("x-oss-request-id", String.valueOf(++requestCount));
                send(exchange, 200, new byte[0]);
            } else if (objects.containsKey(path)) {
                send(exchange, 200, objects.get(path));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes("UTF-8"));
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5(byte[] body) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
