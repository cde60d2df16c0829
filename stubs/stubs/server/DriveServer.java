// Stand-in for the Google Drive REST v3 endpoints the backup and restore use, which can't be had
// here. It listens on 127.0.0.1:18081 (the app's Drive root: the string resource drive_root_url,
// http://127.0.0.1:18081/) and answers what the served google-api-services-drive v3 client sends:
// files.list with a q of "and"-joined clauses (mimeType =/!=, name =/contains, 'id' in parents,
// trashed =/!=), files.create (metadata, or with media as multipart, media or resumable upload),
// files.get (metadata, or alt=media for the bytes, also under download/), files.update (metadata and media, the same
// upload kinds, PATCH or POST with X-HTTP-Method-Override) and files.delete. Bodies may be gzipped.
// The files (one drive, any token) are kept in memory while the server runs; tests read them with
// files(). start()/stop() are for the start command and for tests; stop() drops the files.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public final class DriveServer {
    public static final int PORT = 18081;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A file or folder on the drive. */
    public static final class DriveFile {
        public final String id;
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        public byte[] content = new byte[0];
        public boolean trashed;
        final String createdTime;
        String modifiedTime;

        DriveFile(String id) {
            this.id = id;
            this.createdTime = TIME.format(Instant.now());
            this.modifiedTime = createdTime;
        }
    }

    private static final Map<String, DriveFile> FILES = new LinkedHashMap<>();
    /** Open resumable uploads: upload id to the file id (null: a new file) and metadata. */
    private static final Map<String, Object[]> SESSIONS = new HashMap<>();
    private static HttpServer server;

    private DriveServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", DriveServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (FILES) {
            FILES.clear();
            SESSIONS.clear();
        }
    }

    /** A copy of the files on the drive, in creation order. */
    public static List<DriveFile> files() {
        synchronized (FILES) {
            return new ArrayList<>(FILES.values());
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override.toUpperCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = body(ex);
            synchronized (FILES) {
                route(ex, method, path, query, body);
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    private static void route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        boolean upload = path.startsWith("/upload/drive/v3/files");
        String rest = path.replaceFirst("^/(upload/|download/)?drive/v3/files/?", "");
        if (!path.matches("^/(upload/|download/)?drive/v3/files(/[^/]+)?/?$")) {
            error(ex, 404, "Not found: " + path);
            return;
        }
        DriveFile file = rest.isEmpty() ? null : FILES.get(rest);
        // A trashed file answers 404 here for get, update and delete, while Drive v3 still serves
        // a trashed file by id and lets files.update set trashed back to false; here a file can't
        // be untrashed.
        if (!rest.isEmpty() && (file == null || file.trashed)) {
            error(ex, 404, "File not found: " + rest + ".");
            return;
        }
        if (upload && query.containsKey("upload_id")) {
            resumableContent(ex, query.get("upload_id"), body);
        } else if (method.equals("GET") && file == null) {
            list(ex, query.get("q"));
        } else if (method.equals("GET")) {
            // The fields parameter is ignored, so every response carries all the properties toJson
            // writes, while Drive returns only a small default set unless fields asks for more.
            if ("media".equals(query.get("alt"))) send(ex, 200, file.mimeType, file.content);
            else json(ex, 200, toJson(file));
        } else if (method.equals("DELETE") && file != null) {
            // Only this entry is removed, while Drive's files.delete on a folder also deletes the
            // descendants the user owns; here any children stay, with a parent id that no longer
            // exists.
            FILES.remove(file.id);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else if ((method.equals("POST") && file == null) || (method.equals("PATCH") && file != null)) {
            if (file == null) {
                file = new DriveFile(UUID.randomUUID().toString().replace("-", ""));
                file.mimeType = "application/octet-stream";
            }
            write(ex, file, upload ? query.get("uploadType") : null, body, ex.getRequestHeaders().getFirst("Content-Type"));
        } else {
            error(ex, 405, method + " not supported on " + path);
        }
    }

    /** Metadata and, for uploads, the content of a new or existing file; resumable starts a session. */
    private static void write(HttpExchange ex, DriveFile file, String uploadType, byte[] body, String contentType) throws IOException {
        if (uploadType == null) {
            apply(file, body);
        } else if (uploadType.equals("media")) {
            file.content = body;
        } else if (uploadType.equals("multipart")) {
            List<byte[]> parts = multipart(body, contentType);
            apply(file, parts.get(0));
            file.content = parts.size() > 1 ? parts.get(1) : new byte[0];
        } else if (uploadType.equals("resumable")) {
            String uploadId = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(uploadId, new Object[]{FILES.containsKey(file.id) ? file.id : null, body, new ByteArrayOutputStream()});
            ex.getResponseHeaders().set("Location", URL + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, "application/json", new byte[0]);
            return;
        } else {
            error(ex, 400, "Unknown uploadType " + uploadType);
            return;
        }
        store(file);
        json(ex, 200, toJson(file));
    }

    /** A chunk of a resumable upload: 308 until the last byte, then the file. */
    private static void resumableContent(HttpExchange ex, String uploadId, byte[] body) throws IOException {
        Object[] session = SESSIONS.get(uploadId);
        if (session == null) {
            error(ex, 404, "No such upload " + uploadId);
            return;
        }
        ByteArrayOutputStream received = (ByteArrayOutputStream) session[2];
        received.write(body);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? null : range.substring(range.indexOf('/') + 1).trim();
        // A total of "*" ends the upload here, while in Drive's resumable protocol it means the
        // size is not known yet and the server answers 308.
        if (total != null && !total.equals("*") && Long.parseLong(total) > received.size()) {
            if (received.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
            ex.sendResponseHeaders(308, -1);
            ex.close();
            return;
        }
        SESSIONS.remove(uploadId);
        DriveFile file = session[0] == null ? null : FILES.get((String) session[0]);
        if (file == null) {
            file = new DriveFile(UUID.randomUUID().toString().replace("-", ""));
            file.mimeType = "application/octet-stream";
        }
        apply(file, (byte[]) session[1]);
        file.content = received.toByteArray();
        store(file);
        json(ex, 200, toJson(file));
    }

    private static void store(DriveFile file) {
        file.modifiedTime = TIME.format(Instant.now());
        FILES.put(file.id, file);
    }

    /** Copies name, mimeType, parents and trashed from a JSON metadata body. */
    private static void apply(DriveFile file, byte[] metadata) {
        if (metadata.length == 0) return;
        JsonObject m = new JsonParser().parse(new String(metadata, StandardCharsets.UTF_8)).getAsJsonObject();
        if (m.has("name")) file.name = m.get("name").getAsString();
        if (m.has("mimeType")) file.mimeType = m.get("mimeType").getAsString();
        if (m.has("trashed")) file.trashed = m.get("trashed").getAsBoolean();
        if (m.has("parents")) {
            file.parents = new ArrayList<>();
            // Parents in an update body replace the list here, while Drive v3 files.update does
            // not take parents in the body and moves files with addParents and removeParents,
            // query parameters this stub ignores.
            for (JsonElement p : m.getAsJsonArray("parents")) file.parents.add(p.getAsString());
        }
    }

    /**
     * There is no paging: pageSize, pageToken and orderBy are ignored, and every match comes back
     * in one response in creation order with no nextPageToken, while Drive splits results into
     * pages.
     */
    private static void list(HttpExchange ex, String q) throws IOException {
        JsonArray files = new JsonArray();
        for (DriveFile f : FILES.values()) {
            if (matches(f, q)) files.add(toJson(f));
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        json(ex, 200, result);
    }

    /** Evaluates a q of clauses joined by "and". */
    static boolean matches(DriveFile f, String q) {
        // With no q, or with a q that has no trashed clause, trashed files are left out here,
        // while Drive's files.list includes them unless q says trashed = false.
        if (q == null || q.trim().isEmpty()) return !f.trashed;
        boolean trashedAsked = false;
        for (String clause : q.trim().split("(?i)\\s+and\\s+")) {
            String c = clause.trim();
            java.util.regex.Matcher m;
            if ((m = java.util.regex.Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents").matcher(c)).matches()) {
                if (!f.parents.contains(unquote(m.group(1)))) return false;
            } else if ((m = java.util.regex.Pattern.compile("(mimeType|name)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'").matcher(c)).matches()) {
                String actual = m.group(1).equals("name") ? f.name : f.mimeType;
                String wanted = unquote(m.group(3));
                boolean hit = m.group(2).equals("contains") ? actual != null && actual.contains(wanted) : wanted.equals(actual);
                if (hit == m.group(2).equals("!=")) return false;
            } else if ((m = java.util.regex.Pattern.compile("trashed\\s*(=|!=)\\s*(true|false)").matcher(c)).matches()) {
                trashedAsked = true;
                if ((f.trashed == Boolean.parseBoolean(m.group(2))) == m.group(1).equals("!=")) return false;
            } else {
                // Clauses joined by "or", "not", parentheses, and other terms such as modifiedTime
                // or fullText give a 400 here, while Drive accepts them.
                throw new IllegalArgumentException("Invalid Value: q clause " + c);
            }
        }
        return trashedAsked || !f.trashed;
    }

    private static String unquote(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static JsonObject toJson(DriveFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        JsonArray parents = new JsonArray();
        for (String p : f.parents) parents.add(new JsonPrimitive(p));
        o.add("parents", parents);
        // Starred is always false, because a starred value in a metadata body is ignored, while
        // Drive stores it.
        o.addProperty("starred", false);
        o.addProperty("trashed", f.trashed);
        o.addProperty("createdTime", f.createdTime);
        o.addProperty("modifiedTime", f.modifiedTime);
        if (!FOLDER.equals(f.mimeType)) o.addProperty("size", Long.toString(f.content.length));
        return o;
    }

    /** The parts' contents of a multipart/related body. */
    private static List<byte[]> multipart(byte[] body, String contentType) {
        String boundary = contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, marker, 0);
        while (at >= 0) {
            int start = at + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, marker, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = next - 2;   // the CRLF before the next marker
            parts.add(Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = readAll(in);
            in = raw.length == 0 ? new ByteArrayInputStream(raw) : new GZIPInputStream(new ByteArrayInputStream(raw));
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        json(ex, code, o);
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
