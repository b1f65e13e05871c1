package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    /** The title of the fragment showing in the tab container. */
    private static String shownTab(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.main_tab_content);
        String shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown = ((TextView) content.getChildAt(i).findViewById(R.id.large_title)).getText().toString();
            }
        }
        return shown;
    }

    @Test
    public void tabsSwitchFragmentsAndBackReturnsToCategory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownTab(activity) != null);
        assertEquals(activity.getString(R.string.wallpaper_title), shownTab(activity));

        activity.findViewById(R.id.main_tab_rb_recent).performClick();
        waitFor(() -> activity.getString(R.string.recent).equals(shownTab(activity)));
        SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.changeview));
        activity.findViewById(R.id.main_tab_rb_top).performClick();
        waitFor(() -> activity.getString(R.string.popular).equals(shownTab(activity)));
        activity.findViewById(R.id.main_tab_rb_homepage).performClick();
        waitFor(() -> activity.getString(R.string.wallpaper_mine).equals(shownTab(activity)));

        // back from another tab returns to the category tab; back there leaves
        activity.onBackPressed();
        waitFor(() -> activity.getString(R.string.wallpaper_title).equals(shownTab(activity)));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
