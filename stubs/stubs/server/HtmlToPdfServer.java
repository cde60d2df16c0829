// Stand-in for the HTML-to-PDF web service the e-mail export posts to, which can't be had here.
// It listens on 127.0.0.1:18082 (the app's address for it: the string resource html2pdf_url,
// http://127.0.0.1:18082/pdf), takes the form fields the app posts (value = the HTML; apiKey,
// MarginTop, MarginBottom) and answers with a PDF of the page's text: tags dropped, rows and
// paragraphs as lines, Helvetica, Letter pages. start()/stop() are for the start command and tests.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests reach handle, which answers a non-POST with 405 and a body without the value field with
 * 400, and otherwise records the HTML in REQUESTS before converting it. Conversion runs in two
 * stages: lines flattens the markup into wrapped plain-text lines and decodes entities, and pdf
 * lays those lines out as a hand-built PDF whose byte offsets it counts itself. The server is one
 * static instance shared by start and stop.
 */
public final class HtmlToPdfServer {
    public static final int PORT = 18082;
    private static final int LINES_PER_PAGE = 60;
    /**
     * Counted in characters, not points, since Helvetica glyphs differ in width.
     */
    private static final int LINE_WIDTH = 100;

    /** The HTML of each conversion, in order, for tests to read. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Null while stopped; start and stop are synchronized on the class, so they read and set it
     * one at a time.
     */
    private static HttpServer server;

    private HtmlToPdfServer() {
    }

    public static synchronized void start() throws IOException {
        // A second start while running returns here instead of trying to bind the port again.
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        // HttpServer matches contexts by path prefix, so only /pdf paths reach handle and other
        // paths get its default 404.
        server.createContext("/pdf", HtmlToPdfServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/pdf";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            type = "text/plain";
            body = "POST the form field value".getBytes(StandardCharsets.UTF_8);
        } else {
            // Fields are decoded whatever the Content-Type, so a body that is not URL-encoded form
            // data yields no value and takes the 400 branch.
            String html = form(readAll(exchange.getRequestBody())).get("value");
            if (html == null) {
                status = 400;
                type = "text/plain";
                body = "missing value".getBytes(StandardCharsets.UTF_8);
            } else {
                // Recorded before pdf runs, so a test can read the HTML even if conversion throws.
                REQUESTS.add(html);
                body = pdf(lines(html));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The body is never empty here, so a fixed Content-Length is always sent; a length of 0
        // would mean chunked.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Splits on '&', then at the first '='; a pair with no '=' or an empty name is dropped, and a
     * repeated name keeps its last value. Example: "value=%3Cp%3Ehi&apiKey=k" gives value "<p>hi"
     * and apiKey "k".
     */
    private static Map<String, String> form(byte[] raw) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(raw, StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** The page's text, one entry a line, wrapped at LINE_WIDTH. */
    static List<String> lines(String html) {
        // Order matters: head, style and script blocks go first with their content (\1 ties each
        // close tag to its open tag), then cell ends become two spaces and br or block ends become
        // newlines, and only then are other tags removed, since removing tags first would lose the
        // breaks. Example: "<tr><td>A</td><td>B</td></tr>" becomes "A  B  \n", later "A B".
        String text = html.replaceAll("(?is)<(head|style|script)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)</t[dh]>", "  ")
                .replaceAll("(?i)<br\\s*/?>|</(p|tr|div|h[1-6]|li|table)>", "\n")
                .replaceAll("(?s)<[^>]*>", "");
        // Decoding after tags are removed keeps a decoded &lt; from being taken for a tag.
        text = entities(text);
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            // Also merges the spaces left by cell ends and by &nbsp;; blank lines are then
            // skipped.
            line = line.replaceAll("\\s+", " ").trim();
            if (line.isEmpty()) continue;
            while (line.length() > LINE_WIDTH) {
                // Breaks at the last space at or before index 100, so each piece has at most 100
                // characters; with no such space the line is cut hard at 100. Example: a
                // 130-character line with a space at 95 gives 95 characters, then the trimmed
                // remaining 34.
                int cut = line.lastIndexOf(' ', LINE_WIDTH);
                if (cut <= 0) cut = LINE_WIDTH;
                lines.add(line.substring(0, cut));
                line = line.substring(cut).trim();
            }
            lines.add(line);
        }
        return lines;
    }

    private static String entities(String text) {
        // Decodes decimal and hex references and five named ones; any other name, such as &copy;,
        // stays as written.
        Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-z]+);").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if (name.startsWith("#x")) value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            else if (name.startsWith("#")) value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            else if (name.equals("amp")) value = "&";
            else if (name.equals("lt")) value = "<";
            else if (name.equals("gt")) value = ">";
            else if (name.equals("quot")) value = "\"";
            else if (name.equals("nbsp")) value = " ";
            else value = m.group();
            // quoteReplacement keeps a decoded '$' or '\' from being read as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** A PDF 1.4 file with the lines in Helvetica 10 pt, LINES_PER_PAGE a Letter page. */
    static byte[] pdf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        // Ceiling division with a floor of one: 0 lines gives 1 empty page, 60 gives 1, 61 gives
        // 2.
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        StringBuilder kids = new StringBuilder();
        // Object numbers follow list positions: 1 catalog, 2 page tree, 3 font, then for page p
        // the page 4+2p and its stream 5+2p, so inserting an object earlier would break every
        // reference. Example: p=1 is object 6 with contents 7.
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 12 TL 50 750 Td\n");
            for (int i = p * LINES_PER_PAGE; i < Math.min(lines.size(), (p + 1) * LINES_PER_PAGE); i++) {
                content.append('(').append(escape(lines.get(i))).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            // Length counts ISO-8859-1 bytes, the same encoding write uses, so it equals the
            // stream's byte count.
            objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n"
                    + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            // Offsets are taken before each "N 0 obj" is written, since the xref table must point
            // at their exact bytes.
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        // Entry 0 is the free entry, hence size+1; each entry line is exactly 20 bytes.
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    /** PDF string escapes; characters outside Latin-1 become '?'. */
    private static String escape(String line) {
        StringBuilder s = new StringBuilder();
        for (char c : line.toCharArray()) {
            // Backslash and parentheses delimit PDF literal strings and must be escaped;
            // characters 128-255 pass through raw and are read through the font's WinAnsiEncoding.
            if (c == '\\' || c == '(' || c == ')') s.append('\\').append(c);
            else s.append(c < 256 ? c : '?');
        }
        return s.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Every character here is below 256 after escape, so each maps to one byte.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }
}
