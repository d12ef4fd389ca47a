/*
 * Supplies shared test helpers. One polls until background work has posted its result to the main
 * looper. Another pair starts the stub upload server and points the JVM-wide HTTP proxy at it,
 * then stops it and undoes that. A last one writes a small solid-colour JPEG.
 */
package com.lorrodor.nblvyou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.UploadServer;

/** Waits for background work, and points Java's HTTP at the stubs/ server. */
final class TestHelp {
    /**
     * Polls up to 250 times with 20 ms sleeps, which is about five seconds plus idle time. Each
     * round runs the main looper first so results posted from worker threads are delivered, and it
     * fails with "timed out" if the condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Port 0 takes a free port. The proxy properties affect the whole JVM, so app HTTP goes to the
     * stub whatever host it names, and every call must be paired with stopSite.
     */
    static HttpServer startSite(File folder) throws IOException {
        HttpServer server = UploadServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /**
     * Accepts null for a server that never started. It always clears the proxy properties so later
     * tests don't route through a stopped port.
     */
    static void stopSite(HttpServer server) {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Creates the parent folders and fills the bitmap with blue before saving it at JPEG quality
     * 90. It returns the same file so callers can chain.
     */
    static File writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
