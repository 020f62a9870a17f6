package com.pelmedex.impression.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's content server (http://api.example/app/client2.0/...), which can't be
 * had. Serves, on 127.0.0.1, the replies the app's parsers read from the JSON files in its data
 * folder, and the images under /files/. "{host}" in the data files becomes this server's base url.
 * Lists come newest first by their create date: refresh=true gives the newest limit items,
 * otherwise the next limit items older than date. Use counts live in memory while it runs.
 */
public class ContentServer {

    private static final String API = "/app/client2.0/";

    private final HttpServer http;

    private final File dataDir;

    private final JSONObject emoji;

    private final JSONObject sticker;

    private final JSONObject card;

    private final JSONObject wallpaper;

    private final JSONObject authors;

    /**
     * port 0 takes any free port. Data is read from stubs/server/data under the working directory.
     */
    public static ContentServer start(int port) throws IOException, JSONException {
        return start(port, new File("stubs/server/data"));
    }

    public static ContentServer start(int port, File dataDir) throws IOException, JSONException {
        return new ContentServer(port, dataDir);
    }

    private ContentServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        emoji = load("emoji.json");
        sticker = load("sticker.json");
        card = load("card.json");
        wallpaper = load("wallpaper.json");
        authors = load("authors.json");
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private JSONObject load(String name) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8");
        return new JSONObject(text.replace("{host}", baseUrl()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
                if (file.isFile()) {
                    send(exchange, HttpURLConnection.HTTP_OK, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes("UTF-8"));
                }
                return;
            }
            String reply;
            try {
                JSONObject json = path.startsWith(API) ? reply(path.substring(API.length()), params(exchange)) : null;
                reply = json == null ? null : json.toString();
            } catch (JSONException | RuntimeException e) {
                // e.g. a missing or non-numeric limit
                reply = "{\"response\":\"error\"}";
            }
            if (reply == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", reply.getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The reply for one request, or null for an unknown one.
     */
    private JSONObject reply(String name, Map<String, String> params) throws JSONException {
        switch (name) {
            case "getEmojirollimg.do":
                return ok().put("rollimglist", page(emoji.getJSONArray("rollimglist"), null, params));
            case "getChartletrollimg.do":
                return ok().put("rollimglist", page(sticker.getJSONArray("rollimglist"), null, params));
            case "getEmojipackage.do":
                return ok().put("emojipackagelist", page(emoji.getJSONArray("emojipackagelist"), "createdate", params));
            case "getChartletpackage.do":
                return ok().put("chartletpackagelist", page(sticker.getJSONArray("chartletpackagelist"), "createdate", params));
            case "getCard.do":
                return ok().put("lengtoocardlist", page(card.getJSONArray("lengtoocardlist"), "Createdate", params));
            case "getWallpaper.do":
                return ok().put("wallpaperlist", page(wallpaper.getJSONArray("wallpaperlist"), "Createdate", params));
            case "getEmojiByPid.do": {
                JSONObject pkg = find(emoji.getJSONArray("emojipackagelist"), "emojipackageid", params.get("packageid"));
                if (pkg == null) {
                    return error("no emoji package " + params.get("packageid"));
                }
                return ok().put("emojilist", pkg.getJSONArray("emojilist")).put("author", author(pkg));
            }
            case "getChartletByPid.do": {
                JSONObject pkg = find(sticker.getJSONArray("chartletpackagelist"), "chartletpackageid", params.get("packageid"));
                if (pkg == null) {
                    return error("no sticker package " + params.get("packageid"));
                }
                JSONObject packageMes = new JSONObject()
                        .put("title", pkg.getString("title"))
                        .put("description", pkg.getString("description"))
                        .put("numberofuse", pkg.getInt("numberofuse"))
                        .put("thumbnaiurl", pkg.getString("thumbnaiurl"));
                return ok().put("chartletlist", pkg.getJSONArray("chartletlist"))
                        .put("author", author(pkg))
                        .put("illustrationList", pkg.getJSONArray("illustrationList"))
                        .put("packageMes", packageMes);
            }
            case "addEmojiNOU.do": {
                JSONArray packages = emoji.getJSONArray("emojipackagelist");
                for (int i = 0; i < packages.length(); i++) {
                    JSONObject one = find(packages.getJSONObject(i).getJSONArray("emojilist"), "emojiid", params.get("emojiid"));
                    if (one != null) {
                        return used(one);
                    }
                }
                return error("no emoji " + params.get("emojiid"));
            }
            case "addChartletPackageNOU.do": {
                JSONObject pkg = find(sticker.getJSONArray("chartletpackagelist"), "chartletpackageid", params.get("packageid"));
                return pkg == null ? error("no sticker package " + params.get("packageid")) : used(pkg);
            }
            default:
                return null;
        }
    }

    /**
     * The list's items without their nested lists, newest first when dateKey is given; refresh
     * "true" starts at the newest, otherwise only items older than date count. At most limit items.
     */
    private JSONArray page(JSONArray all, final String dateKey, Map<String, String> params) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        String date = params.get("date");
        if (dateKey != null) {
            Collections.sort(items, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString(dateKey).compareTo(a.optString(dateKey));
                }
            });
        }
        int limit = Integer.parseInt(params.get("limit"));
        JSONArray result = new JSONArray();
        for (JSONObject item : items) {
            if (result.length() >= limit) {
                break;
            }
            if (dateKey != null && !"true".equals(params.get("refresh")) && date != null
                    && item.getString(dateKey).compareTo(date) >= 0) {
                continue;
            }
            JSONObject summary = new JSONObject();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = item.get(key);
                if (!(value instanceof JSONArray)) {
                    summary.put(key, value);
                }
            }
            result.put(summary);
        }
        return result;
    }

    private JSONObject find(JSONArray items, String idKey, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (String.valueOf(item.getInt(idKey)).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject author(JSONObject pkg) throws JSONException {
        return authors.getJSONObject(String.valueOf(pkg.getInt("authorid")));
    }

    /**
     * Raises the item's use count by one and answers the new count under "msg".
     */
    private JSONObject used(JSONObject item) throws JSONException {
        int count = item.getInt("numberofuse") + 1;
        item.put("numberofuse", count);
        return ok().put("msg", count);
    }

    private JSONObject ok() throws JSONException {
        return new JSONObject().put("response", "ok");
    }

    private JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("response", "error").put("msg", msg);
    }

    /**
     * The query's parameters and, for a POST, the form-encoded body's.
     */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return "text/html; charset=UTF-8";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
