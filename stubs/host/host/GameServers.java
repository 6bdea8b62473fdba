/*
 * Stand-in for the game's servers (test classpath only): one small HTTP server on 127.0.0.1:18080,
 * the address that assets/ok_config.cfg and the test QR codes name. It prints and keeps each body;
 * /activation and /report answer 200, /scan (the scan server) answers {"result":"<scanResult>"}.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GameServers {

    public static final int PORT = 18080;

    private static HttpServer server;
    private static final List<String[]> received = new ArrayList<>();

    /** What the scan server answers in "result"; "1" is success. */
    public static volatile String scanResult = "1";

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", GameServers::handle);
        server.start();
    }

    /** The bodies posted to path so far, oldest first. */
    public static List<String> bodies(String path) {
        List<String> list = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                if (r[0].equals(path)) {
                    list.add(r[1]);
                }
            }
        }
        return list;
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
        scanResult = "1";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        String body = buffer.toString(StandardCharsets.UTF_8);
        System.out.println("server " + path + " " + body);
        synchronized (received) {
            received.add(new String[] {path, body});
        }
        String answer;
        int status = 200;
        if (path.equals("/scan")) {
            answer = "{\"result\":\"" + scanResult + "\"}";
        } else if (path.equals("/activation") || path.equals("/report")) {
            answer = "ok";
        } else {
            answer = "not found";
            status = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
