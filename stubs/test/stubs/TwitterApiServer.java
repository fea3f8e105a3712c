// Stand-in for the Twitter API, which can't be had here: a small local HTTP server that does the API's
// part for TwitterClient as twitter4j 4.0.5 calls it. POST /oauth2/token (app-only auth: the consumer key
// and secret as Basic auth, grant_type=client_credentials) issues a bearer token; GET
// /1.1/statuses/show/<id>.json with that token answers the tweet JSON kept as <id>.json in its folder
// (404 for an id it doesn't hold, 401 without the token); any other GET serves the folder's files (the
// tweets' images, videos, m3u8 playlists and segments). twitter4j is pointed at it by its own settings:
//   java stubs/test/stubs/TwitterApiServer.java 8089 tweets/
//   -Dtwitter4j.restBaseURL=http://127.0.0.1:8089/1.1/ -Dtwitter4j.oauth2.tokenURL=http://127.0.0.1:8089/oauth2/token
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer implements HttpHandler {
    private static final Pattern SHOW = Pattern.compile("/1\\.1/statuses/show/(\\d+)\\.json");
    private final File folder;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private TwitterApiServer(File folder) {
        this.folder = folder;
    }

    /** Starts the server on 127.0.0.1:port (0 for a free one); its address tells the port taken. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TwitterApiServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Twitter API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher show = SHOW.matcher(path);
        if (path.equals("/oauth2/token")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestMethod().equals("POST") && auth != null && auth.startsWith("Basic ")
                    && body.contains("grant_type=client_credentials")) {
                send(exchange, 200, "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
            } else {
                send(exchange, 403, error(99, "Unable to verify your credentials"));
            }
        } else if (show.matches()) {
            File tweet = new File(folder, show.group(1) + ".json");
            if (!("Bearer " + token).equals(auth)) {
                send(exchange, 401, error(89, "Invalid or expired token."));
            } else if (!tweet.isFile()) {
                send(exchange, 404, error(144, "No status found with that ID."));
            } else {
                send(exchange, 200, Files.readAllBytes(tweet.toPath()), "application/json");
            }
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
            } else {
                send(exchange, 404, error(34, "Sorry, that page does not exist."));
            }
        }
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
