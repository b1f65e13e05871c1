/*
 * Opens PictureActivity for a category of 60 pictures and checks paging, the seen counter and the
 * tap into a picture's detail, plus recovery from a lost page request. The category arrives in the
 * intent as a Category extra. Its num of 60 is the denominator of the counter, which reads
 * pictures seen so far over the total.
 */
package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.model.Category;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.customview.TwoWayGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PictureActivityTest extends AppTestBase {

    private static PictureActivity openNature() {
        Category nature = new Category();
        nature.setId(1);
        nature.setN("Nature");
        // 60 pictures make one full page of 50 plus a second page of 10.
        nature.setNum(60);
        nature.setFid("p1");
        Intent intent = new Intent(WallpaperApplication.getInstance(), PictureActivity.class).putExtra("category", nature);
        return Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
    }

    @Test
    public void picturesComeFiftyAPageWithASeenCounterAndThePageButtonGoesBackToTheFirst() {
        PictureActivity activity = openNature();
        TwoWayGridView grid = activity.findViewById(R.id.hor_gridview);
        TextView seen = activity.findViewById(R.id.pic_cur_size);
        waitFor(() -> grid.getAdapter().getCount() == 50 && grid.getChildCount() > 0);
        assertEquals("Nature", ((TextView) activity.findViewById(R.id.large_title)).getText().toString());
        // On the first page, the counter is the number of visible cells over 60; for example, 8
        // cells give "8/60".
        String firstScreen = grid.getChildCount() + "/60";
        assertEquals(firstScreen, seen.getText().toString());

        // reaching the end of the page asks for the next one, which shows from its first picture on
        grid.setSelection(49);
        waitFor(() -> grid.getAdapter().getCount() == 60);
        // The second page shows from its first picture, so the counter becomes 50 plus the visible
        // cells.
        waitFor(() -> (50 + grid.getChildCount() + "/60").equals(seen.getText().toString()));

        // The page button returns to the first page and restores the first screen's counter.
        activity.findViewById(R.id.pic_cur_page).performClick();
        waitFor(() -> firstScreen.equals(seen.getText().toString()));

        // a tap reports the view and opens the picture's detail
        tapCell(grid, 0);
        Intent detail = waitForStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first cell is picture 1, and the intent also carries its like state under isLiked.
        assertEquals(1, ((Picture) detail.getSerializableExtra("picture")).getId());
        assertTrue(detail.hasExtra("isLiked"));
    }

    @Test
    public void aPageRequestWithNoReplyEndsSoTheNextIsSent() {
        // Dropping the task keeps the first page's request from ever running.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first page's request gets no reply
        PictureActivity activity = openNature();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Delivering 6 with no data ends the pending request and must also close the progress
        // dialog.
        activity.bindData(6, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the executor restored, this request runs and fills the first page.
        activity.getPictures();
        TwoWayGridView grid = activity.findViewById(R.id.hor_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 50);
    }
}
