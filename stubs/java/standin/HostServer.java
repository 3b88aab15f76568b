// Stand-in for the skin host and the ad host, which can't be reached here: one small HTTP server
// that the app reaches as its HTTP proxy (http.proxyHost / http.proxyPort), answering from a data
// folder: skins.json (an array of {"name", "pname"}), ads.json (an array of ads) and images/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class HostServer {

    private final File folder;
    private final HttpServer server;
    /** The request URIs seen, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public HostServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points this JVM's HTTP requests at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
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
