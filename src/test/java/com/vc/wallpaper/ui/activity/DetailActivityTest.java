/*
 * Opens DetailActivity on pictures fetched live from the stub server and checks the image and
 * counts, like and unlike, download, set wallpaper, and tilt panning. Each test fetches a picture
 * by category and offset through WallpaperRequestApi. It waits for the device account, starts the
 * activity with the picture as an extra, then performs clicks or feeds accelerometer events.
 * Meanwhile it steps the main looper so requests, toasts and broadcasts can land. The loaded
 * bitmap, the resized width and the sound pool are private fields, read by reflection.
 */
package com.vc.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vc.wallpaper.AppTestBase;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.business.WallpaperRequestApi;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.ui.helper.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivityTest extends AppTestBase {

    /**
     * The shadow of this application records every broadcast sent through it; lastBroadcast reads
     * them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The picture at offset st of a category, as the server sends it now. */
    private static Picture picture(int cid, int st) {
        Map<Object, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("st", st);
        // A page size of one at offset st makes item 0 that exact picture; calling this again
        // later shows the server's counts after an action.
        params.put("ps", 1);
        return WallpaperRequestApi.fetchPictures("/wallpaper/fetch_pictures", params).getResult().getItems().get(0);
    }

    private DetailActivity open(Picture picture, boolean waitForImage) {
        // Waiting for the account first means the client context already holds a uid when the
        // activity starts.
        waitForAccount();
        Intent intent = new Intent(app, DetailActivity.class).putExtra("picture", picture).putExtra("isLiked", false);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.view_filpper);
        // When waitForImage is false the condition holds at once, so waitFor runs just one frame;
        // otherwise it waits until the flipper shows the full image view.
        waitFor(() -> !waitForImage || flipper.getCurrentView().getId() == R.id.detail_pic);
        return activity;
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast is the newest; with none recorded, this throws.
        return sent.get(sent.size() - 1);
    }

    private void waitForToast(int resId) {
        // This waits until the newest toast's text equals the string, so a toast from an earlier
        // step with different text doesn't satisfy it.
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsCountsThumbnailThenFullImageOfItsTypeAndTapTogglesPreview() {
        // categories 1-4 are W5, W4, WD, WR: full sizes
        int[][] sizes = { { 1, 960, 540 }, { 2, 720, 540 }, { 3, 1080, 960 }, { 4, 480, 800 } };
        for (int[] size : sizes) {
            Picture p = picture(size[0], 0);
            DetailActivity activity = open(p, true);
            Bitmap loaded = ReflectionHelpers.getField(activity, "mWallPaperBitmap");
            // the type's picture has its shape (the loader may halve a large one: WD gives 540x480)
            assertEquals("category " + size[0], size[1] * loaded.getHeight(), size[2] * loaded.getWidth());
            assertEquals(p.getFc() + " like", text(activity, R.id.detail_like_num));
            assertEquals(p.getVc() + " view", text(activity, R.id.detail_view_num));
            assertEquals(p.getDc() + " download", text(activity, R.id.detail_download_num));
        }
        // An offset-1 picture of category 1 loads at its full 960x540, without halving.
        DetailActivity activity = open(picture(1, 1), true);
        Bitmap loaded = ReflectionHelpers.getField(activity, "mWallPaperBitmap");
        assertEquals("960x540", loaded.getWidth() + "x" + loaded.getHeight());
        ImageView thumb = activity.findViewById(R.id.micro_pic);
        // The thumbnail may land after the full image, so this waits until its drawable reports
        // exactly 102x131.
        waitFor(() -> thumb.getDrawable().getIntrinsicWidth() == 102 && thumb.getDrawable().getIntrinsicHeight() == 131);

        View icons = activity.findViewById(R.id.icon_layout);
        assertEquals(View.GONE, icons.getVisibility());
        // Each tap on the image flips the icon bar between gone and visible.
        activity.findViewById(R.id.detail_pic).performClick();
        assertEquals(View.VISIBLE, icons.getVisibility());
        activity.findViewById(R.id.detail_pic).performClick();
        assertEquals(View.GONE, icons.getVisibility());
    }

    @Test
    public void likeThenUnlikePlaysSoundSwapsIconToastsAndBroadcasts() {
        Picture p = picture(3, 5);
        // The image isn't awaited, so liking works before the full picture has loaded.
        DetailActivity activity = open(p, false);
        View like = activity.findViewById(R.id.detail_unlike);
        // Index i pairs each click with what it should produce: the first click likes
        // (favor_success, liked icon), the second unlikes (favor_cancel, unlike icon).
        int[] toasts = { R.string.favor_success, R.string.favor_cancel };
        int[] icons = { R.drawable.liked, R.drawable.unlike };
        for (int i = 0; i < 2; i++) {
            like.performClick();
            waitForToast(toasts[i]);
            assertEquals(icons[i], shadowOf(like.getBackground()).getCreatedFromResId());
            Intent sent = lastBroadcast();
            assertEquals("com.vc.wallpaper.ui.activity.DetailActivity", sent.getAction());
            assertEquals(p.getId(), ((Picture) sent.getSerializableExtra("picture")).getId());
            // The default is the opposite of the expected value, so a missing "isLiked" extra
            // fails: for i = 0 the default is false, for i = 1 it is true.
            assertEquals(i == 0, sent.getBooleanExtra("isLiked", i != 0));
        }
        SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
        // The shadow SoundPool records played resources, so this proves the like sound was played.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.likedown));
    }

    @Test
    public void downloadSavesFileReportsScansThenDisablesButton() {
        Picture p = picture(4, 3);
        File file = new File(FileHelper.SAVE_FILE_PATH_DIRECTORY + "/" + p.getFid());
        // The file is deleted first, since an existing file would leave the button disabled and no
        // download would start.
        file.delete();
        View download = open(p, false).findViewById(R.id.detail_download);
        download.performClick();
        waitForToast(R.string.download_path);
        assertTrue(file.exists());
        // Fetching the picture again shows the server's download count went up by one.
        assertEquals(p.getDc() + 1, picture(4, 3).getDc());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", lastBroadcast().getAction());
        // The scan broadcast carries the saved file's URI, so the media store can pick it up.
        assertEquals(Uri.fromFile(file), lastBroadcast().getData());

        // the saved file disables the button, and nothing is sent
        download.performClick();
        // The second click is given a second of looper time; an unchanged count afterwards shows
        // nothing was sent.
        idle(1000);
        assertFalse(download.isClickable());
        assertEquals(p.getDc() + 1, picture(4, 3).getDc());
        file.delete();
    }

    @Test
    public void setWallpaperGivesLoadedBitmapToWallpaperManager() {
        open(picture(2, 2), true).findViewById(R.id.detail_setwallpaper).performClick();
        waitForToast(R.string.set_success);
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The category 2 picture is 720x540, so the unhalved loaded bitmap is what
        // WallpaperManager received for the system screen.
        assertEquals("720x540", set.getWidth() + "x" + set.getHeight());
    }

    @Test
    public void tiltPansWideImageWithinBoundsAndLevelStops() {
        DetailActivity activity = open(picture(1, 2), true);
        View image = activity.findViewById(R.id.detail_pic);
        int resized = ReflectionHelpers.getField(activity, "mResizeWidth");
        // The pan limit is half of the overflow; for example, a resized width of 1600 on a
        // 1080-pixel screen gives (1600 - 1080) / 2 = 260.
        int max = (resized - activity.getResources().getDisplayMetrics().widthPixels) / 2;
        assertTrue(max > 0);

        tilt(activity, 5);
        assertTrue(image.getScrollX() > 0);
        idle(2000);
        // Two seconds is enough for the pan started by a reading of 5 to reach the right bound and
        // be clamped there.
        assertEquals(max, image.getScrollX());
        tilt(activity, 0);
        // The reading returns to 0 before going to -5, so the pan reverses from a stopped state.
        tilt(activity, -5);
        assertTrue(image.getScrollX() < max);
        idle(2000);
        // the left bound mirrors the right one, and the pan stops there though the tilt is held
        assertEquals(-max, image.getScrollX());
        // No message with what 1 is left on sensorHandler, so the pan loop has ended even though
        // the last reading is still -5.
        assertFalse(activity.sensorHandler.hasMessages(1));

        // a reading within ±2 stops the pan midway
        tilt(activity, 0);
        tilt(activity, 5);
        tilt(activity, 1);
        // The reading of 5 gets 100 ms to move the image off -max before the reading of 1 stops
        // it.
        int stopped = image.getScrollX();
        assertNotEquals(-max, stopped);
        idle(1000);
        assertEquals(stopped, image.getScrollX());
    }

    private static void tilt(DetailActivity activity, float x) {
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { x, 0, 9.8f }).build());
        // Each reading gets 100 ms of looper time so sensorHandler can act on it before the next
        // one.
        idle(100);
    }
}
