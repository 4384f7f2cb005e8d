package com.belvivik.belvivik;

import java.io.File;
import java.nio.file.Files;

import server.FileServer;

/**
 * Test helper: the outside servers' stand-in serving a temporary folder, with the HTTP proxy
 * pointed at it so the example hosts of the resources reach this machine.
 */
public class OutsideServers {
    public final File root;
    private final FileServer server;

    public OutsideServers() throws Exception {
        root = Files.createTempDirectory("served").toFile();
        server = new FileServer(root);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
    }

    /** Serves content at "host/path" (a proxied http link) or at "path" (an https link). */
    public File put(String path, byte[] content) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** The https link of a served path, trusted through the certificate_fnmoc key. */
    public String https(String path) {
        return "https://127.0.0.1:" + server.httpsPort() + "/" + path;
    }

    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
