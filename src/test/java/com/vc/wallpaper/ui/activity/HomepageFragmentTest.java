/*
 * Drives the "mine" tab of MainActivity under Robolectric. Each test builds the activity, clicks
 * the homepage tab and waits until either the favourites grid or its empty view shows. Favourites
 * are set on the server through WallpaperRequestApi under the current account's uid. Every test
 * that adds one removes it again in a finally block, so later tests start from the same server
 * state. Like changes reach the fragment as broadcasts that take effect only after the main looper
 * idles. The activity field is replaced on every open, so the view helpers always read the latest
 * activity.
 */
package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.business.WallpaperRequestApi;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.ui.customview.TitleRelativeLayout;
import com.vc.wallpaper.ui.customview.TwoWayGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomepageFragmentTest extends AppTestBase {

    /**
     * Picture id favoured around most tests. The first test expects it to be the newest favourite,
     * so it is added just before the fragment loads.
     */
    private static final int PICTURE = 93;
    /**
     * Set by openMine and by the tests that build MainActivity themselves. grid(), empty(),
     * shown(), sync() and logoutText() all read from it, so they only work after one of those has
     * run.
     */
    private MainActivity activity;

    @Before
    public void registered() {
        // Every test needs the device account: favour() sends its uid, and the fragment loads
        // favourites for that account.
        waitForAccount();
    }

    /** Launches the app, opens the "mine" tab and lets its favourites load. */
    private void openMine() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_rb_homepage).performClick();
        // Either pane may end up visible: the grid when favourites exist, the empty view when
        // there are none. The null check on grid() covers the time before the fragment's view is
        // inflated.
        waitFor(() -> grid() != null && (grid().getVisibility() == View.VISIBLE || empty().getVisibility() == View.VISIBLE));
    }

    private TwoWayGridView grid() {
        return activity.findViewById(R.id.hori_gridview);
    }

    private View empty() {
        // Looked up inside R.id.center, the same pane that the tv1/tv2 toggle shows and hides.
        return activity.findViewById(R.id.center).findViewById(R.id.empty_view);
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Favours the picture when on is true and unfavours it otherwise, for the current uid. It
     * asserts that the server call succeeded, so a failed setup stops the test before any UI is
     * checked.
     */
    private static void favour(int picture, boolean on) {
        Map<Object, Object> map = new HashMap<>();
        map.put("uid", AppContext.getClientContext().getUid());
        map.put("rid", picture);
        assertTrue((on ? WallpaperRequestApi.favorPicture("/wallpaper/favor", map)
                : WallpaperRequestApi.unfavorPicture("/wallpaper/unfavor", map)).isSuccess());
    }

    /** Sends what DetailActivity sends after a like or unlike; it is handled once a frame has run. */
    private static void broadcast(Picture picture, boolean liked) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.vc.wallpaper.ui.activity.DetailActivity")
                .putExtra("picture", picture).putExtra("isLiked", liked));
        // Idling 100 ms of simulated main-looper time lets that frame pass, so callers can assert
        // on the adapter as soon as this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Fills the name and password fields, then presses the logout button. Until the account is
     * bound, that button acts as the sync action; logoutText() tells the two states apart.
     */
    private void sync(String name, String password) {
        ((TextView) activity.findViewById(R.id.homepage_username)).setText(name);
        ((TextView) activity.findViewById(R.id.homepage_password)).setText(password);
        activity.findViewById(R.id.homepage_logout).performClick();
    }

    private String logoutText() {
        return ((TextView) activity.findViewById(R.id.homepage_logout)).getText().toString();
    }

    @Test
    public void favouritesComeFromServerFollowBroadcastsAndToggleSwitchesPanes() {
        favour(PICTURE, true);
        try {
            openMine();
            ListAdapter cells = grid().getAdapter();
            Picture picture = (Picture) cells.getItem(0); // newest favourite first
            // The test keeps this Picture so it can like the same object again after every cell
            // has been removed.
            assertEquals(PICTURE, picture.getId());

            // unlikes remove cells; with none left the empty view shows; a like adds the cell back
            for (int left = cells.getCount(); left > 0; left--) {
                broadcast((Picture) cells.getItem(0), false);
                assertEquals(left - 1, cells.getCount());
            }
            assertEquals(View.VISIBLE, empty().getVisibility());
            assertEquals(View.GONE, grid().getVisibility());
            broadcast(picture, true);
            // After all the unlikes and one like, exactly one cell remains and the two panes swap
            // back.
            assertEquals(1, cells.getCount());
            assertEquals(View.VISIBLE, grid().getVisibility());
            assertEquals(View.GONE, empty().getVisibility());
        } finally {
            // Runs even when an assertion fails, so this favourite never outlives the test on the
            // server.
            favour(PICTURE, false);
        }

        // tv2 and tv1 switch between the centre favourites pane and the profile settings pane; the
        // asserts check that exactly one of them shows.
        activity.findViewById(R.id.tv2).performClick();
        assertEquals(View.GONE, shown(R.id.center));
        assertEquals(View.VISIBLE, shown(R.id.profile_setting));
        // a titled outline drawn before its title is set draws without one
        TitleRelativeLayout untitled = new TitleRelativeLayout(activity);
        untitled.layout(0, 0, 200, 60);
        // Only checks that drawing completes without throwing; nothing about the pixels is
        // asserted.
        untitled.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.tv1).performClick();
        assertEquals(View.VISIBLE, shown(R.id.center));
        assertEquals(View.GONE, shown(R.id.profile_setting));

        // without a session neither pane shows
        AppContext.setClientContext(AppContext.getClientContext().getUid(), "", "", "");
        activity.findViewById(R.id.tv2).performClick();
        assertEquals(View.GONE, shown(R.id.center));
        assertEquals(View.GONE, shown(R.id.profile_setting));
    }

    @Test
    public void favouritesPastAFullPageLoadOnReachingTheEnd() {
        for (int id = 1; id <= 51; id++) {
            favour(id, true);
        }
        try {
            openMine();
            // The first load stops at 50 of the 51 favourites.
            waitFor(() -> grid().getAdapter().getCount() == 50);
            // Selecting the last loaded cell, index 49, is what makes the fragment request more,
            // and that request brings the 51st favourite.
            grid().setSelection(49);
            waitFor(() -> grid().getAdapter().getCount() == 51);
        } finally {
            // Ids 1 to 51 are unfavoured exactly as they were added, even if the test failed.
            for (int id = 1; id <= 51; id++) {
                favour(id, false);
            }
        }
    }

    @Test
    public void aFavouritesRequestWithNoReplyEndsSoTheNextIsSent() {
        favour(PICTURE, true);
        try {
            // An executor that drops every task means the fragment's first AsyncTask never runs,
            // so its request stays outstanding.
            ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first request gets no reply
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.main_tab_rb_homepage).performClick();
            waitFor(() -> grid() != null);
            // Restores the normal executor before the retry so that the next request can actually
            // run.
            ShadowPausedAsyncTask.overrideExecutor(null);
            // Index 3 of mFragments is cast to HomepageFragment. It is read by reflection so the
            // test can call the fragment's callbacks directly.
            HomepageFragment mine = (HomepageFragment) ((List<?>) ReflectionHelpers.getField(activity, "mFragments")).get(3);
            // Delivers 13 with no data, as the lost request would. The test expects this to end
            // the outstanding request, so the following getPictures sends a new one.
            mine.bindData(13, null);
            mine.getPictures();
            waitFor(() -> grid().getAdapter().getCount() == 1);
        } finally {
            favour(PICTURE, false);
        }
    }

    @Test
    public void syncBindsNewNameLogsInTakenNameAndLogoutExits() {
        // nanoTime makes the name new on every run, so the first sync takes the new-name path.
        String name = "sync" + System.nanoTime();
        openMine();
        activity.findViewById(R.id.tv2).performClick();
        // Before binding, the logout button shows the sync text.
        assertEquals(activity.getString(R.string.sync_my_wallpaper), logoutText());
        favour(PICTURE, true); // only a reload shows it
        try {
            // a new name: check unique, then bind; logout shows and the favourites reload
            sync(name, "secret");
            // The button text switching to the logout string marks the bind as complete.
            waitFor(() -> activity.getString(R.string.logout_infinity_wallpaper).equals(logoutText()));
            waitFor(() -> grid().getAdapter().getCount() > 0
                    && ((Picture) grid().getAdapter().getItem(0)).getId() == PICTURE);
            assertEquals(View.VISIBLE, shown(R.id.center));
        } finally {
            favour(PICTURE, false);
        }

        // a fresh start with the bound name: check answers 262, the app logs in instead
        AppContext.getClientContext().saveToSharePref("isBind", false);
        openMine();
        activity.findViewById(R.id.tv2).performClick();
        // A wrong password is rejected with a toast, and the button keeps its sync text.
        sync(name, "wrong");
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.sync_my_wallpaper), logoutText());
        sync(name, "secret");
        waitFor(() -> "logged in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.logout_infinity_wallpaper), logoutText());

        // logout when bound clears the session and exits
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.homepage_logout).performClick();
            // Reached only if the click returned without calling exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests run without the exit trap.
            System.setSecurityManager(null);
        }
        // Logout has already reset the uid to 0 and cleared isBind before exiting.
        assertEquals(0, AppContext.getClientContext().getUid());
        assertFalse(AppContext.getClientContext().getBooleanToSharePref("isBind"));
    }

    @Test
    public void contactStartsMailOrToastsWhenNoAppTakesIt() {
        openMine();
        activity.findViewById(R.id.tv2).performClick();
        activity.findViewById(R.id.homepage_contact).performClick();
        // The first click starts a mailto SENDTO intent carrying the feedback subject and body
        // strings.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities(true), an intent that no activity resolves makes startActivity
        // fail. The second click therefore takes the fallback path and toasts the contact address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.homepage_contact).performClick();
        assertEquals(activity.getString(R.string.contact_email), ShadowToast.getTextOfLatestToast());
    }
}
