/*
 * Stand-in for the travel site (UrlHelp.baseUrl), which can't be reached from here: not the site,
 * only a small working replacement of the two things the app uses of it.
 * - POST .../api/mobile/uploadFilephoto.aspx: reads the multipart/form-data body, stores the file
 *   part in the folder, prints the other fields, answers 200; 400 when no file part came.
 * - GET of any other path: answers the stored file of that name with its bytes, or 404.
 * Start: java stubs/UploadServer.java [port] [folder]   (defaults 8090 and ./uploads)
 * It listens on loopback only. The app keeps UrlHelp's addresses; point Java's HTTP at this
 * server with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    public static final String UPLOAD_PATH = "/api/mobile/uploadFilephoto.aspx";
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The fields of the last upload that carried a file. */
    public static volatile Map<String, String> lastFields = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File folder = new File(args.length > 1 ? args[1] : "uploads");
        HttpServer server = start(port, folder);
        System.out.println("upload stand-in on 127.0.0.1:" + server.getAddress().getPort()
                + ", files in " + folder.getAbsolutePath());
    }

    /** Port 0 takes a free one; the server's address tells which. */
    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())
                        && exchange.getRequestURI().getPath().endsWith(UPLOAD_PATH)) {
                    upload(exchange, folder);
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                    if (file.isFile()) {
                        String mime = URLConnection.guessContentTypeFromName(file.getName());
                        exchange.getResponseHeaders().set("Content-Type",
                                mime != null ? mime : "application/octet-stream");
                        answer(exchange, 200, Files.readAllBytes(file.toPath()));
                    } else {
                        answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    answer(exchange, 405, "method not allowed".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void upload(HttpExchange exchange, File folder) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        // ISO-8859-1 keeps every byte as one char, so the file part's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String stored = null;
        if (at >= 0) {
            String delimiter = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
            for (String part : body.split(Pattern.quote(delimiter))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String content = part.substring(headersEnd + 4, part.length() - 2);
                Matcher name = NAME.matcher(headers);
                Matcher filename = FILENAME.matcher(headers);
                if (filename.find()) {
                    stored = new File(filename.group(1)).getName();
                    Files.write(new File(folder, stored).toPath(),
                            content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (name.find()) {
                    fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8));
                }
            }
        }
        if (stored == null) {
            System.out.println("upload without a file part: " + fields);
            answer(exchange, 400, "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("stored " + stored + " with " + fields);
        lastFields = fields;
        answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
