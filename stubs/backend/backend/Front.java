/*
 * Part of the backend stand-in (see Backend.java): the port the JVM's proxy settings point at, in front of the
 * stand-in's HTTP server. Like the real hosts' front servers it takes request lines with raw UTF-8 in the query
 * (the app puts Chinese text in URLs unencoded), passing them on percent-encoded; and it answers CONNECT for https,
 * speaking TLS with the certificate in stubs/backend/tls.p12 (made for the hosts the app calls over https), which
 * the test JVM trusts. One request per connection.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

class Front {

    private final SSLContext tls;
    private final int httpPort;

    private Front(SSLContext tls, int httpPort) {
        this.tls = tls;
        this.httpPort = httpPort;
    }

    static int start(int httpPort) throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/backend/tls.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

        Front front = new Front(ctx, httpPort);
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> {
                        try (Socket c = s) {
                            front.serve(c.getInputStream(), c.getOutputStream(), c);
                        } catch (Exception ignored) {
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server.getLocalPort();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-front");
        t.setDaemon(true);
        t.start();
    }

    private void serve(InputStream in, OutputStream out, Socket raw) throws Exception {
        String head = new String(readHead(in), StandardCharsets.ISO_8859_1);
        if (head.isEmpty()) return;
        if (head.startsWith("CONNECT ")) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(raw, "localhost", raw.getPort(), false);
            s.setUseClientMode(false);
            serve(s.getInputStream(), s.getOutputStream(), s);
            return;
        }
        StringBuilder fixed = new StringBuilder();
        int length = 0;
        String[] lines = head.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            String l = lines[i];
            if (i == 0) {
                for (char ch : l.toCharArray()) {
                    if (ch > 0x7e || ch < 0x21 && ch != ' ') fixed.append(String.format("%%%02X", (int) ch));
                    else fixed.append(ch);
                }
                fixed.append("\r\n");
                continue;
            }
            String lower = l.toLowerCase();
            if (lower.startsWith("connection:") || lower.startsWith("proxy-connection:")) continue;
            if (lower.startsWith("content-length:")) length = Integer.parseInt(l.substring(15).trim());
            fixed.append(l).append("\r\n");
        }
        if (raw instanceof SSLSocket) fixed.append("X-Forwarded-Proto: https\r\n"); // as front servers tell the app server
        fixed.append("Connection: close\r\n\r\n");
        byte[] body = in.readNBytes(length);
        try (Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
            OutputStream hout = http.getOutputStream();
            hout.write(fixed.toString().getBytes(StandardCharsets.ISO_8859_1));
            hout.write(body);
            hout.flush();
            http.getInputStream().transferTo(out);
            out.flush();
        }
    }

    /** The request head, up to and without the blank line. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int a = 0, c = 0, d = 0, e;
        while ((e = in.read()) >= 0) {
            if (a == '\r' && c == '\n' && d == '\r' && e == '\n') {
                byte[] all = b.toByteArray();
                return java.util.Arrays.copyOf(all, all.length - 3);
            }
            b.write(e);
            a = c;
            c = d;
            d = e;
        }
        return b.toByteArray();
    }
}
