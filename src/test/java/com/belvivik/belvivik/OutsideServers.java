package com.belvivik.belvivik;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** PNG bytes of a blank image of that size, as the servers hand out frames and covers. */
    public static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Waits up to 20 s for the app's threads and downloads, idling the main looper 100 ms at a time (Volley
     * delivers its answers in batches 100 ms after they arrive) until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
