// Replacement for the app's web-services server (not available here): answers the endpoints the
// app calls from stubs/data.json, keeps the devices and feedback it is sent, and serves the song
// files of stubs/files/. The app's host name reaches it through stubs/hosts.
package webservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServices {
    static final String PATH = "/webservices/app/sms/";
    static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
    private static WebServices running;

    public final List<Map<String, String>> users = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject data;
    private final HttpServer server;

    /** Starts the server on port 80, or returns the one already running. */
    public static synchronized WebServices start() throws IOException {
        if (running == null) {
            running = new WebServices();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private WebServices() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(STUBS, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
        if (endpoint.startsWith("files/")) {
            File file = new File(STUBS, endpoint);
            if (!endpoint.contains("..") && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()), "audio/mpeg");
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String filesUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "files/";
        JsonObject reply = new JsonObject();
        JsonArray rows = new JsonArray();
        switch (endpoint) {
            case "insert_user_detail.php":
                synchronized (users) {
                    form.put("user_id", String.valueOf(users.size() + 1));
                    users.add(form);
                }
                JsonObject user = new JsonObject();
                user.addProperty("user_id", form.get("user_id"));
                rows.add(user);
                reply.add("UserDetails", rows);
                break;
            case "get_garba_category.php":
                reply.add("AllGarbaCategory", data.getAsJsonArray("categories"));
                break;
            case "get_garbacollection_details.php":
                for (JsonObject song : objects("garba")) {
                    if (song.get("category_id").getAsString().equals(form.get("category_id"))) {
                        JsonObject row = new JsonObject();
                        row.add("garba_id", song.get("garba_id"));
                        row.add("garba_name", song.get("garba_name"));
                        row.addProperty("category_name", categoryName(song.get("category_id").getAsString()));
                        row.addProperty("garba_url", filesUrl + song.get("file").getAsString());
                        row.addProperty("images", "");
                        rows.add(row);
                    }
                }
                reply.add("AllGarbaCollectionDetails", rows);
                break;
            case "get_ringtones_detail.php":
                for (JsonObject ringtone : objects("ringtones")) {
                    JsonObject row = new JsonObject();
                    row.add("ringtones_id", ringtone.get("ringtones_id"));
                    row.add("ringtone_name", ringtone.get("ringtone_name"));
                    row.addProperty("ringtone_url", filesUrl + ringtone.get("file").getAsString());
                    row.addProperty("images", "");
                    rows.add(row);
                }
                reply.add("AllGarbaRingtones", rows);
                break;
            case "insert_feedback.php":
                feedbacks.add(form);
                reply.addProperty("success", 1);
                break;
            default:
                send(exchange, 404, new byte[0], "text/plain");
                return;
        }
        send(exchange, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(name).forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    private String categoryName(String id) {
        for (JsonObject category : objects("categories")) {
            if (category.get("category_id").getAsString().equals(id)) {
                return category.get("category_name").getAsString();
            }
        }
        return "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
