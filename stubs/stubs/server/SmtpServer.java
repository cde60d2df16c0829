// Stand-in for the support mailbox's SMTP server (Gmail), which can't be had here. It listens on
// 127.0.0.1:2525 (the app's address for it: the string resources gmailhost and smtp_port), speaks
// plain SMTP (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT; no login, no TLS) and keeps every
// message it accepts in MESSAGES for tests to read. start()/stop() are for the start command and
// for tests.
package stubs.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public final class SmtpServer {
    public static final int PORT = 2525;

    /** One accepted message: the envelope and the raw message text. */
    public static final class Received {
        public final String from;
        public final List<String> to;
        public final String data;

        Received(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }

        /** The message parsed (headers, subject, body). */
        public MimeMessage message() throws MessagingException {
            return new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The messages accepted, in order. */
    public static final List<Received> MESSAGES = Collections.synchronizedList(new ArrayList<Received>());

    private static ServerSocket serverSocket;

    private SmtpServer() {
    }

    public static synchronized void start() throws IOException {
        if (serverSocket != null) return;
        final ServerSocket socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        serverSocket = socket;
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread session = new Thread(() -> serve(client), "smtp-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "smtp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            reply(out, "220 localhost SMTP stand-in");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
                if (cmd.equals("EHLO")) {
                    // No STARTTLS or AUTH is advertised, and both commands get 502 below, whereas
                    // Gmail's SMTP server requires TLS and a login before it takes mail.
                    reply(out, "250-localhost\r\n250 8BITMIME");
                } else if (cmd.equals("HELO") || cmd.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.equals("MAIL")) {
                    from = address(line);
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (cmd.equals("RCPT")) {
                    if (from == null) {
                        reply(out, "503 MAIL first");
                    } else {
                        to.add(address(line));
                        reply(out, "250 OK");
                    }
                } else if (cmd.equals("DATA")) {
                    if (to.isEmpty()) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    // Accepted messages are only recorded in MESSAGES and are never delivered or
                    // relayed to their recipients, as Gmail would do.
                    MESSAGES.add(new Received(from, Collections.unmodifiableList(to), data.toString()));
                    from = null;
                    to = new ArrayList<>();
                    reply(out, "250 OK queued");
                } else if (cmd.equals("RSET")) {
                    from = null;
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The address between < and > of a MAIL FROM:/RCPT TO: line. */
    private static String address(String line) {
        int open = line.indexOf('<');
        int close = line.indexOf('>', open + 1);
        if (open >= 0 && close > open) return line.substring(open + 1, close);
        int colon = line.indexOf(':');
        return colon < 0 ? "" : line.substring(colon + 1).trim();
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
