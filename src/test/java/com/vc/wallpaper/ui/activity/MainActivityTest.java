/*
 * Checks MainActivity's tab switching, blurred background, version prompt and ad popup under
 * Robolectric. Each test builds a fresh activity and waits on its views. The tab helpers find the
 * visible child of the tab container and read its large title, which is how a test tells which
 * fragment is showing. The background checks rely on the static BaseActivity.mBgBitmap and the
 * file at BaseActivity.mBitmapPath, both of which outlive a single activity. For that reason the
 * test clears the static bitmap before each build, forcing a new one to be made.
 */
package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.model.Version;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.customview.TwoWayGridView;
import com.vc.wallpaper.ui.helper.FileHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    /** The fragment view showing in the tab container. */
    private static View shownTab(MainActivity activity) {
        // Scans every child and keeps the last visible one. It returns null while none is visible,
        // for example before the first fragment has attached.
        ViewGroup content = activity.findViewById(R.id.main_tab_content);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown = content.getChildAt(i);
            }
        }
        return shown;
    }

    private static String shownTitle(MainActivity activity) {
        View tab = shownTab(activity);
        // A null title means no tab shows yet, which keeps the waitFor conditions waiting.
        return tab == null ? null : ((TextView) tab.findViewById(R.id.large_title)).getText().toString();
    }

    @Test
    public void tabsSwitchFragmentsAndBackReturnsToCategory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownTitle(activity) != null);
        assertEquals(activity.getString(R.string.wallpaper_title), shownTitle(activity));

        activity.findViewById(R.id.main_tab_rb_recent).performClick();
        waitFor(() -> activity.getString(R.string.recent).equals(shownTitle(activity)));
        // The sound pool is read by reflection, and Robolectric's shadow records which resources
        // were played, so the test can check that switching tabs played changeview.
        SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.changeview));
        activity.findViewById(R.id.main_tab_rb_top).performClick();
        waitFor(() -> activity.getString(R.string.popular).equals(shownTitle(activity)));
        activity.findViewById(R.id.main_tab_rb_homepage).performClick();
        waitFor(() -> activity.getString(R.string.wallpaper_mine).equals(shownTitle(activity)));

        // back from another tab returns to the category tab; back there leaves
        activity.onBackPressed();
        waitFor(() -> activity.getString(R.string.wallpaper_title).equals(shownTitle(activity)));
        // The first back only switches tabs, so the activity must not be finishing yet.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundIsReblurredFromTheGridAfterScrollingAndSavedOnStop() throws Exception {
        // on first install an old saved background is cleared and default_bg is blurred instead
        FileHelper.writeBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), BaseActivity.mBitmapPath, 80);
        // Cleared so the activity builds a new blurred bitmap instead of reusing one left by an
        // earlier test.
        BaseActivity.mBgBitmap = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertFalse(FileHelper.isFileExist(BaseActivity.mBitmapPath));
        Bitmap first = BaseActivity.mBgBitmap;
        assertEquals("50x50", first.getWidth() + "x" + first.getHeight()); // the centre of default_bg
        // bg1 shows the very bitmap held in the static field.
        assertSame(first, ((BitmapDrawable) activity.findViewById(R.id.bg1).getBackground()).getBitmap());

        // once scrolling settles, the grid's 3rd visible tile is blurred into the other page of the flipper
        activity.findViewById(R.id.main_tab_rb_recent).performClick();
        waitFor(() -> shownTab(activity) != null && ((ViewGroup) shownTab(activity).findViewById(R.id.hor_gridview)).getChildCount() > 2);
        ((TwoWayGridView) shownTab(activity).findViewById(R.id.hor_gridview)).setSelection(10);
        ViewFlipper flipper = activity.findViewById(R.id.view_filpper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertNotSame(first, BaseActivity.mBgBitmap);
        // The new bitmap is both the static field and the background of bg2, the flipper's second
        // page.
        assertSame(BaseActivity.mBgBitmap, ((BitmapDrawable) activity.findViewById(R.id.bg2).getBackground()).getBitmap());

        // Pausing and stopping the activity writes the current background to mBitmapPath.
        controller.pause().stop();
        assertTrue(FileHelper.isFileExist(BaseActivity.mBitmapPath));

        // a later start, not the first install, shows the blurred 50x50 centre of the saved file
        BaseActivity.mBgBitmap = null;
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) later.findViewById(R.id.bg1).getBackground()).getBitmap();
        assertSame(BaseActivity.mBgBitmap, shown);
        assertEquals("50x50", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void newerServerVersionPromptsWithTheChangeLogAndOkInstallsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike sameVersionAsTheServerGivesNoPrompt, the installed version name here differs from
        // the server's, so the prompt appears on launch with no action from the test.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's text view shows each change log entry on its own line.
        assertEquals("Faster category loading\nNew popular tab\nFixed saving to the download folder",
                ((TextView) dialog.findViewById(R.id.showtext)).getText().toString());
        // The negative button only dismisses the prompt; nothing is installed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        Version version = new Version();
        version.setVersion("1.1.0");
        version.setChange_log("a|b");
        version.setApp_url(server.baseUrl() + "/release/app.apk");
        // upgradePrompt is called directly with a download URL on the test server, so pressing OK
        // has a real file to fetch.
        activity.upgradePrompt(version);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitForStartedActivity();
        // OK downloads the apk and starts an install intent with the package-archive type. Its
        // data points at the downloaded file, which must not be empty.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void sameVersionAsTheServerGivesNoPrompt() throws Exception {
        WallpaperApplication app = WallpaperApplication.getInstance();
        // Sets the installed version name to 1.1.0 before the activity starts its version check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for every request to finish ensures the null result does not just mean the check
        // is still running.
        waitForRequests();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adShowsItsPictureTapOpensTheLinkAndReportsItBackdropCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(WallpaperApplication.getInstance());
        // The ad arrives as a popup window some time after launch.
        waitFor(() -> app.getLatestPopupWindow() != null);
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup ad = (ViewGroup) popup.getContentView();

        // Child 1 is the ad picture: tapping it opens its link with ACTION_VIEW and reports an
        // adclick event.
        ad.getChildAt(1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/7?https://www.example.com/spring-sale"));
        // MobclickAgent reports events to the log under its tag, so the log is where the test
        // finds the report.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("event adclick")));

        // Child 0, the backdrop, closes the popup when tapped.
        ad.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
    }
}
