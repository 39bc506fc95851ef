// Stand-in for the DimML configstore and for the collectors behind the endpoint and the flow,
// which can't be had here. Run: java stubs/configstore/ConfigstoreStub.java <port> <folder>
// A GET answers with the configuration <folder>/<appid>.json for the request's appid, or 404.
// A POST on any path is printed, its path and its decoded form field "data", one post a line.
package configstore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ConfigstoreStub {
    /** Every post received, as its path, a space and its data. */
    public static final List<String> posts = new CopyOnWriteArrayList<>();

    private static final Pattern SCREEN = Pattern.compile("data:image\\\\?/jpeg;base64,[^\"]*");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Configstore stub on http://127.0.0.1:" + args[0] + " serving " + args[1]);
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = new byte[0];
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                String post = exchange.getRequestURI().getPath() + " " + formField(body, "data");
                posts.add(post);
                // A screenshot would make the line too long to read: its length stands in for it.
                System.out.println("POST " + SCREEN.matcher(post).replaceAll(screen -> "<screen of " + screen.group().length() + " characters>"));
            } else {
                String appid = formField(exchange.getRequestURI().getRawQuery(), "appid");
                File configuration = new File(folder, appid + ".json");
                if (appid != null && configuration.isFile()) {
                    answer = Files.readAllBytes(configuration.toPath());
                } else {
                    status = 404;
                }
                System.out.println("GET configuration for appid=" + appid + ": " + status);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The decoded value of a field of a URL-encoded form or query, or null. */
    private static String formField(String form, String name) {
        if (form != null) {
            for (String field : form.split("&")) {
                if (field.startsWith(name + "=")) {
                    return URLDecoder.decode(field.substring(name.length() + 1), UTF_8);
                }
            }
        }
        return null;
    }
}
