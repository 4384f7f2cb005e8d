/*
 * Stand-in for the outside servers the app talks to (FNMOC, MagicSeaWeed, the news feeds, the webcams), which cannot be
 * reached here. A small file server over the JDK's HttpServer and HttpsServer, bound to 127.0.0.1, serving a folder:
 * - GET/HEAD /a/b.png serves root/a/b.png with Content-Length, Last-Modified and Content-Type; a missing file is 404.
 * - As an HTTP proxy: a request line with an absolute URL (GET http://www.example.com/feed/rss.xml) serves
 *   root/www.example.com/feed/rss.xml, so the folder holds one sub-folder per host name. Point the app's hosts here with
 *   System.setProperty("http.proxyHost", "127.0.0.1") and System.setProperty("http.proxyPort", "" + server.httpPort()).
 * - HTTPS uses the key in stubs/server/fileserver.p12 (PKCS12, store and key password "changeit", CN=localhost,
 *   SAN ip:127.0.0.1 and dns:localhost), read relative to the working directory (/work/main under Maven). Its certificate
 *   is the string resource certificate_fnmoc (res/values/certificate.xml), so tests point the HTTPS link preferences at
 *   https://127.0.0.1:<httpsPort()>/<path>.
 * In tests: server = new FileServer(folder); server.start(); ... server.stop();
 * By hand: java server.FileServer <folder> [httpPort [httpsPort]] prints the ports and serves until killed.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer {

    public static final String KEY_STORE = "stubs/server/fileserver.p12";
    public static final String PASSWORD = "changeit";

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final File root;
    private HttpServer http;
    private HttpsServer https;

    public FileServer(File root) {
        this.root = root;
    }

    public void start() throws Exception {
        start(0, 0);
    }

    public void start(int httpPort, int httpsPort) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handle);
        http.start();

        https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
    }

    /** TLS with the key whose certificate is the certificate_fnmoc string. */
    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        return sslContext;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // An absolute URL in the request line (proxy request) names the host: serve root/<host>/<path>.
        File file = uri.getHost() != null ? new File(new File(root, uri.getHost()), uri.getPath())
                : new File(root, uri.getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            // A length of 0 would mean chunked to HttpServer; -1 means no body.
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".xml") || lower.endsWith(".rss")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        FileServer server = new FileServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("http port " + server.httpPort() + ", https port " + server.httpsPort());
    }
}
