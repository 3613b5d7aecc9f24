// Stand-in for the app's servers (tests and manual runs only). A local HTTP proxy on 127.0.0.1 that answers
// every proxied http request and every https CONNECT itself (TLS ends here), dispatching on host; it forwards nothing,
// so no named host or fixed address is ever contacted.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
    private static final String PASSWORD = "standin";
    /** Host names (a wildcard covers one label only, and some TLS clients refuse it for *.example: each is listed). */
    private static final String SAN = "dns:*.example,dns:push.server.example,dns:push01.example,dns:booking.hospital.example,"
            + "dns:netreg.clinic.example,dns:www.hospital.example,dns:www.clinic.example,dns:clinic-files.example,"
            + "dns:clinic-app.example,dns:register.example,dns:member.example,dns:clinic-service.example,"
            + "dns:storage.example,dns:media.example,dns:register-api.example,dns:localhost,ip:127.0.0.1,ip:203.0.113.10";
    /** Handler classes written apart from the core; each has a static install(). Absent ones are skipped. */
    private static final String[] OTHER_HANDLERS = {"stubs.FhcGateway", "stubs.MemberAccounts", "stubs.Crm", "stubs.BookingSite"};

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static int port;
    private static SSLSocketFactory tls;

    private StandInServer() {
    }

    /** Registers the handler of a host (without port). */
    public static void route(String host, Route r) {
        ROUTES.put(host.toLowerCase(), r);
    }

    /** A data file of the stand-in (directory from -Dstubs.data, default stubs/data). */
    public static Path data(String name) {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"), name);
    }

    /**
     * Starts the stand-in once and points the JVM's proxy and trust store settings at it; returns the port.
     * A later call sets the proxy settings again (each Robolectric sandbox has its own copy of this class and
     * its state, so the sandbox that calls start() gets the requests).
     */
    public static synchronized int start() {
        try {
            if (port == 0) {
                ClinicFiles.install();
                Timetables.install();
                Reminders.install();
                PushTokens.install();
                for (String name : OTHER_HANDLERS) {
                    Class<?> c;
                    try {
                        c = Class.forName(name);
                    } catch (ClassNotFoundException absent) {
                        continue;
                    }
                    java.lang.reflect.Method install = c.getDeclaredMethod("install");
                    install.setAccessible(true);
                    install.invoke(null);
                }
                tls = sslContext(keyStore()).getSocketFactory();
                // The trust store settings only reach a default TLS context made after them; under Robolectric
                // one may exist already. So https clients are also given this context, which trusts the key store.
                HttpsURLConnection.setDefaultSSLSocketFactory(tls);
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                port = server.getLocalPort();
                Thread t = new Thread(() -> accept(server), "stand-in");
                t.setDaemon(true);
                t.start();
            }
            File ks = keyStore();
            String p = String.valueOf(port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", p);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", p);
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("javax.net.ssl.trustStore", ks.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return port;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in proxy on 127.0.0.1:" + start() + ", trust store "
                + System.getProperty("javax.net.ssl.trustStore") + " (password " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    private static File keyStore() throws Exception {
        File dir = new File(System.getProperty("stubs.dir", "target"));
        File ks = new File(dir, "stand-in.p12").getAbsoluteFile();
        if (ks.exists()) return ks;
        dir.mkdirs();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        File tmp = new File(dir, "stand-in." + ProcessHandle.current().pid() + ".p12").getAbsoluteFile();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize",
                "2048", "-validity", "3650", "-storetype", "PKCS12", "-keystore", tmp.getPath(), "-storepass",
                PASSWORD, "-keypass", PASSWORD, "-dname", "CN=stand-in", "-ext", "SAN=" + SAN)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        try { // a JVM running beside this one may have made it meanwhile: the first one stays
            Files.createLink(ks.toPath(), tmp.toPath());
        } catch (FileAlreadyExistsException other) {
            // keep it
        } finally {
            Files.delete(tmp.toPath());
        }
        return ks;
    }

    /**
     * Server TLS with the JDK's provider. Robolectric puts Conscrypt first, which breaks the JDK's own TLS
     * set-up; so the context is made and exercised once (an in-memory handshake) with Conscrypt taken out.
     * Each handshake still looks its key-exchange up among all providers, and Conscrypt's XDH (x25519) fails
     * for the JDK: the JDK's TLS is held to the NIST curves (this property is read once, before its first use).
     */
    private static SSLContext sslContext(File ks) throws Exception {
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        }
        Provider removed = null;
        int position = 0;
        Provider[] all = Security.getProviders();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().toLowerCase().contains("conscrypt")) {
                removed = all[i];
                position = i + 1;
                Security.removeProvider(removed.getName());
                break;
            }
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(store, PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            handshake(ctx);
            return ctx;
        } finally {
            if (removed != null) Security.insertProviderAt(removed, position);
        }
    }

    private static void handshake(SSLContext ctx) throws Exception {
        SSLEngine server = ctx.createSSLEngine();
        server.setUseClientMode(false);
        SSLEngine client = ctx.createSSLEngine("localhost", 443);
        client.setUseClientMode(true);
        ByteBuffer toServer = ByteBuffer.allocate(1 << 17), toClient = ByteBuffer.allocate(1 << 17);
        ByteBuffer app = ByteBuffer.allocate(1 << 17), none = ByteBuffer.allocate(0);
        client.beginHandshake();
        server.beginHandshake();
        for (int i = 0; i < 50 && !(idle(client) && idle(server)); i++) {
            client.wrap(none, toServer);
            server.wrap(none, toClient);
            toServer.flip();
            toClient.flip();
            server.unwrap(toServer, app);
            app.clear();
            client.unwrap(toClient, app);
            app.clear();
            toServer.compact();
            toClient.compact();
            for (SSLEngine e : new SSLEngine[]{client, server}) {
                for (Runnable r; (r = e.getDelegatedTask()) != null; ) r.run();
            }
        }
        if (!(idle(client) && idle(server))) throw new IOException("TLS self-test did not finish");
    }

    private static boolean idle(SSLEngine e) {
        HandshakeStatus s = e.getHandshakeStatus();
        return s == HandshakeStatus.NOT_HANDSHAKING || s == HandshakeStatus.FINISHED;
    }

    private static void accept(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stand-in connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(60_000);
            InputStream in = socket.getInputStream();
            String[] head = readHead(in);
            if (head == null) return;
            String[] line = head[0].split(" ");
            if (line[0].equalsIgnoreCase("CONNECT")) {
                String host = line[1].substring(0, line[1].lastIndexOf(':'));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket inner = (SSLSocket) tls.createSocket(socket, null, true)) {
                    inner.setUseClientMode(false);
                    InputStream tin = inner.getInputStream();
                    String[] innerHead = readHead(tin);
                    if (innerHead != null) answer(innerHead, host, tin, inner.getOutputStream());
                }
            } else {
                answer(head, null, in, socket.getOutputStream());
            }
        } catch (Exception e) {
            if (Boolean.getBoolean("stubs.debug")) e.printStackTrace(); // client gone or no HTTP: nothing to answer
        }
    }

    /** Reads the request line and headers byte by byte (nothing beyond them is consumed). */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b, n = 0;
        while ((b = in.read()) != -1) {
            buf.write(b);
            n = b == '\n' ? n + 1 : (b == '\r' ? n : 0);
            if (n == 2) break;
        }
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : text.split("\r?\n");
    }

    private static void answer(String[] head, String tunnelHost, InputStream in, OutputStream out) throws IOException {
        String[] line = head[0].split(" ");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < head.length; i++) {
            int c = head[i].indexOf(':');
            if (c > 0) headers.put(head[i].substring(0, c).trim().toLowerCase(), head[i].substring(c + 1).trim());
        }
        String target = line[1], host = tunnelHost;
        int scheme = target.indexOf("://");
        if (scheme >= 0 && !target.startsWith("/")) {
            target = target.substring(scheme + 3);
            int slash = target.indexOf('/'), q = target.indexOf('?');
            int end = slash >= 0 ? slash : (q >= 0 ? q : target.length());
            if (host == null) host = target.substring(0, end);
            target = end < target.length() && target.charAt(end) == '?' ? "/" + target.substring(end)
                    : target.substring(end);
            if (target.isEmpty()) target = "/";
        }
        if (host == null) host = headers.getOrDefault("host", "");
        if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
        else if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? null : target.substring(q + 1);
        Request req = new Request(line[0].toUpperCase(), host.toLowerCase(), path, query, headers, readBody(in, headers),
                tunnelHost != null);
        Reply reply;
        Route r = ROUTES.get(req.host);
        try {
            reply = r == null ? null : r.handle(req);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        if (reply == null) reply = Reply.text(404, "not found: " + req);
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK"
                : reply.status == 302 ? " Found" : " Status").append("\r\nContent-Type: ").append(reply.contentType)
                .append("\r\nContent-Length: ").append(reply.body.length).append("\r\nConnection: close\r\n");
        for (String[] h : reply.headers) sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!req.method.equals("HEAD")) out.write(reply.body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String[] size = readLine(in).split(";");
                int n = Integer.parseInt(size[0].trim(), 16);
                if (n == 0) {
                    while (!readLine(in).isEmpty()) ;
                    return body.toByteArray();
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) if (b != '\r') sb.append((char) b);
        return sb.toString();
    }
}
