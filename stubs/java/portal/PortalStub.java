/*
 * A stand-in for the company's IOSPortalServices.svc web service, which can't be had here.
 * It serves the service's calls under /IOSPortalServices.svc/<Name> and the staff photos under
 * /staffportal/photo/ over HTTPS on 127.0.0.1:7866 (and, when it may, the photos on port 443 too), with the
 * key that the build makes (portal.keystore, target/portal.p12). Its data lives in memory (PortalData),
 * loaded from one seed file at each start().
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortalStub {
    static final int PORT = 7866;
    private static final String SERVICE = "/IOSPortalServices.svc/";
    private static final String PHOTOS = "/staffportal/photo/";

    private static HttpServer server;
    private static PortalData data;
    /** While set, every call answers 503, as a service that is down; each start() clears it. */
    public static volatile boolean down;

    private PortalStub() {
    }

    /** Loads all data afresh from the seed file and starts the server if it is not running yet. */
    public static synchronized void start() {
        String seed = System.getProperty("portal.seed", "stubs/seed.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
            data = new PortalData(new JSONObject(text));
            down = false;
            if (server == null) {
                server = serve(PORT, "/");
                try {
                    serve(443, PHOTOS);
                } catch (IOException e) {
                    log("photos on port 443 not served: " + e);
                }
                log("listening on 127.0.0.1:" + PORT + ", data from " + seed);
            } else {
                log("data reloaded from " + seed);
            }
        } catch (IOException | JSONException | GeneralSecurityException e) {
            throw new IllegalStateException("portal stand-in can't start with " + seed, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("portal: " + line);
    }

    /**
     * The server on the port, started once per JVM and kept in the system properties: a class loader that loads
     * this class again (a Robolectric sandbox) takes the running server over for its own data.
     */
    private static HttpServer serve(int port, String context) throws IOException, GeneralSecurityException {
        String key = "portal.stub.server." + port;
        HttpServer s = (HttpServer) System.getProperties().get(key);
        if (s == null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s = https;
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "portal-" + port);
                t.setDaemon(true);
                return t;
            }));
            s.start();
            System.getProperties().put(key, s);
        } else {
            s.removeContext(context);
        }
        s.createContext(context, PortalStub::handle);
        return s;
    }

    /** TLS with the key in the key store that the build makes (keytool, see the pom). */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "portal-stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("portal.keystore", "target/portal.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "portal.example:" + PORT : host;
        int code = 404;
        String type = "text/plain";
        byte[] out = null;
        try {
            if (down) {
                code = 503;
                out = "service down".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(PHOTOS)) {
                synchronized (PortalStub.class) {
                    out = data.photo(path.substring(PHOTOS.length()));
                }
                code = out == null ? 404 : 200;
                type = "image/jpeg";
            } else if (path.startsWith(SERVICE)) {
                JSONObject params = params(ex);
                Object answer;
                synchronized (PortalStub.class) {
                    answer = data.call(path.substring(SERVICE.length()), params, host);
                }
                code = answer == null ? 404 : 200;
                type = "application/json; charset=utf-8";
                out = (answer == null ? new JSONObject().put("error", "no such service") : answer).toString()
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            code = e instanceof JSONException ? 400 : 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " https://" + host + ex.getRequestURI() + " -> " + code + " (" + out.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", code == 200 ? type : "text/plain");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The query's parameters, then the JSON body's keys over them. */
    private static JSONObject params(HttpExchange ex) throws IOException, JSONException {
        JSONObject p = new JSONObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (!key.isEmpty()) {
                    p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JSONObject b = new JSONObject(body);
            for (java.util.Iterator<String> it = b.keys(); it.hasNext(); ) {
                String key = it.next();
                p.put(key, b.get(key));
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
