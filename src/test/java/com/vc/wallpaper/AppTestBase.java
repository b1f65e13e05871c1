package com.vc.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.WallpaperStubServer;

/**
 * Runs the app in Robolectric against the stub server, started once for the whole run before the
 * app reads its base URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static WallpaperStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = WallpaperStubServer.start(0);
            System.setProperty("wallpaper.base_url", server.baseUrl());
        }
    }

    /**
     * The grid cells sway forever, so frames run only as the clock moves (waitFor moves it), not on
     * every idle of the main looper.
     */
    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, while requests and image
     * loads finish.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
