// Stand-in for the download host the app's start-up downloads fetch from, which can't be had here.
// It listens on 127.0.0.1:18084 and serves what was put on it: publish() makes a zip from an input
// folder and serves it beside a config XML that lists it with its size and MD5 (the format
// misc.ConfigParser reads); serve() puts any file on it. GET /obb/ lists the files served under
// /obb/, one name a line: the expansion downloader's stand-in fetches those. start() puts on it the
// expansion files the build made (expansion/ on the class path, scripts/make_expansion.py), as the
// store delivers them with an install; -Dexpansion.md5=X (or serveExpansion("X")) writes X as the
// checksum in their configs (a bad checksum).
// start()/stop() are for the start command and for tests.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class DownloadHost {
    public static final int PORT = 18084;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static final Map<String, byte[]> FILES = new TreeMap<String, byte[]>();
    private static HttpServer server;

    private DownloadHost() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = get(exchange.getRequestURI().getPath());
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        serveExpansion(System.getProperty("expansion.md5"));
    }

    /**
     * Serves the built expansion files under /obb/; md5 != null writes md5 in place of the checksum
     * in the config each holds. Returns their names.
     */
    public static List<String> serveExpansion(String md5) throws IOException {
        List<String> names = new ArrayList<String>();
        InputStream list = DownloadHost.class.getResourceAsStream("/expansion/files.txt");
        if (list == null) return names;
        for (String name : new String(readAll(list), StandardCharsets.UTF_8).split("\n")) {
            if (name.trim().isEmpty()) continue;
            byte[] obb = readAll(DownloadHost.class.getResourceAsStream("/expansion/" + name.trim()));
            serve("/obb/" + name.trim(), md5 == null ? obb : withConfigMd5(obb, md5));
            names.add(name.trim());
        }
        return names;
    }

    /** The zip with the md5 attribute of each config entry (a name starting with ".") set to md5. */
    private static byte[] withConfigMd5(byte[] zip, String md5) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            byte[] data = readAll(in);
            if (e.getName().startsWith(".")) {
                data = new String(data, StandardCharsets.UTF_8).replaceAll("md5=\"[^\"]*\"", "md5=\"" + md5 + "\"")
                        .getBytes(StandardCharsets.UTF_8);
            }
            out.putNextEntry(new ZipEntry(e.getName()));
            out.write(data);
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Serves body at path (e.g. "/obb/main.67.com.drasalin.tcmaid.obb"); null removes it. */
    public static void serve(String path, byte[] body) {
        synchronized (FILES) {
            if (body == null) FILES.remove(path);
            else FILES.put(path, body);
        }
    }

    /**
     * Zips inputDir into /zipName and serves /configName listing it:
     * {@code <config version="V"><file src="Z" dest="/Z" md5="M" size="S"/></config>} (the app joins
     * dest to its data folder path as it stands, so dest starts with "/"). md5 == null
     * writes the zip's real MD5; any other value is written as given (a bad checksum).
     * Returns the config XML.
     */
    public static String publish(String configName, String version, String zipName, File inputDir, String md5)
            throws IOException {
        byte[] zip = zip(inputDir);
        String config = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config version=\"" + version + "\">\n"
                + "  <file src=\"" + zipName + "\" dest=\"/" + zipName + "\" md5=\"" + (md5 == null ? md5(zip) : md5)
                + "\" size=\"" + zip.length + "\"/>\n</config>\n";
        serve("/" + zipName, zip);
        serve("/" + configName, config.getBytes(StandardCharsets.UTF_8));
        return config;
    }

    /** A zip of the files under dir, named by their paths relative to dir (no folder entries). */
    public static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addTo(zip, dir, "");
        zip.close();
        return bytes.toByteArray();
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addTo(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                addTo(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static byte[] get(String path) {
        synchronized (FILES) {
            if (path.equals("/obb/") || path.equals("/obb")) {
                StringBuilder list = new StringBuilder();
                for (String p : FILES.keySet()) {
                    if (p.startsWith("/obb/")) list.append(p.substring(5)).append('\n');
                }
                return list.toString().getBytes(StandardCharsets.UTF_8);
            }
            return FILES.get(path);
        }
    }
}
