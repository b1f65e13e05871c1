/*
 * Drives MainActivity's category tab against the stub server, which answers with five categories.
 * It covers the tiles and the tap that opens a category, and the one-hour file cache in
 * CacheHelper: a fresh cache is read instead of the server, and an expired one is still used
 * offline. It also covers the empty view that a failed load shows, which retries on tap. The cache
 * file is deleted before each test so the first launch always asks the server, and several
 * launches in one test each build a new activity.
 */
package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.model.Categories;
import com.vc.wallpaper.api.model.Category;
import com.vc.wallpaper.ui.customview.TwoWayGridView;
import com.vc.wallpaper.ui.helper.CacheHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CategoryFragmentTest extends AppTestBase {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The number of category tiles a new launch shows once its request has answered. */
    private static int tilesOnLaunch() {
        // The count is read only after waitForRequests sees the AsyncTask pool idle, so it
        // reflects the answer from the server or the cache, not an empty adapter.
        TwoWayGridView grid = start().findViewById(R.id.hor_gridview);
        waitForRequests();
        return grid.getAdapter().getCount();
    }

    @Before
    public void clearCache() {
        // Without this delete, a cache file written by an earlier test would serve the tiles and
        // hide whether the server was asked.
        new File(CacheHelper.CACHE_PATH, "categories").delete();
    }

    private static Categories cached() {
        return (Categories) CacheHelper.readCacheFile("categories");
    }

    @Test
    public void categoriesShowAsTilesAndATapOpensTheirPictures() {
        MainActivity activity = start();
        TwoWayGridView grid = activity.findViewById(R.id.hor_gridview);
        // This waits until the first cell exists and its image view's tag is Boolean.TRUE, so the
        // cells are laid out before their texts are read.
        waitFor(() -> grid.getChildCount() > 0 && Boolean.TRUE.equals(grid.getChildAt(0).findViewById(R.id.door_image).getTag()));
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Nature", ((TextView) grid.getChildAt(0).findViewById(R.id.door_title)).getText().toString());
        assertEquals("60 pictures", ((TextView) grid.getChildAt(0).findViewById(R.id.door_time)).getText().toString());

        // tapCell idles a second first so the grid's scrolling has stopped, then taps the centre
        // of the second visible cell.
        tapCell(grid, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped Category travels to PictureActivity as the serializable "category" extra.
        assertEquals("City", ((Category) intent.getSerializableExtra("category")).getN());
    }

    @Test
    public void categoriesAreKeptAnHourInTheCacheAndServedFromItOffline() throws Exception {
        assertEquals(5, tilesOnLaunch());
        // The first launch writes the cache only after its answer arrives, so this waits for the
        // file to appear.
        waitFor(() -> cached() != null);

        // a fresh cache is shown instead of asking the server
        Categories kept = cached();
        // Only the first two items are kept, so a later launch showing two tiles can only have
        // read the cache, since the server sends five.
        kept.getResult().setItems(new ArrayList<Category>(kept.getResult().getItems().subList(0, 2)));
        CacheHelper.writeCacheFile("categories", kept);
        // This waits until reading the file back yields the two-item list before the next launch.
        waitFor(() -> {
            Categories now = cached();
            return now != null && now.getResult().getItems().size() == 2;
        });
        MainActivity activity = start();
        waitForRequests();
        assertEquals(2, ((TwoWayGridView) activity.findViewById(R.id.hor_gridview)).getAdapter().getCount());
        // with two tiles there is no 3rd to blur when a scroll settles: the background stays
        Bitmap background = BaseActivity.mBgBitmap;
        ((CategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content)).changeBack();
        // assertSame checks that the background is the very same bitmap object, not just equal
        // pixels.
        assertSame(background, BaseActivity.mBgBitmap);

        // an hour later it is still shown offline, but online the server is asked again
        new File(CacheHelper.CACHE_PATH, "categories").setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
        // The current network info is kept so the connection can be restored after the offline
        // launch; the file has been backdated two hours, past the one-hour limit.
        NetworkInfo online = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        assertEquals(2, tilesOnLaunch());
        shadowOf(network()).setActiveNetworkInfo(online);
        // Back online, the expired file is passed over and the server's five categories are shown.
        assertEquals(5, tilesOnLaunch());

        // an object of another kind in the shared cache folder is not read: the server is asked
        waitFor(() -> cached().getResult().getItems().size() == 5);
        // The file now holds a valid serialized Date with a fresh modification time, so only the
        // object's type decides; five tiles show that the server was asked instead.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(CacheHelper.CACHE_PATH, "categories")))) {
            out.writeObject(new Date(0));
        }
        assertEquals(5, tilesOnLaunch());
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndTappingItRetries() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the launch's own requests get no answer
        MainActivity activity = start();
        // Resetting to null restores normal execution, so the retry below really runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        CategoryFragment fragment = (CategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        TwoWayGridView grid = activity.findViewById(R.id.hor_gridview);
        View empty = activity.findViewById(R.id.empty_view);

        // An empty Categories passed to bindData makes the fragment show its empty view and hide
        // the grid.
        fragment.bindData(5, new Categories());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        // Clicking the empty view requests again; once the five categories arrive, the grid
        // returns and the empty view goes.
        empty.performClick();
        waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
