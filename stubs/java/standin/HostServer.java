// Stand-in for the skin host and the ad host, which can't be reached here: one small HTTP server
// that the app reaches as its HTTP proxy (http.proxyHost / http.proxyPort) and, for HTTPS, through a
// CONNECT tunnel (https.proxyHost / https.proxyPort) to the same handler behind TLS, with a
// certificate made by keytool for the ad host that this JVM is told to trust. It answers from a
// data folder: skins.json (an array of {"name", "pname"}), ads.json (an array of ads) and images/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HostServer {

    private final File folder;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnel;
    private static SSLContext tls;
    /** The request URIs seen, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public HostServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secureServer.createContext("/", this::handle);
        secureServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** A key and certificate for the ad host, made once by the JDK's keytool, trusted by this JVM. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = File.createTempFile("host", ".p12");
            store.delete();
            store.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-validity", "2",
                        "-dname", "CN=api.dorlelor.com", "-ext", "SAN=dns:api.dorlelor.com",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, "standin".toCharArray());
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keyManagers.init(keys, "standin".toCharArray());
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                trustManagers.init(keys);
                tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** Points this JVM's HTTP requests at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> relay(client));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Answers a CONNECT, whatever host it names, then relays the bytes to the TLS server. */
    private void relay(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(),
                secureServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int last4 = 0;
            while (last4 != 0x0d0a0d0a) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last4 = (last4 << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                } catch (IOException e) {
                    // the other side closed
                }
            });
            target.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.isAbsolute() ? uri.toString()
                : "https://" + exchange.getRequestHeaders().getFirst("Host") + uri);
        try {
            String path = uri.getPath();
            if (path.equals("/keyboard/api/theme/list")) {
                send(exchange, "{\"data\":" + read("skins.json") + "}", false);
            } else if (path.equals("/v1/apps")) {
                send(exchange, adsPage(uri.getQuery()), true);
            } else {
                File file = new File(new File(folder, "images"), new File(path).getName());
                sendBytes(exchange, Files.readAllBytes(file.toPath()));
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(404, -1);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private String adsPage(String query) throws Exception {
        int page = 1;
        int size = 20;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("page")) {
                page = Integer.parseInt(kv[1]);
            } else if (kv[0].equals("size")) {
                size = Integer.parseInt(kv[1]);
            }
        }
        JSONArray ads = new JSONArray(read("ads.json"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(ads.length(), page * size); i++) {
            data.put(ads.get(i));
        }
        return new JSONObject().put("data", data).toString();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, String text, boolean gzip) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, body);
    }

    private void sendBytes(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
