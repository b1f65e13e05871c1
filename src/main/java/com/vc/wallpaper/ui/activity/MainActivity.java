/*
 * Runs the app's main screen: four tab fragments switched by a radio group through
 * FragmentTabAdapter, over a blurred background held in two alternating layouts of a ViewFlipper.
 * onCreate syncs feedback, clears the saved background on first install, builds the tabs and
 * views, then starts two background requests (update check and ad). Their results come back
 * through bindData, told apart by tag. The back key returns to the category tab before leaving,
 * and onStop saves the background bitmap to mBitmapPath.
 */
package com.vc.wallpaper.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.fb.FeedbackAgent;
import com.vc.jni.imageblur.FastBlur;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.constant.Constants;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.helper.StringHelper;
import com.vc.wallpaper.api.helper.UpgradeHelper;
import com.vc.wallpaper.api.model.Ad;
import com.vc.wallpaper.api.model.AdResult;
import com.vc.wallpaper.api.model.Version;
import com.vc.wallpaper.api.model.WallpaperModel;
import com.vc.wallpaper.ui.adapter.FragmentTabAdapter;
import com.vc.wallpaper.ui.customview.AdRelativeLayout;
import com.vc.wallpaper.ui.helper.DeviceHelper;
import com.vc.wallpaper.ui.helper.FileHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, IBindData
{
    // 获取区分滑动页面
    private int mCurPos = 1;

    // 播放引导页面的音乐
    private SoundPool mSoundPool;
    /**
     * Sound id returned by SoundPool.load in initView; onClick plays it on every tab click.
     */
    private int mChangeView;

    private ViewFlipper mViewFlipper;
    private LinearLayout mBackground1;
    private LinearLayout mBackground2;
    /**
     * Always one of mBackground1 or mBackground2, the layout now showing; changeBackground
     * switches it to the other one.
     */
    private LinearLayout mCurBackground;
    private FeedbackAgent mFeedbackAgent;
    private CategoryFragment categoryFragment;
    private HomepageFragment homepageFragment;
    private RecentFragment recentFragment;
    private PopularFragment hotFragment;

    /**
     * Filled in initTab in the order category, recent, popular, homepage, and handed to
     * FragmentTabAdapter in that order.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private RadioGroup mRadioGroups;
    private RadioButton mHomepageBtn, mCategoryBtn, mRecentBtn, mTopBtn;

    private UpgradeHelper mUpgradeHelper = new UpgradeHelper();

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);// 调用父类的实现方法
        setContentView(R.layout.activity_main);
        // 反馈
        initFeedBack();
        // initTab runs before initView, and both run after setContentView, because each looks up
        // views in activity_main.
        installWallPaper();
        initTab();
        initView();
        // Both requests run on the shared thread pool, so neither waits for the other; each reply
        // reaches bindData with its own tag.
        checkUpdate();
        getAd();
    }

    private void initFeedBack()
    {
        mFeedbackAgent = new FeedbackAgent(this);
        // Syncs feedback data when the screen is created, so startFeedBack can open the feedback
        // screen later.
        mFeedbackAgent.sync();
    }

    public void startFeedBack()
    {
        if (null != mFeedbackAgent) {
            mFeedbackAgent.startFeedbackActivity();
        }
    }

    // 安装之后需要设置底图
    public void installWallPaper()
    {
        SharedPreferences sp = getSharedPreferences("install", MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as the first run.
        boolean isFirstInstall = sp.getBoolean("isfirst", true);
        if (isFirstInstall) {
            // The flag is committed before the saved background file is deleted, so the file is
            // deleted on the first launch only.
            sp.edit().putBoolean("isfirst", false).commit();
            FileHelper.deleteFile(mBitmapPath);
        }
    }

    // 读取图片并进行模糊效果
    private void initView()
    {
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_filpper);
        mBackground1 = (LinearLayout) findViewById(R.id.bg1);
        mBackground2 = (LinearLayout) findViewById(R.id.bg2);

        // Only the first layout gets a bitmap here; the second gets mBgBitmap on the first
        // changeBackground call.
        setBgBitmap(mBackground1);

        mCurBackground = mBackground1;
        // 比较好听的点击的音乐
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 50);
        // The sound loads in the background; a click before loading finishes may play nothing.
        mChangeView = mSoundPool.load(this, R.raw.changeview, 1);

        mCategoryBtn = (RadioButton) findViewById(R.id.main_tab_rb_category);
        mCategoryBtn.setOnClickListener(this);
        mRecentBtn = (RadioButton) findViewById(R.id.main_tab_rb_recent);
        mRecentBtn.setOnClickListener(this);
        mTopBtn = (RadioButton) findViewById(R.id.main_tab_rb_top);
        mTopBtn.setOnClickListener(this);
        mHomepageBtn = (RadioButton) findViewById(R.id.main_tab_rb_homepage);
        mHomepageBtn.setOnClickListener(this);

    }

    // init tab
    public void initTab()
    {
        categoryFragment = new CategoryFragment();
        categoryFragment.setSwitch(true);

        recentFragment = new RecentFragment();
        recentFragment.setSwitch(true);

        hotFragment = new PopularFragment();
        hotFragment.setSwitch(true);

        homepageFragment = new HomepageFragment();
        homepageFragment.setSwitch(true);

        mFragments.add(categoryFragment);
        mFragments.add(recentFragment);
        mFragments.add(hotFragment);
        mFragments.add(homepageFragment);

        mRadioGroups = (RadioGroup) findViewById(R.id.main_tabs_rg);
        // The adapter is not kept in a field; the fragment list, content container id and radio
        // group are all passed to it here.
        new FragmentTabAdapter(this, mFragments, R.id.main_tab_content, mRadioGroups);
    }

    public void scrubBackground(int id)
    {
        // The blurred default is built only when no background bitmap exists yet. The crop begins
        // 25 px left of and above the center and runs to the right and bottom edges: for a
        // 1080x1920 image it starts at (515, 935) and is 565x985, so x + width = 1080 and y +
        // height = 1920.
        if (mBgBitmap == null) {
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_bg);
            int width = bm.getWidth();
            int height = bm.getHeight();
            mBgBitmap = Bitmap.createBitmap(bm, width / 2 - 25, height / 2 - 25, width / 2 + 25, height / 2 + 25);
            mBgBitmap = FastBlur.doBlurJniBitMap(mBgBitmap, 100, true);
            // The full decoded resource is recycled once the crop has been taken from it.
            bm.recycle();
        }
    }

    public void changeBackground()
    {
        try {
            // The bitmap goes on the layout that is not showing, then the flipper moves to it, so
            // the new image appears in a single flip.
            if (mCurBackground.equals(mBackground1)) {
                mBackground2.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
                mCurBackground = mBackground2;
            } else if (mCurBackground.equals(mBackground2)) {
                mBackground1.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
                mCurBackground = mBackground1;
            }
        } catch (Exception e) {
        }
        // Runs even when setting the drawable throws, because the exception is caught and ignored.
        mViewFlipper.showNext();
    }

    @Override
    public void onClick(View v)
    {
        // Full volume in both channels, priority 0, no loop, normal speed.
        mSoundPool.play(mChangeView, 1, 1, 0, 0, 1);
        switch (v.getId())
        {
            case R.id.main_tab_rb_category:
                // mCurPos records the chosen tab as 1 to 4; only onBackPressed reads it, to tell
                // whether the category tab is showing.
                mCurPos = 1;
                break;
            case R.id.main_tab_rb_recent:
                mCurPos = 2;
                break;
            case R.id.main_tab_rb_top:
                mCurPos = 3;
                break;
            case R.id.main_tab_rb_homepage:
                mCurPos = 4;
                break;
            default:
                break;
        }
    }

    // get ad
    private void getAd()
    {
        Map<Object, Object> params = new HashMap<Object, Object>();
        int uid = AppContext.getClientContext().getUid();
        // The server gets the user id so it can choose an ad for this user.
        params.put("uid", uid);
        new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.FETCH_AD, params);
    }

    // 安装升级包需要的参数
    public void checkUpdate()
    {
        Map<Object, Object> maps = new HashMap<Object, Object>();
        // Sends the build's channel id so the server can reply with the version meant for this
        // channel.
        maps.put("channelid", Constants.CHANNEL);
        new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.CHECK_UPDATE_TAG, maps);
    }

    @Override
    public void bindData(int tag, Object object)
    {
        // 处理升级
        if (tag == NetworkTask.CHECK_UPDATE_TAG && object != null) {
            try {
                Response response = (Response) object;
                if (response.isSuccess()) {
                    // The reply object itself is read as a WallpaperModel, and its payload is the
                    // offered Version.
                    WallpaperModel model = (WallpaperModel) object;
                    final Version ver = (Version) model.getObj();
                    upgradePrompt(ver);
                }
            } catch (Exception e) {
            }
        }
        if (tag == NetworkTask.FETCH_AD && object != null) {
            try {
                AdResult adResult = (AdResult) object;
                Ad ad = adResult.getResult();
                // The ad view is built only when the reply holds an ad; layout_main is passed as
                // the view the ad picture is loaded into.
                if (ad != null) {
                    AdRelativeLayout adLayout = new AdRelativeLayout(this);
                    View view = findViewById(R.id.layout_main);
                    adLayout.setAd(ad);
                    adLayout.loadAdPic(view);
                }
            } catch (Exception e) {
            }
        }
    }

    // 是否升级的提示框
    public void upgradePrompt(final Version ver)
    {
        String curVer = DeviceHelper.getVersion();
        // The dialog needs a non-empty current version and a non-empty offered version, and
        // StringHelper.compareVersion(current, offered) must return true.
        if (ver != null && !StringUtils.isEmpty(curVer) && !StringUtils.isEmpty(ver.getVersion())) {
            if (StringHelper.compareVersion(curVer, ver.getVersion())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                LinearLayout mUpgradeLayout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.showtextview, null);
                TextView mUpgradeText = (TextView) mUpgradeLayout.findViewById(R.id.showtext);
                mUpgradeText.setTextColor(Color.GRAY);
                mUpgradeText.setMovementMethod(ScrollingMovementMethod.getInstance());
                // The change log uses '|' as its line separator, so "fix a|fix b" shows as two
                // lines.
                String info = ver.getChange_log().replace('|', '\n');
                mUpgradeText.setText(info);
                mUpgradeText.setPadding(27, 0, 27, 0);
                builder.setView(mUpgradeLayout);
                // The dialog can't be dismissed with back or an outside tap; the user must choose
                // OK or cancel.
                builder.setCancelable(false);
                builder.setTitle(R.string.upgrade_prompt);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 下载
                        if (null != mUpgradeHelper) {
                            // OK downloads the package from the offered URL through UpgradeHelper,
                            // passing the version along.
                            mUpgradeHelper.getApk(ver.getApp_url(), ver.getVersion());
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mSoundPool != null) {
            // Frees the loaded sounds; setting the field to null keeps later code from using a
            // released pool.
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Written on every stop at quality 80, so the next launch can read the current background
        // from mBitmapPath.
        FileHelper.writeBackground(mBgBitmap, mBitmapPath, 80);
    }

    @Override
    public void onBackPressed()
    {
        // From any tab other than the category tab, back clicks the category button instead of
        // closing the screen.
        if (mCurPos != 1) {
            mCategoryBtn.performClick();
        } else {
            super.onBackPressed();
        }
    }
}
