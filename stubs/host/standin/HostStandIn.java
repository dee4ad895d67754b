/*
 * Runs a local proxy whose worker threads decide what each CONNECT gets, using the status and body
 * maps. After a TLS handshake with a per-host certificate from the local CA, the host answers.
 * Unlike a real host, the request path is ignored, so every GET on a host gets the same body.
 * Hosts are numbered in the order first asked, and the host name, that number or the wildcard
 * picks the rule.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the app's outside hosts (the config host and the ad host), for runs and tests.
 * Nothing here leaves this machine.
 *
 * <p>It is a tunnelling proxy on 127.0.0.1, installed as the default {@link ProxySelector} (OkHttp
 * asks {@code ProxySelector.getDefault()}); loopback addresses go direct, so local servers are
 * reached as they are. Each CONNECT from the app's OkHttp client is answered with TLS under a
 * certificate issued for the host asked, from a local CA that {@link #install()} makes the JVM
 * trust (default SSLContext and the trust store OkHttp's platform trust reads). Other clients'
 * CONNECTs are refused. The hosts are known only as they are asked at run time.
 *
 * <p>API (all static):
 * <ul>
 * <li>{@code install()}: starts the stand-in once (later calls re-point the default ProxySelector
 * at it) and {@code reset()}s it; returns its port.</li>
 * <li>{@code reset()}: no rules, no hosts asked, base back to the stand-in itself.</li>
 * <li>{@code answer(key, status, body)}: what a host answers. key is a host name, "#0", "#1"...
 * for the first, second... distinct host the app's OkHttp client asked since reset, or "*" for any.
 * status 0 = no connection (the CONNECT is refused, the app sees an IOException); body null = the
 * default body: the config data for a GET, "{}" for other methods. Lookup: name, then #n, then *.
 * Without a rule every host answers 200 with the default body.</li>
 * <li>{@code base(url)}: what "${base}" in the config data becomes (for example a MockWebServer's
 * url without the trailing slash). By default it is the stand-in itself, which answers a plain
 * GET of a .png/.jpg path with a small image and anything else with 404.</li>
 * <li>{@code config()}: the config data as served (stubs/host/config.json without its first comment
 * line, ${base} filled in).</li>
 * <li>{@code hostsAsked()}: how many distinct hosts the app's OkHttp client asked since reset.</li>
 * <li>{@code requests()}: the requests served, each as "key METHOD body" (key "#n").</li>
 * </ul>
 */
public final class HostStandIn {

    private static final Map<String, int[]> STATUS = new ConcurrentHashMap<>();
    private static final Map<String, String> BODY = new ConcurrentHashMap<>();
    private static final List<String> HOSTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, SSLSocketFactory> FACTORIES = new ConcurrentHashMap<>();
    private static volatile String base;
    private static ServerSocket server;
    private static HeldCertificate ca;

    private HostStandIn() {
    }

    public static synchronized int install() throws Exception {
        if (server == null) {
            ca = authority();
            trust(ca);
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(HostStandIn::acceptLoop, "host-stand-in");
            accept.setDaemon(true);
            accept.start();
        }
        final InetSocketAddress proxy = new InetSocketAddress("127.0.0.1", server.getLocalPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                // Only loopback names go direct; every other host, a LAN address included, is sent
                // through the proxy, unlike the JDK's default selector, which uses no proxy unless
                // one is configured.
                boolean local = host.equals("localhost") || host.startsWith("127.") || host.contains("::1");
                return Collections.singletonList(local ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, proxy));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        reset();
        return server.getLocalPort();
    }

    public static void reset() {
        STATUS.clear();
        BODY.clear();
        HOSTS.clear();
        REQUESTS.clear();
        base = "http://127.0.0.1:" + server.getLocalPort();
    }

    public static void answer(String key, int status, String body) {
        STATUS.put(key, new int[] {status});
        if (body != null) BODY.put(key, body); else BODY.remove(key);
    }

    public static void base(String url) {
        base = url;
    }

    public static String config() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/host/config.json")), StandardCharsets.UTF_8);
        return text.substring(text.startsWith("//") ? text.indexOf('\n') + 1 : 0).replace("${base}", base);
    }

    public static int hostsAsked() {
        return HOSTS.size();
    }

    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** The rule key that applies to host (asked as number n), or null for none. */
    private static String rule(String host, String n) {
        return STATUS.containsKey(host) ? host : STATUS.containsKey(n) ? n : STATUS.containsKey("*") ? "*" : null;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "host-stand-in-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            OutputStream out = plain.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (!line[0].equals("CONNECT")) {
                local(line, out);
                return;
            }
            String host = line[1].substring(0, line[1].lastIndexOf(':'));
            if (!headers.getOrDefault("user-agent", "").startsWith("okhttp/")) {
                write(out, 403, "text/plain", new byte[0]);
                return;
            }
            synchronized (HOSTS) {
                if (!HOSTS.contains(host)) HOSTS.add(host);
            }
            String n = "#" + HOSTS.indexOf(host);
            String key = rule(host, n);
            if (key != null && STATUS.get(key)[0] == 0) {
                write(out, 502, "text/plain", new byte[0]);
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket tls = (SSLSocket) factory(host).createSocket(plain, host, plain.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            InputStream tin = tls.getInputStream();
            OutputStream tout = tls.getOutputStream();
            String request;
            while (!(request = readLine(tin)).isEmpty()) {
                Map<String, String> h = readHeaders(tin);
                // Only Content-Length bodies are read; a chunked request body, which an HTTP/1.1
                // server must accept, would be read as the next request line.
                byte[] body = tin.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
                String method = request.split(" ")[0];
                REQUESTS.add(n + " " + method + " " + new String(body, StandardCharsets.UTF_8));
                key = rule(host, n);
                int status = key == null ? 200 : STATUS.get(key)[0];
                // Here status 0 drops the tunnel after it was established, so a rule changed to 0
                // after the CONNECT looks to the client like the server closing, not a refused
                // connection.
                if (status == 0) return;
                String text = key != null && BODY.containsKey(key) ? BODY.get(key)
                        : method.equals("GET") ? config() : "{}";
                // The connection stays open for further requests, and no Connection: close is ever
                // sent; the loop ends only when the client sends an empty line, closes the
                // connection or fails.
                write(tout, status, "application/json", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    /** A plain request to the stand-in itself (the default base): an image for .png/.jpg paths. */
    private static void local(String[] line, OutputStream out) throws IOException {
        String path = line.length > 1 ? line[1] : "";
        if (path.startsWith("/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0x2E, 0x7D, 0xD2 + path.length() % 40));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            write(out, 200, "image/png", png.toByteArray());
        } else {
            write(out, 404, "text/plain", new byte[0]);
        }
    }

    private static void write(OutputStream out, int status, String type, byte[] body) throws IOException {
        // Reason phrases exist only for 200, 404 and 502; any other status set through answer,
        // such as 500, is sent with the same generic phrase.
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 502 ? "Bad Gateway" : "Stand-in Status";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new ConcurrentHashMap<>();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static SSLSocketFactory factory(String host) {
        return FACTORIES.computeIfAbsent(host, h -> new HandshakeCertificates.Builder()
                .heldCertificate(new HeldCertificate.Builder().addSubjectAlternativeName(h).signedBy(ca).build(), ca.certificate())
                .build().sslSocketFactory());
    }

    /** One local CA per JVM, shared through a system property by every Robolectric sandbox. */
    private static HeldCertificate authority() {
        String pem = System.getProperty("standin.host.ca");
        if (pem == null) {
            HeldCertificate made = new HeldCertificate.Builder().certificateAuthority(0).commonName("host stand-in CA").build();
            pem = made.certificatePem() + made.privateKeyPkcs8Pem();
            System.setProperty("standin.host.ca", pem);
        }
        return HeldCertificate.decode(pem);
    }

    /** Trusts the local CA besides the system's ones: default SSLContext and OkHttp's trust store. */
    private static void trust(HeldCertificate authority) throws Exception {
        HandshakeCertificates all = new HandshakeCertificates.Builder()
                .addTrustedCertificate(authority.certificate()).addPlatformTrustedCertificates().build();
        SSLContext.setDefault(all.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(all.sslSocketFactory());
        if (System.getProperty("standin.host.truststore") != null) return;
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        File system = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (system.exists()) {
            KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(system)) {
                cacerts.load(in, null);
            }
            for (Enumeration<String> e = cacerts.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                Certificate cert = cacerts.getCertificate(alias);
                if (cert != null) store.setCertificateEntry(alias, cert);
            }
        }
        store.setCertificateEntry("host-stand-in-ca", authority.certificate());
        File file = File.createTempFile("host-stand-in", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("standin.host.truststore", file.getPath());
    }
}
