/*
 * Shows one wallpaper in full screen, lets the user like or unlike it, download it or set it as
 * the system wallpaper, and pans a wide image as the device tilts. onCreate reads the picture from
 * the launching intent, shows a small preview, then loads the full image; its load callback works
 * out how far the scaled image may pan. Like and download requests run through NetworkTask and
 * come back in bindData, which updates the screen, reports an analytics event and closes the
 * progress dialog. Accelerometer events start and stop a Handler loop that moves the image ten
 * pixels at a time.
 */
package com.vc.wallpaper.ui.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.CustomerImageRule;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.helper.DeviceHelper;
import com.vc.wallpaper.ui.helper.FileHelper;
import com.vc.wallpaper.ui.helper.ToastHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Accelerometer tilt, the shared click handler and bindData all feed the same scroll and request
 * state fields, and all of it runs on the main thread except the wallpaper-setting background
 * task.
 */
public class DetailActivity extends BaseActivity implements IBindData,
        View.OnClickListener, SensorEventListener {

    private TextView mUnlikeView;

    private TextView mDownloadView;

    private TextView mSetWallpaperView;

    private ViewFlipper mViewFlipper;

    private ImageView mImageView;

    private ImageView mMicroImageView;

    private TextView mLikeNumView;

    private TextView mViewNumView;

    private TextView mDownloadNumView;

    private Picture picture;

    private RelativeLayout mIconLayout;

    private boolean isLiked;

    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;

    private Animation mIn1Animation;

    private Animation mIn2Animation;

    private Animation mIn3Animation;

    private Animation mOut1Animation;

    private Animation mOut2Animation;

    private Animation mOut3Animation;

    private SensorManager mManager = null;

    private int mDrawableWidth = 0;

    private int mScreenWidth = 0;

    /**
     * Largest allowed pan offset either side of centre, in pixels; half the surplus of the scaled
     * image width over the screen width.
     */
    private int mMaxPos = 0;

    /**
     * Current pan offset from centre, kept in step with every scrollBy call so it stays within
     * -mMaxPos..mMaxPos.
     */
    private int mInitPos = 0;

    /**
     * Width of the image once scaled to screen height; it stays 0 until the full image loads, and
     * the scroll handler does nothing until then.
     */
    private int mResizeWidth;

    /**
     * True pans right (positive offsets), false pans left; onSensorChanged rewrites it on every
     * event, and each scroll step reads the latest value.
     */
    private boolean mPosDirection = true;

    /**
     * True while a scroll loop is running; it blocks a second loop from starting and stops the
     * re-posting in imageViewScroll.
     */
    private boolean mIsScrolling = false;

    private boolean mLoadSuccess = false;

    /**
     * True while the action buttons are hidden and the icon layout is shown.
     */
    private boolean mIsPreview = false;

    /**
     * Set only when setting the wallpaper succeeds; after that, later taps on the button do
     * nothing.
     */
    private boolean mIsSetWallPaper = false;

    /**
     * Blocks a second download request until bindData answers the first.
     */
    private boolean mIsDownload = false;

    private SoundPool mSoundPool;

    private int mLikeDown;

    private String mDownPath;

    private Bitmap mWallPaperBitmap;

    // Scrolls the wide wallpaper step by step in the tilt direction, within the horizontal bounds
    Handler sensorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tilt before the full image has loaded does nothing.
            if (mResizeWidth > 0) {
                if (mMaxPos >= 0) {
                    // While mMaxPos is not negative it is worked out again here. If the scaled
                    // image is narrower than the screen it comes out negative, and then neither
                    // bound test passes, so the image never pans.
                    mMaxPos = (mResizeWidth - mScreenWidth) / 2;
                }
                if (mPosDirection) {
                    // At the edge no step is taken, so imageViewScroll does not re-post and the
                    // loop ends even though mIsScrolling stays true. A new loop starts only after
                    // the tilt drops back within ±2 and then goes past it again.
                    if (mInitPos < mMaxPos) {
                        imageViewScroll(10);
                    }
                } else {
                    if (mInitPos > (0 - mMaxPos)) {
                        imageViewScroll(-10);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView because initView reads picture and isLiked, and
        // initImageOptions before it because the image calls use mOptions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initImageOptions();
        initData();
        initView();
        addListener();
    }

    private void initImageOptions() {
        // The loader is the library's process-wide instance; the options ask for memory and disk
        // caching and RGB_565 bitmaps, which take two bytes per pixel.
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
        }
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.doordefault)
                .showImageForEmptyUri(R.drawable.doordefault)
                .showImageOnFail(R.drawable.doordefault).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initView() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_filpper);
        mImageView = (ImageView) findViewById(R.id.detail_pic);
        mMicroImageView = (ImageView) findViewById(R.id.micro_pic);
        mSetWallpaperView = (TextView) findViewById(R.id.detail_setwallpaper);
        mUnlikeView = (TextView) findViewById(R.id.detail_unlike);
        mDownloadView = (TextView) findViewById(R.id.detail_download);

        mLikeNumView = (TextView) findViewById(R.id.detail_like_num);
        mViewNumView = (TextView) findViewById(R.id.detail_view_num);
        mDownloadNumView = (TextView) findViewById(R.id.detail_download_num);

        mIconLayout = (RelativeLayout) findViewById(R.id.icon_layout);
        // The liked state comes from the intent, so the heart shows before any network call.
        if (isLiked) {
            mUnlikeView.setBackgroundResource(R.drawable.liked);
        }
        String wallpaperType = getWallPaperType();
        // Full-size URL with the resolution type suffix; the preview URL below leaves the type
        // out.
        String url = CustomerImageRule.WALLID2URL("wallpaper_res",
                picture.getFid(), wallpaperType);
        String urlMicro = CustomerImageRule.WALLID2URL("wallpaper_res",
                picture.getFid());
        // The small preview shows at once, while the full image loads through the listener and
        // replaces it on success.
        mImageLoader.displayImage(urlMicro, mMicroImageView, mOptions);

        initImageLoadingListener(url);

        mLikeNumView.setText(picture.getFc() + " like");
        mLikeNumView.setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
        mViewNumView.setText(picture.getVc() + " view");
        mViewNumView.setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
        mDownloadNumView.setText(picture.getDc() + " download");
        mDownloadNumView.setTypeface(WallpaperApplication.typeface,
                Typeface.ITALIC);
        // The hint toast shows once per process: the flag lives on the application class and is
        // cleared here.
        if (WallpaperApplication.mIsPrompt) {
            WallpaperApplication.mIsPrompt = false;
            ToastHelper.showShortToast(R.string.prompt);
        }
    }

    private void initData() {
        // A missing "picture" extra would fail on the getFid call just below, so the launching
        // screen must always supply it.
        picture = (Picture) getIntent().getSerializableExtra("picture");
        // Path where a downloaded copy is expected; onClick checks it to decide whether a download
        // is still needed.
        mDownPath = FileHelper.SAVE_FILE_PATH_DIRECTORY + "/" + picture.getFid();
        isLiked = getIntent().getBooleanExtra("isLiked", false);
        // Up to three streams on the system audio stream; the like sound is loaded once here and
        // played on each like or unlike tap.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 50);
        mLikeDown = mSoundPool.load(this, R.raw.likedown, 1);
        mManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Each button gets its own out and in animation so each can carry a different start
        // offset: 0, 50 and 100 ms, which staggers the three buttons.
        mOut1Animation = AnimationUtils.loadAnimation(this, R.anim.view_out);
        mOut2Animation = AnimationUtils.loadAnimation(this, R.anim.view_out);
        mOut2Animation.setStartOffset(50);
        mOut3Animation = AnimationUtils.loadAnimation(this, R.anim.view_out);
        mOut3Animation.setStartOffset(100);
        mIn1Animation = AnimationUtils.loadAnimation(this, R.anim.view_in);
        mIn2Animation = AnimationUtils.loadAnimation(this, R.anim.view_in);
        mIn2Animation.setStartOffset(50);
        mIn3Animation = AnimationUtils.loadAnimation(this, R.anim.view_in);
        mIn3Animation.setStartOffset(100);
    }

    private void addListener() {
        mUnlikeView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
        mSetWallpaperView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
    }

    /**
     * Picks the first type flag that is set, in the order W5, W4, WD, WR, and returns an empty
     * string when none is set. The same value goes into the image URL, the fallback stream URL and
     * the download request.
     */
    private String getWallPaperType() {
        String wallpaperType = "";
        if (picture.isW5()) {
            wallpaperType = "W5";
        } else if (picture.isW4()) {
            wallpaperType = "W4";
        } else if (picture.isWd()) {
            wallpaperType = "WD";
        } else if (picture.isWr()) {
            wallpaperType = "WR";
        }
        return wallpaperType;
    }

    private long mSetWallPaperTime;

    /**
     * Sends the set-wallpaper analytics event; timestamp is whole seconds since the epoch and time
     * is the milliseconds elapsed since the tap.
     */
    private void reportSetWallpaper(boolean flag, long time) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", DeviceHelper.getDeviceInfo());
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");
        map.put("uid",
                AppContext.getClientContext().getUid() + "");
        map.put("success", flag + "");
        map.put("wallpaperid", picture.getFid());
        map.put("time", time + "");
        MobclickAgent.onEvent(this, "setwallpaper",
                map);
    }

    private long mLikeTime;

    /**
     * Like and unlike both report under one event name; opera tells them apart and msg carries the
     * server message on failure, otherwise an empty string.
     */
    private void reportLike(String opera, boolean flag, long time, String msg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", DeviceHelper.getDeviceInfo());
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");
        map.put("uid",
                AppContext.getClientContext().getUid() + "");
        map.put("success", flag + "");
        map.put("wallpaperid", picture.getFid());
        map.put("time", time + "");
        map.put("opera", opera);
        map.put("msg", msg);
        MobclickAgent.onEvent(this, "likewallpaper",
                map);
    }

    private long mDownloadTime;

    /**
     * Sends the download analytics event with the same fields as the other reports.
     */
    private void reportDownload(boolean flag, long time) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", DeviceHelper.getDeviceInfo());
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");
        map.put("uid",
                AppContext.getClientContext().getUid() + "");
        map.put("success", flag + "");
        map.put("wallpaperid", picture.getFid());
        map.put("time", time + "");
        MobclickAgent.onEvent(this, "downloadwallpaper",
                map);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_pic:
                // Tapping the image toggles preview: the first tap runs the staggered out
                // animations and shows the icon layout, and the next runs the in animations and
                // hides it again.
                if (!mIsPreview) {
                    mSetWallpaperView.startAnimation(mOut1Animation);
                    mUnlikeView.startAnimation(mOut2Animation);
                    mDownloadView.startAnimation(mOut3Animation);
                    mIsPreview = true;
                    mIconLayout.setVisibility(View.VISIBLE);
                    mIconLayout.setAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.icon_anim_in));
                } else {
                    mSetWallpaperView.startAnimation(mIn1Animation);
                    mUnlikeView.startAnimation(mIn2Animation);
                    mDownloadView.startAnimation(mIn3Animation);
                    mIsPreview = false;
                    mIconLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.detail_setwallpaper:
                // mSetWallPaperTime is stored on the main thread before the task starts, so
                // onPostExecute can measure the whole run.
                if (!mIsSetWallPaper) {
                    mSetWallPaperTime = System.currentTimeMillis();
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            showProgressDialog();
                            ToastHelper.showShortToast(R.string.loading_wallpaper);
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {

                                Bitmap bitmap = null;
                                // Bitmap source in order of preference: the full image the loader
                                // delivered, then the view's drawing cache, and last a fresh
                                // decode of the full-size URL stream.
                                if (mWallPaperBitmap != null) {
                                    bitmap = mWallPaperBitmap;
                                }
                                if (bitmap == null) {
                                    mImageView.setDrawingCacheEnabled(true);
                                    bitmap = mImageView.getDrawingCache();
                                }
                                if (bitmap == null) {
                                    bitmap = BitmapFactory.decodeStream(FileHelper
                                            .getImageStream(CustomerImageRule
                                                    .WALLID2URL("wallpaper_res",
                                                            picture.getFid(),
                                                            getWallPaperType())));
                                }
                                WallpaperManager wallpaperManager = WallpaperManager
                                        .getInstance(getApplicationContext());
                                // Any exception on the way leaves mIsSetWallPaper false; it is
                                // only printed here and becomes the failure toast and report in
                                // onPostExecute.
                                wallpaperManager.setBitmap(bitmap);
                                mIsSetWallPaper = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Example: tap at 1,000,000 ms and finish at 1,002,500 ms, so 2500 is
                            // reported along with the success flag.
                            long time = System.currentTimeMillis()
                                    - mSetWallPaperTime;
                            if (mIsSetWallPaper) {
                                ToastHelper.showShortToast(R.string.set_success);
                                reportSetWallpaper(true, time);
                            } else {
                                ToastHelper.showShortToast(R.string.set_failed);
                                reportSetWallpaper(false, time);
                            }
                            dismissProgressDialog();
                            super.onPostExecute(result);
                        }

                    };
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.detail_unlike: {
                // The tap time is kept so bindData can report how long the request took.
                mLikeTime = System.currentTimeMillis();
                HashMap<Object, Object> map = new HashMap<Object, Object>();
                map.put("uid", AppContext.getClientContext().getUid());
                map.put("rid", picture.getId());
                // The sound plays on the tap itself, before and whatever the server answers.
                mSoundPool.play(mLikeDown, 1, 1, 0, 0, 1);
                // request tag 8 removes the favourite, 7 adds it
                if (isLiked) {
                    // The progress dialog is closed in bindData once the response for this tag
                    // arrives.
                    showProgressDialog();
                    new NetworkTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.UNFAVOR_PICTURE, map);
                } else {
                    showProgressDialog();
                    new NetworkTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.FAVOR_PICTURE, map);
                }
            }
                break;
            case R.id.detail_download:
                // If a file already sits at the download path, the button is just made unclickable
                // and no request goes out.
                if (!FileHelper.isFileExist(mDownPath)) {
                    if (!mIsDownload) {
                        mDownloadTime = System.currentTimeMillis();
                        showProgressDialog();
                        mIsDownload = true;
                        HashMap<Object, Object> map = new HashMap<Object, Object>();
                        map.put("uid", AppContext.getClientContext().getUid());
                        map.put("rid", picture.getId());
                        map.put("fid", picture.getFid());
                        map.put("type", getWallPaperType());
                        // request tag 10 downloads the wallpaper
                        new NetworkTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.DOWNLOAD_PICTURE, map);
                    }
                } else {
                    mDownloadView.setClickable(false);
                }
                break;
        }
    }

    @Override
    public void bindData(int tag, Object obj) {
        // A null result leaves the screen as it is; otherwise the result is taken to be a
        // Response.
        if (obj != null) {
            Response response = (Response) obj;
            switch (tag) {
                case NetworkTask.DOWNLOAD_PICTURE:
                    // Measured from the time stored when the download button was tapped.
                    long time = System.currentTimeMillis() - mDownloadTime;
                    if (response.isSuccess()) {
                        reportDownload(true, time);
                        ToastHelper.showShortToast(R.string.download_path);
                    } else {
                        reportDownload(false, time);
                        ToastHelper.showShortToast(response.getMsg());
                    }
                    dismissProgressDialog();

                    // The media scanner broadcast goes out whichever way the response went, so
                    // gallery apps can pick up the saved file at its expected path.
                    Uri fileUri = Uri.fromFile(new File(FileHelper.SAVE_FILE_PATH_DIRECTORY
                            + "/" + picture.getFid()));
                    Intent scanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            fileUri);
                    sendBroadcast(scanIntent);
                    // Clearing the guard lets the user try again after a failure.
                    mIsDownload = false;
                    break;
                case NetworkTask.UNFAVOR_PICTURE:
                    time = System.currentTimeMillis() - mLikeTime;
                    // The heart and isLiked change only on success, so a failed request leaves the
                    // previous state on screen.
                    if (response.isSuccess()) {
                        mUnlikeView.setBackgroundResource(R.drawable.unlike);
                        isLiked = false;
                        setBroadcast();
                        ToastHelper.showShortToast(R.string.favor_cancel);
                        reportLike("unlike", true, time, "");
                    } else {
                        ToastHelper.showShortToast(response.getMsg());
                        reportLike("unlike", false, time, response.getMsg());
                    }
                    dismissProgressDialog();
                    break;
                case NetworkTask.FAVOR_PICTURE:
                    time = System.currentTimeMillis() - mLikeTime;
                    if (response.isSuccess()) {
                        mUnlikeView.setBackgroundResource(R.drawable.liked);
                        isLiked = true;
                        setBroadcast();
                        ToastHelper.showShortToast(R.string.favor_success);
                        reportLike("like", true, time, "");
                    } else {
                        ToastHelper.showShortToast(response.getMsg());
                        reportLike("like", false, time, response.getMsg());
                    }
                    dismissProgressDialog();
                    break;
            }
        }

    }

    /**
     * Broadcasts the picture and its new liked state under this class's name, so any receiver
     * registered for that action can refresh its own copy.
     */
    private void setBroadcast() {
        Intent i = new Intent();
        i.setAction("com.vc.wallpaper.ui.activity.DetailActivity");
        i.putExtra("picture", picture);
        i.putExtra("isLiked", isLiked);
        sendBroadcast(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the pool frees the loaded sound, and the field is nulled so the instance is
        // not used again.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        ToastHelper.cancelToast();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // values[0] is acceleration along the device's x axis; its sign alone sets the pan
        // direction, even for small tilts.
        if (values[0] < 0) {
            mPosDirection = false;
        } else {
            mPosDirection = true;
        }
        if (mLoadSuccess) {
            // A tilt past ±2 starts one loop; the loop then re-posts itself. Exactly 2 or -2 falls
            // into neither branch and changes nothing.
            if ((values[0] > 2 || values[0] < -2) && !mIsScrolling) {
                mIsScrolling = true;
                sensorHandler.sendEmptyMessage(1);
            }
            // Back within ±2 the loop stops and any pending step is dropped. Example: 1.5 stops
            // the loop, and 3.1 after that starts a new one.
            if (values[0] < 2 && values[0] > -2) {
                mIsScrolling = false;
                sensorHandler.removeMessages(1);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Moves the view by one step of plus or minus ten pixels, clamped so the offset never passes
     * ±mMaxPos, then re-posts itself every 10 ms while scrolling lasts. Example: with mMaxPos 360
     * and mInitPos 355, a step of +10 would reach 365, so the view scrolls only 5 and mInitPos
     * becomes 360.
     */
    private void imageViewScroll(int dis) {
        if (dis == 10) {
            if ((mInitPos + dis) >= mMaxPos) {
                mImageView.scrollBy((mMaxPos - mInitPos), 0);
                mInitPos = mMaxPos;
            } else {
                mImageView.scrollBy(dis, 0);
                mInitPos += dis;
            }
        } else if (dis == -10) {
            // Stepping left clamps at -mMaxPos the same way, scrolling just the remainder so
            // mInitPos keeps matching the scroll offset.
            if ((mInitPos + dis) <= (0 - mMaxPos)) {
                mImageView.scrollBy((0 - mInitPos - mMaxPos), 0);
                mInitPos = (0 - mMaxPos);
            } else {
                mImageView.scrollBy(dis, 0);
                mInitPos += dis;
            }
        }
        if (mIsScrolling) {
            // The delay sets the pan speed at about ten pixels per 10 ms, counting only this delay
            // and not handler latency.
            sensorHandler.sendEmptyMessageDelayed(1, 10);
        }
    }

    /**
     * Loads the full-size image into the main view and sets up panning when it arrives; the
     * progress dialog spans the whole load.
     */
    private void initImageLoadingListener(String url) {
        mImageLoader.displayImage(url, mImageView, mOptions,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgressDialog();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        ToastHelper.showShortToast(R.string.loading_failed);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        // If the activity is finishing, the views are left alone and only the
                        // dialog is closed.
                        if (!isFinishing()) {
                            mWallPaperBitmap = loadedImage;
                            mLoadSuccess = true;
                            mScreenWidth = (int) DeviceHelper.getWidthDpi();
                            // Scales the image to screen height and keeps its aspect ratio.
                            // Example: a 1080×960 image on a 720×1280 screen gives a scale of
                            // about 1.333 and a width of 1440, so mMaxPos = (1440 − 720) / 2 =
                            // 360.
                            float ysc = DeviceHelper.getHeightDpi()
                                    / loadedImage.getHeight();
                            mResizeWidth = (int) (ysc * loadedImage.getWidth());
                            Bitmap resizeBitmap = Bitmap.createScaledBitmap(
                                    loadedImage, mResizeWidth,
                                    (int) DeviceHelper.getHeightDpi(), true);
                            // Only an image wider than the screen gets the scaled bitmap and a pan
                            // range; a narrower one keeps the loaded image and is centre-cropped.
                            if (mResizeWidth > mScreenWidth) {
                                mImageView.setImageBitmap(resizeBitmap);
                                mDrawableWidth = loadedImage.getWidth();
                                mScreenWidth = (int) DeviceHelper.getWidthDpi();
                                mMaxPos = (mResizeWidth - mScreenWidth) / 2;
                            } else {
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // Flips from the preview view to the full image view.
                            mViewFlipper.showNext();
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    @Override
    protected void onStart() {
        // Tilt events are received only between onStart and onStop, at game rate, so no sensor
        // work happens while the screen is hidden.
        if (mManager != null) {
            mManager.registerListener(this,
                    mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregisters from all sensors this listener holds.
        if (mManager != null) {
            mManager.unregisterListener(this);
        }
        super.onStop();
    }

}
