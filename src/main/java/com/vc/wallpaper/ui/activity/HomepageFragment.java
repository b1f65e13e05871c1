/*
 * Shows the signed-in user's favourite pictures in a two-row, horizontally scrolling grid,
 * together with an account panel for binding or logging in with a username and password.
 * onCreateView builds everything only after setSwitch(true), then starts the first page request.
 * Every NetworkTask reports back through bindData, which branches on the request tag. Picture
 * pages are appended through initPictures, and scrolling to the end asks for the next page, with
 * mIsGetData keeping only one page request running at a time. A receiver registered on the
 * application context adds or removes pictures when the detail screen broadcasts a like change.
 */
package com.vc.wallpaper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vc.wallpaper.R;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.helper.StringHelper;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.api.model.Pictures;
import com.vc.wallpaper.api.model.Viewed;
import com.vc.wallpaper.ui.adapter.PictureAdapter;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.customview.TitleRelativeLayout;
import com.vc.wallpaper.ui.customview.ToggleButton;
import com.vc.wallpaper.ui.customview.TwoWayAbsListView;
import com.vc.wallpaper.ui.customview.TwoWayAdapterView;
import com.vc.wallpaper.ui.customview.TwoWayGridView;
import com.vc.wallpaper.ui.helper.DeviceHelper;
import com.vc.wallpaper.ui.helper.ToastHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Handles its own toggle, click and grid item events, and receives every network result in
 * bindData, so the request tag alone decides which branch runs.
 */
public class HomepageFragment extends Fragment implements ToggleButton.OnToggleListener, View.OnClickListener, TwoWayAdapterView.OnItemClickListener, IBindData {

    // 是否开启fragment
    private boolean              mSwitch           = false;

    private MainActivity         mActivity;

    // 控件对象声明
    private ToggleButton         mToggleButton;
    private TwoWayGridView       mGridView;
    private ImageView            mEmptyView;
    private TitleRelativeLayout  mPasswordLayout;
    private TitleRelativeLayout  mUsernameLayout;

    private TextView             mPasswordTextView;
    private TextView             mUsernameTextView;
    private TextView             mContactTextView;
    private TextView             mLogoutTextView;
    private FavorBroadcastReceiver mReceiver;

    // 私有成员变量
    private PictureAdapter       mPictureAdapter;
    /**
     * Set to 1 when the tv1 side of the toggle is chosen and to 2 for tv2.
     */
    private int                  mSelect           = 1;

    private View                 mRootView;
    /**
     * Read from the shared preference "isBind" in initView and set true after any successful
     * login, validation or bind; decides whether the logout button logs out or starts the binding
     * chain.
     */
    private boolean              isBind            = false;
    private static final int     SIZE              = 50;                      // 每次getPictures加载的图片数量
    private int                  mCellWidth        = 0;                       // 单元格宽度
    private int                  mCellHeight       = 0;                       // 单元格高度
    private int                  mSpace            = 0;                       // 横竖空格都是mSpace
    private int                  mScreenWidth      = 0;                       // 屏幕宽度
    /**
     * Number of pictures appended from fetched pages; sent as the "st" offset of the next request
     * and reset to 0 by refreshData.
     */
    private int                  mCurSize          = 0;                       // 已加载的图片数量

    private List<Picture>        mPictures;                                   // 保存所有的图片数据
    /**
     * True while a favourites request is running; only bindData clears it, in both the null and
     * non-null FETCH_FAVOR_PICTURES paths, so a lost callback would block further loads.
     */
    private boolean              mIsGetData        = false;
    /**
     * Estimated total count; while it is 0 the scroll listener never requests more, so paging
     * starts only after a first non-empty page.
     */
    private int                  mTotal            = 0;

    public void setSwitch(boolean tag) {
        mSwitch = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData creates the list the adapter wraps, initGridViewParams
        // computes the cell sizes initView applies, initView finds the views addListener attaches
        // to, and getPictures runs last once the grid exists.
        if (mSwitch == true) {
            mRootView = inflater.inflate(R.layout.fragment_homepage, container, false);
            // 初始化全部数据
            initData();
            // 根据屏幕尺寸计算画廊单元格尺寸
            initGridViewParams();
            initView();
            addListener();
            initReceiver();
            getPictures();
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Skipped when the view was never built with the switch on, since the receiver is
        // registered only then.
        if (mReceiver != null) {
            WallpaperApplication.getInstance().unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    /**
     * 初始化变量
     */
    private void initData() {
        mPictures = new ArrayList<Picture>();
        // The cast assumes this fragment is only hosted by MainActivity, whose progress dialog
        // methods are used throughout.
        mActivity = (MainActivity)getActivity();
    }

    /**
     * 获取每个item的尺寸 不同尺寸会有不同的规格
     */
    private void initGridViewParams() {
        // Vertical space left for the grid: the device height from DeviceHelper minus the title
        // bar and footer dimensions.
        int heighPx = (int)(DeviceHelper.getHeightDpi() - getResources().getDimensionPixelSize(R.dimen.title_height) - getResources().getDimensionPixelOffset(R.dimen.main_footer_height));
        mSpace = getResources().getDimensionPixelSize(R.dimen.doors_item_hor_space);
        mScreenWidth = (int)DeviceHelper.getWidthDpi();
        if (heighPx != 0) {
            int pading = getResources().getDimensionPixelSize(R.dimen.grid_margin_parent);
            heighPx -= pading * 2;
            // Two rows share the height with one gap between them; for example 1100 left after
            // padding and a space of 50 give a height of (1100 - 50) / 2 = 525 and a width of 525
            // * 408 / 525 = 408.
            mCellHeight = (heighPx - mSpace) / 2;
            mCellWidth = mCellHeight * 408 / 525;
        } else {
            // Fallback when no height is available: the height is derived from the screen width
            // minus three spaces, e.g. (1080 - 3 * 50) / 2 = 465, giving a width of 465 * 408 /
            // 525 = 361 by integer division.
            mCellHeight = (mScreenWidth - mSpace * 3) / 2;
            mCellWidth = mCellHeight * 408 / 525;
        }
    }

    private void initView() {
        ((TextView)mRootView.findViewById(R.id.large_title)).setTypeface(WallpaperApplication.mTitleTypeface, Typeface.BOLD);
        ((TextView)mRootView.findViewById(R.id.small_title)).setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
        mToggleButton = (ToggleButton)mRootView.findViewById(R.id.toggle_button);
        mEmptyView = (ImageView)mRootView.findViewById(R.id.empty_view);

        mUsernameLayout = (TitleRelativeLayout)mRootView.findViewById(R.id.homepage_username_layout);
        mUsernameLayout.setText(getString(R.string.username));
        mUsernameTextView = (TextView)mRootView.findViewById(R.id.homepage_username);

        mPasswordLayout = (TitleRelativeLayout)mRootView.findViewById(R.id.homepage_password_layout);
        mPasswordLayout.setText(getString(R.string.password));
        mPasswordTextView = (TextView)mRootView.findViewById(R.id.homepage_password);
        mPasswordTextView.setTransformationMethod(new PasswordTransformationMethod());

        mLogoutTextView = (TextView)mRootView.findViewById(R.id.homepage_logout);
        mContactTextView = (TextView)mRootView.findViewById(R.id.homepage_contact);
        // A bound account shows its saved name and the logout label; otherwise the button offers
        // syncing and starts the binding chain in onClick.
        isBind = AppContext.getClientContext().getBooleanToSharePref("isBind");
        if (isBind) {
            mLogoutTextView.setText(getString(R.string.logout_infinity_wallpaper));
            mUsernameTextView.setText(AppContext.getClientContext().getStrToSharePref("acc"));// 获取本地账号，密码则设为默认密码
            mPasswordTextView.setText(getString(R.string.default_password));
        } else {
            mLogoutTextView.setText(getString(R.string.sync_my_wallpaper));
        }
        initToggleButton();

        // 画廊
        mGridView = (TwoWayGridView)mRootView.findViewById(R.id.hori_gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Two fixed rows of mCellHeight with mSpace between cells match the sizes computed in
        // initGridViewParams.
        mGridView.setNumRows(2);
        mGridView.setRowHeight(mCellHeight);
        mGridView.setVerticalSpacing(mSpace);
        mGridView.setHorizontalSpacing(mSpace);

        mPictureAdapter = new PictureAdapter(getActivity(), mPictures);
        mPictureAdapter.setCellSize(mCellHeight, mCellWidth);
        mGridView.setAdapter(mPictureAdapter);
        mGridView.setOnItemClickListener(this);
        // Stays hidden until a fetch returns pictures; the empty view is shown in its place.
        mGridView.setVisibility(View.GONE);

        addScrollListener();
    }

    private void addScrollListener() {
        mGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll step, so the request is made when the last item is
                // visible, a total is known and fewer than that total are loaded; e.g. 44 + 6 ==
                // 50 loaded with mTotal 100 requests offset 50, and getPictures ignores the
                // repeats while that request is open.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && mTotal != 0 && mCurSize < mTotal) {
                    getPictures();
                }
            }
        });
    }

    private void initToggleButton() {
        // Applies the toggle's own sizing before its two labels and bold typefaces are set.
        mToggleButton.adjuestViewSize();
        mToggleButton.setLeftView(getString(R.string.wallpaper_mine));
        mToggleButton.setLeftTypeface(Typeface.DEFAULT, Typeface.BOLD);
        mToggleButton.setRightTypeface(Typeface.DEFAULT, Typeface.BOLD);
        mToggleButton.setRightView(getString(R.string.settings));

    }

    /**
     * 添加侦听事件
     **/
    private void addListener() {
        // The toggle, logout and contact views all report to this fragment's onToggle and onClick;
        // the empty view gets its own retry listener.
        mToggleButton.setOnToggleListener(this);
        mLogoutTextView.setOnClickListener(this);
        mContactTextView.setOnClickListener(this);
        addClickListener();
    }

    public void getPictures() {
        // Sets the busy flag before starting the task, so calls from scrolling, refresh or the
        // empty view are dropped until bindData answers with FETCH_FAVOR_PICTURES.
        if (!mIsGetData) {
            mIsGetData = true;
            HashMap<Object, Object> parameters = new HashMap<Object, Object>();
            // The page is described by "st" (offset, the count already loaded), "ps" (page size
            // SIZE) and "uid".
            parameters.put("st", mCurSize);
            parameters.put("ps", SIZE);
            parameters.put("uid", AppContext.getClientContext().getUid());
            new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.FETCH_FAVOR_PICTURES, parameters);
        }
    }

    @Override
    public void onToggle(int id) {
        String atoken = AppContext.getClientContext().getAtoken();
        int uid = AppContext.getClientContext().getUid();
        // The keyboard is hidden first; a user counts as signed in only with uid above 0 and a
        // non-empty access token, and otherwise both panels stay hidden for either side.
        hideSoftInputMethod();
        switch (id) {
        // tv1 shows the center panel and tv2 the profile_setting panel, never both.
        case R.id.tv1:
            mSelect = 1;
            if (uid <= 0 || StringUtils.isEmpty(atoken)) {
                mRootView.findViewById(R.id.center).setVisibility(View.GONE);
                mRootView.findViewById(R.id.profile_setting).setVisibility(View.GONE);
            } else {
                mRootView.findViewById(R.id.center).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.profile_setting).setVisibility(View.GONE);
            }
            break;
        case R.id.tv2:
            mSelect = 2;
            if (uid <= 0 || StringUtils.isEmpty(atoken)) {
                mRootView.findViewById(R.id.center).setVisibility(View.GONE);
                mRootView.findViewById(R.id.profile_setting).setVisibility(View.GONE);
            } else {
                mRootView.findViewById(R.id.center).setVisibility(View.GONE);
                mRootView.findViewById(R.id.profile_setting).setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.homepage_logout:
            HashMap<Object, Object> parameters = null;
            // A bound account is logged out and the process ends with System.exit(0); otherwise
            // the typed name starts the check-bind-login chain handled in bindData.
            if (isBind) {
                AppContext.getClientContext().logout();
                System.exit(0);
            } else {
                parameters = new HashMap<Object, Object>();
                String userName = mUsernameTextView.getText().toString();
                parameters.put("acc", userName);
                // "t" is 1 when StringHelper.isNO accepts the name and 0 otherwise.
                if (StringHelper.isNO(userName)) {
                    parameters.put("t", 1);
                } else {
                    parameters.put("t", 0);
                }
                // The dialog stays up across chained requests and is dismissed only when bindData
                // reaches a final outcome of the chain.
                mActivity.showProgressDialog();
                new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.CHECK_UNIQUE, parameters);
                hideSoftInputMethod();
            }
            break;
        case R.id.homepage_contact:
            try {
                // Opens a mail composer with a fixed recipient, subject and body; if starting it
                // throws, e.g. when no app handles the mailto address, a long toast shows the
                // contact string instead.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + "feedback@wallpaper.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_title));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showLongToast(WallpaperApplication.getInstance().getBaseContext(), getString(R.string.contact_email));
            }
            break;
        }
    }

    /**
     * 网络数据请求回来分发数据
     **/
    @Override
    public void bindData(int tag, Object data) {
        // Data is cast to Response for every tag; branches needing more (Pictures, Viewed) cast
        // data again to the subtype the task produced for that tag.
        if (data != null) {
            Response resp = (Response)data;
            switch (tag) {
            // A unique-name answer binds the typed account to the current uid; the codes "262" or
            // "272" switch to logging in with the same name and password; any other failure ends
            // the chain with the server message.
            case NetworkTask.CHECK_UNIQUE:
                if (resp.isSuccess()) {
                    HashMap<Object, Object> parameters = new HashMap<Object, Object>();
                    parameters.put("uid", AppContext.getClientContext().getUid());
                    parameters.put("acc", mUsernameTextView.getText());
                    parameters.put("pwd", mPasswordTextView.getText());
                    new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.BIND_ACCOUNT, parameters);
                } else if ("262".equals(resp.getCode()) || "272".equals(resp.getCode())) {
                    HashMap<Object, Object> parameters = new HashMap<Object, Object>();
                    parameters.put("acc", mUsernameTextView.getText());
                    parameters.put("pwd", mPasswordTextView.getText());
                    new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.LOGIN_TAG, parameters);
                } else {
                    mActivity.dismissProgressDialog();
                    Toast.makeText(mActivity.getBaseContext(), resp.getCodemsg(), Toast.LENGTH_SHORT).show();
                }
                break;
            // A successful login stores the bound flag and account name, relabels the button and
            // reloads the favourites from offset 0 for that account.
            case NetworkTask.LOGIN_TAG:
                if (resp.isSuccess()) {
                    isBind = true;
                    AppContext.getClientContext().saveToSharePref("isBind", true);
                    AppContext.getClientContext().saveToSharePref("acc", mUsernameTextView.getText().toString());
                    mLogoutTextView.setText(getString(R.string.logout_infinity_wallpaper));
                    mActivity.dismissProgressDialog();
                    Toast.makeText(mActivity.getBaseContext(), resp.getCodemsg(), Toast.LENGTH_SHORT).show();
                    refreshData();
                } else {
                    mActivity.dismissProgressDialog();
                    Toast.makeText(mActivity.getBaseContext(), resp.getCodemsg(), Toast.LENGTH_SHORT).show();
                }
                break;
            // Same success handling as login, but the dialog is dismissed after either result.
            case NetworkTask.VALIDATE_TAG:
                if (data != null) {
                    if (resp.isSuccess()) {
                        isBind = true;
                        AppContext.getClientContext().saveToSharePref("isBind", true);
                        AppContext.getClientContext().saveToSharePref("acc", mUsernameTextView.getText().toString());
                        mLogoutTextView.setText(getString(R.string.logout_infinity_wallpaper));
                        refreshData();
                    } else {
                        Toast.makeText(mActivity.getBaseContext(), resp.getCodemsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                mActivity.dismissProgressDialog();
                break;
            // Bind success behaves like login success; "262" or "272" falls back to login, here
            // also sending the uid.
            case NetworkTask.BIND_ACCOUNT:
                if (resp.isSuccess()) {
                    isBind = true;
                    AppContext.getClientContext().saveToSharePref("isBind", true);
                    AppContext.getClientContext().saveToSharePref("acc", mUsernameTextView.getText().toString());
                    mLogoutTextView.setText(getString(R.string.logout_infinity_wallpaper));
                    mActivity.dismissProgressDialog();
                    refreshData();

                } else if ("262".equals(resp.getCode()) || "272".equals(resp.getCode())) {
                    HashMap<Object, Object> parameters = new HashMap<Object, Object>();
                    parameters.put("uid", AppContext.getClientContext().getUid());
                    parameters.put("acc", mUsernameTextView.getText());
                    parameters.put("pwd", mPasswordTextView.getText());
                    new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.LOGIN_TAG, parameters);
                } else {
                    mActivity.dismissProgressDialog();
                    Toast.makeText(mActivity.getBaseContext(), resp.getCodemsg(), Toast.LENGTH_SHORT).show();
                }
                break;
            case NetworkTask.FETCH_FAVOR_PICTURES:
                // On success the new page is appended; the check below runs whatever the result,
                // so an empty list after a failed or empty response shows the empty view.
                if (resp.isSuccess()) {
                    Pictures pictures = (Pictures)data;
                    initPictures(pictures.getResult().getItems());
                    mGridView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
                if (mPictures != null && mPictures.size() > 0) {

                } else {
                    mGridView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mActivity.dismissProgressDialog();
                // Releasing the flag here lets the next scroll to the end or an empty-view tap
                // request another page.
                mIsGetData = false;
                break;
            // mPicture was set by onItemClick before this request; the detail screen opens even
            // when the view call fails, just without the "isLiked" extra and after a toast.
            case NetworkTask.VIEW_PICTURE:
                // for detail
                Intent detail = new Intent();
                detail.setClass(getActivity().getBaseContext(), DetailActivity.class);
                detail.putExtra("picture", mPicture);
                if (resp.isSuccess()) {
                    detail.putExtra("isLiked", ((Viewed)data).isResult());
                } else {
                    Toast.makeText(mActivity.getBaseContext(), resp.getCodemsg(), Toast.LENGTH_SHORT).show();
                }
                startActivity(detail);
                break;
            }
        } else if (tag == NetworkTask.FETCH_FAVOR_PICTURES) {
            // A failed favourites request (null) ends too, so a later load is not blocked.
            mActivity.dismissProgressDialog();
            // Only the favourites tag is handled for null data; null results for other tags change
            // nothing.
            mIsGetData = false;
        }
    }

    /**
     * 清空已加载的图片并重新加载
     **/
    private void refreshData() {
        // Clearing the list and offset makes the next page start at 0 and take the first-page
        // scroll branch in initPictures; if a page request is still running, getPictures returns
        // without requesting.
        mPictures.clear();
        mCurSize = 0;
        getPictures();
    }

    private void addClickListener() {
        // Retry on tapping the empty view, only when NetworkTask reports a network; the shown
        // dialog is dismissed by bindData.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkTask.isNetworkAvailable()) {
                    mActivity.showProgressDialog();
                    getPictures();
                }
            }
        });
    }

    /**
     * 网络请求回来的图片列表
     * 
     * @param pictures 新加载的图片
     */
    private void initPictures(List<Picture> pictures) {

        // A null or empty page changes nothing: offset, total and grid size stay as they were.
        if (pictures == null || pictures.size() <= 0) {

        } else {
            mPictures.addAll(pictures);
            // The grid is resized for the new count before the adapter is told, so the layout
            // matches the number of items.
            adjuestGridview();
            mPictureAdapter.notifyDataSetChanged();
            if (mCurSize == 0) {
                // First page: scrolls so the second column's centre meets the screen centre; e.g.
                // cell width 408, space 50 and screen 1080 give 204 + 408 + 50 - 540 = 122, with
                // 1000 as the duration argument.
                int scrollPos = mCellWidth / 2 + mCellWidth + mSpace - mScreenWidth / 2;
                mGridView.smoothScrollBy(scrollPos, 1000);
            } else {
                // Later pages: mCurSize still holds the old count here, so the selection lands on
                // the first item of the new page.
                mGridView.setSelection(mCurSize);
            }
            mCurSize = mPictures.size();
            // A full page means more may follow, so the next scroll to the end asks for them.
            mTotal = pictures.size() < SIZE ? mCurSize : mCurSize + SIZE;
            mToggleButton.wallPaperPerformClick();
        }
    }

    /**
     * Shrinks the grid to its content for small counts: one picture gets one cell plus 10 each
     * way, two fill one full-height column of two rows, three or four take two columns, and five
     * or more fill the parent; it assumes the grid's layout params are RelativeLayout params.
     */
    private void adjuestGridview() {
        if (mPictures.size() == 1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
            lp.width = mCellWidth + 10;
            lp.height = mCellHeight + 10;
            mGridView.setLayoutParams(lp);
        } else if (mPictures.size() == 2) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
            lp.width = mCellWidth + 10;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mGridView.setLayoutParams(lp);
        } else if (mPictures.size() == 3 || mPictures.size() == 4) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
            lp.width = mCellWidth * 2 + 20;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mGridView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mGridView.setLayoutParams(lp);
        }

    }

    private void initReceiver() {
        // Registered on the application context, not the fragment's activity, so onDestroyView
        // must unregister it through the same context.
        mReceiver = new FavorBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vc.wallpaper.ui.activity.DetailActivity");
        WallpaperApplication.getInstance().registerReceiver(mReceiver, filter);
    }

    /**
     * Keeps the list in step with like changes broadcast from the detail screen: an unlike removes
     * the first picture with the same id, a like inserts the broadcast picture at the front
     * without checking whether its id is already present.
     */
    class FavorBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Picture broadcastPicture = (Picture)intent.getSerializableExtra("picture");
            boolean isLiked = intent.getBooleanExtra("isLiked", false);
            if (!isLiked) {// 删除
                for (int i = 0; i < mPictures.size(); i++) {
                    if (mPictures.get(i).getId() == broadcastPicture.getId()) {
                        mPictures.remove(i);
                        break;
                    }
                }
            } else {

                mPictures.add(0, broadcastPicture);
            }
            // Resizing, notifying and switching between grid and empty view follow each change, so
            // removing the last picture shows the empty view.
            adjuestGridview();
            mPictureAdapter.notifyDataSetChanged();
            if (mPictures != null && mPictures.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The picture last tapped in the grid; the VIEW_PICTURE branch of bindData passes it to the
     * detail screen.
     */
    private Picture mPicture;

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
        // The item comes from the adapter, which wraps mPictures, so positions match the list
        // order including pictures inserted at the front by the receiver.
        mPicture = (Picture)parent.getAdapter().getItem(position);
        HashMap<Object, Object> parameters = new HashMap<Object, Object>();
        parameters.put("rid", mPicture.getId());
        parameters.put("uid", AppContext.getClientContext().getUid());
        // Sends the picture id as "rid" with the uid; the answer in bindData carries whether the
        // picture is liked.
        new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.VIEW_PICTURE, parameters);
    }

    private void hideSoftInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception is swallowed, e.g. when getCurrentFocus returns null because no view
            // has focus, so hiding the keyboard never interrupts the toggle or click handling.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
}
