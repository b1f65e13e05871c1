/*
 * Finds the launcher activity through the package manager's launch intent and builds it through
 * its full lifecycle. It then steps the main looper through five seconds of real time so the start
 * requests and image loads can finish. Next it draws every window root into one bitmap the size of
 * the activity's decor view, and prints the visible text of each root as an indented tree. The
 * bitmap is written out as a PNG.
 */
package com.vc.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: launches the app from its manifest against the stub
 * server, lets the start requests come back, writes the screen to target/start-screen.png and prints
 * what it shows.
 */
public class StartApp extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the component that the launch intent resolves to, so this
        // builds the same activity a home-screen launch would; the cast is unchecked, hence the
        // suppression.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        long end = System.currentTimeMillis() + 5000;
        // The condition only turns true once five real seconds have passed. Each waitFor step
        // sleeps at least 20 ms, so there are at most about 250 steps, well under its 750-step
        // limit.
        waitFor(() -> System.currentTimeMillis() > end);

        View screenView = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        System.out.println("Screen of " + app.getClass().getSimpleName() + " / " + launcher.getSimpleName()
                + " against " + server.baseUrl() + " (target/start-screen.png):");
        // The activity's window, then the dialogs and popups over it, each centred
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            canvas.save();
            // Each root is centred on the screen bitmap; for example, a 600-pixel-wide dialog on a
            // 1080-pixel-wide bitmap is shifted right by (1080 - 600) / 2 = 240.
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
            System.out.println("[" + root.getClass().getSimpleName() + "]");
            print(root, "  ");
        }
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only the children of a view whose class name starts with "TwoWay" get two more
                // spaces, so grid cells show nested under their grid while other layout wrappers
                // add no depth.
                print(group.getChildAt(i), view.getClass().getSimpleName().startsWith("TwoWay") ? indent + "  " : indent);
            }
        }
    }
}
