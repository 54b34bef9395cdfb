// Stand-in for the app's server, http://app.example/api.php, which can't be had here: it answers
// get_images, get_notif and show_video for the email asked, from each user's data in a folder,
// and serves the media files. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort).
//
// Data folder: <email>/galleries, a line a gallery: id|title|yyyy-mm-dd|file file ...
//              <email>/notifications, a line a notification: id|title|description|link|full_description|notif_date
//              files/<name>, the media files (a name with .jpg in it is a picture, any other a video).
package stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("app.example stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", data " + args[1]);
    }

    static void answer(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(data, "files/" + new File(path).getName());
            send(exchange, file.isFile() ? 200 : 404, "application/octet-stream", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        File user = new File(data, new File(String.valueOf(query.get("email"))).getName());
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        List<String> out = new ArrayList<>();
        switch (path.equals("/api.php") ? String.valueOf(query.get("function")) : "") {
            case "get_images":
                for (String[] g : lines(new File(user, "galleries"))) {
                    List<String> urls = new ArrayList<>();
                    for (String name : names(g[3]))
                        urls.add(quote(files + name));
                    out.add(String.format("{\"id\":%s,\"title\":%s,\"date\":%s,\"images\":[%s]}",
                            quote(g[0]), quote(g[1]), quote(g[2]), String.join(",", urls)));
                }
                send(exchange, 200, "application/json", ("[" + String.join(",", out) + "]").getBytes(UTF_8));
                return;
            case "get_notif":
                for (String[] n : lines(new File(user, "notifications")))
                    out.add(String.format("{\"id\":%s,\"title\":%s,\"description\":%s,\"link\":%s,\"full_description\":%s,\"notif_date\":%s}",
                            quote(n[0]), quote(n[1]), quote(n[2]), quote(n[3]), quote(n[4]), quote(n[5])));
                send(exchange, 200, "application/json", ("[" + String.join(",", out) + "]").getBytes(UTF_8));
                return;
            case "show_video":
                for (String[] g : lines(new File(user, "galleries")))
                    for (String name : names(g[3]))
                        if (!name.contains(".jpg"))
                            out.add("<li><a href=\"" + files + name + "\">" + g[1] + ": " + name + "</a></li>\n");
                send(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>Videos</h1><ul>\n" + String.join("", out) + "</ul></body></html>").getBytes(UTF_8));
                return;
            default:
                send(exchange, 400, "text/plain", "unknown function".getBytes(UTF_8));
        }
    }

    static List<String[]> lines(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (file.isFile())
            for (String line : Files.readAllLines(file.toPath(), UTF_8))
                if (!line.trim().isEmpty())
                    rows.add(line.split("\\|", -1));
        return rows;
    }

    static String[] names(String files) {
        return files.trim().isEmpty() ? new String[0] : files.trim().split(" +");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return query;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
