package drawsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/**
 * Replacement of the draws server (stubs/): the app's two server addresses can't be reached from
 * these machines. It answers /superenalotto/get_ultima_estrazioneR1.php?server_key=... with
 * {"error": false, "message": "..."}, the message being the data file's lines joined by '&', read
 * at each request. A line is a record whose fields are separated by one backslash: a draw not yet
 * held (number, date, time and a fourth field), a held draw (number, date, time, n1..n6, jolly,
 * superstar) or a notification (id, expiry, text). A server_key other than the one it was started
 * with gets {"error": true, "message": <why>}. The root answers too, so the app's online check
 * sees the server. Answers are plain text, since Jsoup's get() refuses application/json.
 *
 * java stubs/server/drawsserver/DrawsServer.java PORT SERVER_KEY DATA_FILE
 */
public class DrawsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("draws server on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Listens on this machine's loopback address; port 0 takes a free port.
     */
    public static HttpServer start(int port, String serverKey, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/superenalotto/get_ultima_estrazioneR1.php")) {
                if (serverKey.equals(parameter(exchange, "server_key"))) {
                    String message = Files.readAllLines(dataFile, StandardCharsets.UTF_8).stream()
                            .filter(line -> !line.isBlank())
                            .collect(Collectors.joining("&"));
                    send(exchange, 200, json(false, message));
                } else {
                    send(exchange, 200, json(true, "Chiave del server non valida"));
                }
            } else if (path.equals("/")) {
                send(exchange, 200, "online");
            } else {
                send(exchange, 404, "not found");
            }
        });
        server.start();
        return server;
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(name))
                return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String json(boolean error, String message) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : message.toCharArray()) {
            if (c == '"' || c == '\\') quoted.append('\\').append(c);
            else if (c < 0x20) quoted.append(String.format("\\u%04x", (int) c));
            else quoted.append(c);
        }
        return "{\"error\": " + error + ", \"message\": " + quoted.append('"') + "}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
