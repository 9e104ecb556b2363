/*
 * Helpers for Robolectric tests that run with a paused main looper. Each one waits on a condition
 * or a server socket in short steps and idles the main looper between steps, so work that the
 * app's background threads post can run. It fails the test after five seconds.
 */
package com.telnoza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

/**
 * Runs the paused main looper while the app's socket threads work, as the system would.
 */
public final class MainLooper {
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Five-second deadline; the assertTrue below turns a hang into a test failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // idle() runs only the tasks already queued, so the loop keeps calling it as the
            // threads post more.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Accepts the app's next connection, idling the main looper meanwhile. */
    public static Socket accept(ServerSocket server) throws Exception {
        // The 20 ms accept timeout lets the loop wake up to idle the looper; a blocking accept
        // would starve the app's posted work.
        server.setSoTimeout(20);
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                Socket socket = server.accept();
                // A 10 s read timeout makes a test's later reads on this socket fail instead of
                // hanging.
                socket.setSoTimeout(10000);
                return socket;
            } catch (SocketTimeoutException e) {
                assertTrue("no connection", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
