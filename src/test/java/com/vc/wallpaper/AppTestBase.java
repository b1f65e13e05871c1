package com.vc.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.ui.app.WallpaperApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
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
     * Runs the main looper, a frame (16 ms) at a time, until the condition holds, while requests and
     * image loads finish; then one more frame for what that brings.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step > 750) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Waits until the app has registered the device account (every launch does at once). */
    public static int waitForAccount() {
        waitFor(() -> AppContext.getClientContext().getUid() > 0);
        return AppContext.getClientContext().getUid();
    }

    /** Waits until the requests running on AsyncTask's pool have answered. */
    public static void waitForRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(WallpaperApplication.getInstance()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The device's connectivity; shadowOf(network()).setActiveNetworkInfo(null) takes it offline. */
    public static ConnectivityManager network() {
        return (ConnectivityManager) WallpaperApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A finger's tap on the i-th visible cell of a grid, once its scrolling has stopped. */
    public static void tapCell(ViewGroup grid, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View cell = grid.getChildAt(i);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
