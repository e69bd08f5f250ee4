package com.nortatro.topwallpapers;

import static org.junit.Assert.assertTrue;

import com.nortatro.topwallpapers.utils.ApiConfig;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

/** Starts the stub API server once per test sandbox and points the app at it. */
public final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ApiConfig.baseUrl = server.baseUrl();
        ApiConfig.MAIN_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
