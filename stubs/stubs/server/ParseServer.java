// Stand-in for the Parse backend (a parse-server's REST API) behind the shared favorites, which
// can't be had here. It listens on 127.0.0.1:18080 (the app's address for it is the string
// resource parse_server_url, http://127.0.0.1:18080/parse/) and answers the calls the Parse
// Android SDK makes for ParseObjects, keeping the objects in memory:
//   POST   /parse/classes/<Class>         create     -> 201 {"objectId","createdAt"}
//   GET    /parse/classes/<Class>?where=  query      -> {"results":[...]} (equality on fields, limit, skip, count)
//   GET    /parse/classes/<Class>/<id>    get by id  -> the object, or 404 code 101
//   PUT    /parse/classes/<Class>/<id>    update     -> {"updatedAt"}
//   DELETE /parse/classes/<Class>/<id>    delete     -> {}
// A POST whose body holds "_method" (GET, PUT, DELETE) is taken as that method, its other body
// fields as the parameters. start()/stop() are for the start command and for tests.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public final class ParseServer {
    public static final int PORT = 18080;

    /** The requests received ("METHOD /path" with the where of a query; a "_method" POST under its method), in order, for tests to read. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    /** Class name -> objectId -> stored object (its fields with objectId, createdAt, updatedAt). */
    private static final Map<String, Map<String, JsonObject>> CLASSES = new LinkedHashMap<String, Map<String, JsonObject>>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private static HttpServer server;

    private ParseServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/parse/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets every stored object and request. */
    public static synchronized void clear() {
        CLASSES.clear();
        REQUESTS.clear();
    }

    /** The stored objects of a class, as JSON texts, for tests to read. */
    public static synchronized List<String> objects(String className) {
        List<String> out = new ArrayList<String>();
        Map<String, JsonObject> objects = CLASSES.get(className);
        if (objects != null)
            for (JsonObject o : objects.values()) out.add(o.toString());
        return out;
    }

    /**
     * Request headers, including X-Parse-Application-Id and the REST key, are never read, so every
     * caller is served, whereas parse-server answers 403 when the application id is missing or
     * wrong.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring("/parse/".length());
        String query = exchange.getRequestURI().getRawQuery();

        byte[] raw = readAll(exchange.getRequestBody());
        JsonObject body = raw.length > 0 ? new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        JsonObject params = new JsonObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if ("POST".equals(method) && body.has("_method")) {
            method = body.remove("_method").getAsString().toUpperCase(Locale.ROOT);
            for (Map.Entry<String, JsonElement> e : body.entrySet()) params.add(e.getKey(), e.getValue());
            body = params;
        }
        REQUESTS.add(method + " " + exchange.getRequestURI().getPath() + (params.has("where") ? " where=" + (params.get("where").isJsonPrimitive()
                ? params.get("where").getAsString() : params.get("where").toString()) : ""));

        String[] parts = path.split("/");
        int status;
        JsonObject reply;
        if (parts.length >= 2 && parts[0].equals("classes")) {
            String className = parts[1];
            String id = parts.length > 2 ? parts[2] : null;
            synchronized (ParseServer.class) {
                Map<String, JsonObject> objects = CLASSES.get(className);
                if (objects == null) {
                    objects = new LinkedHashMap<String, JsonObject>();
                    CLASSES.put(className, objects);
                }
                if (id == null && "POST".equals(method)) {
                    JsonObject o = new JsonObject();
                    copyFields(body, o);
                    // Ids here are sequential (obj0000001, obj0000002, and so on), whereas
                    // parse-server gives random ten-character ids.
                    String objectId = String.format(Locale.ROOT, "obj%07d", NEXT_ID.getAndIncrement());
                    String now = now();
                    o.addProperty("objectId", objectId);
                    o.addProperty("createdAt", now);
                    o.addProperty("updatedAt", now);
                    objects.put(objectId, o);
                    status = 201;
                    reply = new JsonObject();
                    reply.addProperty("objectId", objectId);
                    reply.addProperty("createdAt", now);
                } else if (id == null && "GET".equals(method)) {
                    status = 200;
                    reply = find(objects, params);
                } else if (id != null && !objects.containsKey(id)) {
                    status = 404;
                    reply = error(101, "Object not found.");
                } else if (id != null && "GET".equals(method)) {
                    status = 200;
                    reply = objects.get(id);
                } else if (id != null && "PUT".equals(method)) {
                    JsonObject o = objects.get(id);
                    copyFields(body, o);
                    String now = now();
                    o.addProperty("updatedAt", now);
                    status = 200;
                    reply = new JsonObject();
                    reply.addProperty("updatedAt", now);
                } else if (id != null && "DELETE".equals(method)) {
                    objects.remove(id);
                    status = 200;
                    reply = new JsonObject();
                } else {
                    status = 400;
                    reply = error(107, "Unsupported request.");
                }
            }
        } else {
            // Every path outside /parse/classes/, such as /parse/batch, /parse/users or
            // /parse/functions/<name>, gets this 404 here, though parse-server serves them.
            status = 404;
            reply = error(119, "Unknown endpoint.");
        }

        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The objects whose fields equal every field of the where, in creation order. */
    private static JsonObject find(Map<String, JsonObject> objects, JsonObject params) {
        JsonObject where = new JsonObject();
        if (params.has("where")) {
            JsonElement w = params.get("where");
            where = (w.isJsonPrimitive() ? new JsonParser().parse(w.getAsString()) : w).getAsJsonObject();
        }
        int skip = params.has("skip") ? params.get("skip").getAsInt() : 0;
        // Only where, skip, limit and count are read. Order, keys and include are ignored, so
        // results come in creation order with all fields and unexpanded pointers, unlike
        // parse-server, which applies them.
        int limit = params.has("limit") ? params.get("limit").getAsInt() : 100;
        JsonArray results = new JsonArray();
        int matched = 0;
        for (JsonObject o : objects.values()) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> e : where.entrySet()) {
                // A where value is compared by plain JSON equality, so operator constraints such
                // as {"$gt":5} or {"$in":[...]} match nothing unless a field holds that exact
                // object, whereas parse-server evaluates them.
                if (!e.getValue().equals(o.get(e.getKey()))) {
                    match = false;
                    break;
                }
            }
            if (!match) continue;
            if (matched >= skip && results.size() < limit) results.add(o);
            matched++;
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        if (params.has("count") && "1".equals(params.get("count").getAsString()))
            reply.addProperty("count", matched);
        return reply;
    }

    private static void copyFields(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
            JsonElement value = e.getValue();
            // Only the Delete operation is applied. Increment, Add, AddUnique, Remove and other
            // __op objects are stored verbatim as the field's value rather than applied as
            // parse-server does, and an ACL field is stored like any other field and never
            // enforced.
            if (value.isJsonObject() && value.getAsJsonObject().has("__op")
                    && "Delete".equals(value.getAsJsonObject().get("__op").getAsString()))
                to.remove(key);
            else
                to.add(key, value);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.add("code", new JsonPrimitive(code));
        o.addProperty("error", message);
        return o;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        in.close();
        return buffer.toByteArray();
    }
}
