/*
 * Covers the recent and popular tabs of MainActivity: their ordering, paging, the tap into a
 * picture's detail, recovery from a lost request, and the offline retry. openTab builds a new
 * activity for each call, clicks a tab and waits until the tab container holds two children. It
 * then returns the second child as the clicked tab's view. Recent must run newest timestamp first.
 * Popular must run from highest score down, where score() weighs getFc three times, getDc twice
 * and getVc once.
 */
package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.business.WallpaperRequestApi;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.ui.customview.TwoWayGridView;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RecentAndPopularFragmentTest extends AppTestBase {

    private MainActivity activity;

    /** Launches the app and opens a tab; returns the tab's view. */
    private View openTab(int tab) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        ViewGroup content = activity.findViewById(R.id.main_tab_content);
        // The first child is the tab shown at launch; the second appears once the clicked tab's
        // fragment is added.
        waitFor(() -> content.getChildCount() == 2);
        return content.getChildAt(1);
    }

    private static int score(Picture picture) {
        // For example, fc 2, dc 1 and vc 5 give 6 + 2 + 5 = 13. Down the popular list, this score
        // must never rise.
        return 3 * picture.getFc() + 2 * picture.getDc() + picture.getVc();
    }

    @Test
    public void recentIsNewestFirstPagedByFiftyAndATapOpensTheDetailWithItsLikeState() {
        Map<Object, Object> newest = new HashMap<>();
        // Picture 96 is favoured for this account; the test later expects it to be the first
        // recent cell and to open with isLiked true.
        newest.put("uid", waitForAccount());
        newest.put("rid", 96);
        WallpaperRequestApi.favorPicture("", newest);
        try {
            TwoWayGridView grid = openTab(R.id.main_tab_rb_recent).findViewById(R.id.hor_gridview);
            ListAdapter pictures = grid.getAdapter();
            waitFor(() -> pictures.getCount() == 50);
            // Each neighbouring pair must have non-increasing ts, so equal timestamps are allowed.
            for (int i = 1; i < 50; i++) {
                assertTrue(((Picture) pictures.getItem(i - 1)).getTs() >= ((Picture) pictures.getItem(i)).getTs());
            }
            grid.setSelection(49);
            // Reaching index 49 loads the rest, 96 pictures in all.
            waitFor(() -> pictures.getCount() == 96);

            // Scrolling back to 0 puts the newest cell on screen for the tap.
            grid.setSelection(0);
            tapCell(grid, 0);
            Intent detail = waitForStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(96, ((Picture) detail.getSerializableExtra("picture")).getId());
            assertTrue(detail.getBooleanExtra("isLiked", false));
        } finally {
            // Removed in finally so that picture 96 is never left favoured for later tests.
            WallpaperRequestApi.unfavorPicture("", newest);
        }
    }

    @Test
    public void aListRequestWithNoReplyEndsSoTheNextIsSent() {
        // Loop index i matches fragment index i + 1, so recent is at 1 and popular at 2.
        int[] tabs = { R.id.main_tab_rb_recent, R.id.main_tab_rb_top };
        for (int i = 0; i < tabs.length; i++) {
            ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first list request gets no reply
            TwoWayGridView grid = openTab(tabs[i]).findViewById(R.id.hor_gridview);
            ShadowPausedAsyncTask.overrideExecutor(null);
            List<Fragment> fragments = ReflectionHelpers.getField(activity, "mFragments");
            ((IBindData) fragments.get(i + 1)).bindData(11 + i, null);
            // Then asks for the list again; the new request must load a full page of 50.
            ReflectionHelpers.callInstanceMethod(fragments.get(i + 1), "getPictures");
            waitFor(() -> grid.getAdapter().getCount() == 50);
        }
    }

    @Test
    public void popularOfflineShowsTheEmptyViewThenRetriesBestScoreFirst() {
        // The current network info is kept so it can be restored; setting null makes the app see
        // no connection.
        NetworkInfo online = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        View tab = openTab(R.id.main_tab_rb_top);
        TwoWayGridView grid = tab.findViewById(R.id.hor_gridview);
        View empty = tab.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        // Offline, the tab shows the empty view instead of the grid and toasts
        // network_unavailable.
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

        shadowOf(network()).setActiveNetworkInfo(online);
        // With the network restored, tapping the empty view retries the load and brings the grid
        // back.
        empty.performClick();
        waitFor(() -> grid.getAdapter().getCount() == 50);
        assertEquals(View.VISIBLE, grid.getVisibility());
        for (int i = 1; i < 50; i++) {
            assertTrue(score((Picture) grid.getAdapter().getItem(i - 1)) >= score((Picture) grid.getAdapter().getItem(i)));
        }
    }
}
