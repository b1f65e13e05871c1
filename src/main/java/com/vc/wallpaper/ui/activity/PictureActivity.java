/*
 * Shows one category's pictures in a horizontal two-row grid, loading them from the server 50 at a
 * time. Cell sizes are computed before the grid is built, and the first page is requested once the
 * grid exists. Reaching the end of the list requests the next page starting at mCurSize, and
 * mIsGetData allows only one page request at a time. bindData adds each page to the shared list,
 * or, after a tap on a picture, opens DetailActivity with that picture and its liked flag. A
 * counter shows how far the user has scrolled, as "last visible item / category total".
 */
package com.vc.wallpaper.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.model.Category;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.api.model.PictureResult;
import com.vc.wallpaper.api.model.Pictures;
import com.vc.wallpaper.api.model.Viewed;
import com.vc.wallpaper.ui.adapter.PictureAdapter;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.customview.TwoWayAbsListView;
import com.vc.wallpaper.ui.customview.TwoWayAdapterView;
import com.vc.wallpaper.ui.customview.TwoWayGridView;
import com.vc.wallpaper.ui.helper.DeviceHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类图片的横向滑动列表
 */
public class PictureActivity extends BaseActivity implements TwoWayAdapterView.OnItemClickListener, IBindData
{
    // picture
    private TwoWayGridView mGridView;
    /**
     * The page label; tapping it scrolls back to the start and plays a scale animation.
     */
    private TextView mPageView;
    /**
     * Shows scroll progress as "n/total".
     */
    private TextView mSizeView;

    private PictureAdapter mPictureAdapter;
    private List<Picture> mPictures;
    // 从category传递过来
    private Category mCategory;
    /**
     * The picture tapped last, kept until the VIEW_PICTURE reply arrives so it can be passed to
     * DetailActivity.
     */
    private Picture mPicture;
    // 看当前刷新了多少，根据图片id（不重复）来看看多少个，根据id
    private int mCurSize = 0;
    /**
     * Page size, sent as "ps" with each picture request.
     */
    private static final int SIZE = 50;
    private int mCellWidth = 0;
    private int mCellHeight = 0;
    private int mSpace = 0;
    private int mScreenWidth = 0;
    // view in
    private int mViewPos = 0;
    /**
     * True while a picture page request is running; bindData clears it on success, on failure and
     * on a null reply.
     */
    private boolean mIsGetData = false;

    private StringBuffer mString;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // This must run before initView, which uses mCellHeight, mCellWidth and mSpace to set up
        // the grid and the adapter.
        initGridViewParams();
        initData();
        initView();
        getPictures();
    }

    private void initData()
    {
        mString = new StringBuffer();
        mPictures = new ArrayList<Picture>();
        setSceneBitmap(R.id.parent_layout);
    }

    private void initGridViewParams()
    {
        int actHeight;
        // The height left for the grid: screen height minus the title bar and the footer.
        int mainHeight = (int) (DeviceHelper.getHeightDpi() - getResources().getDimensionPixelSize(R.dimen.title_height)
                - getResources().getDimensionPixelOffset(R.dimen.main_footer_height));

        int margin;
        mSpace = getResources().getDimensionPixelSize(R.dimen.doors_item_hor_space);
        mScreenWidth = (int) DeviceHelper.getWidthDpi();
        if (mainHeight != 0) {
            margin = getResources().getDimensionPixelSize(R.dimen.grid_margin_parent);
            actHeight = mainHeight - margin * 2;
            mCellHeight = (actHeight - mSpace) / 2;
            // Two rows share one spacing, and width follows a 408:525 ratio. With mainHeight 1500,
            // margin 20 and space 10: actHeight 1460, cell height 725, cell width 725*408/525 =
            // 563.
            mCellWidth = mCellHeight * 408 / 525;

        } else {
            // 按屏幕宽度计算两行格子的大小
            mCellHeight = (mScreenWidth - mSpace * 3) / 2;
            // Fallback when no height is known: the cell size comes from the screen width minus
            // three spacings.
            mCellWidth = mCellHeight * 408 / 525;
        }

    }

    private void initView()
    {
        mGridView = (TwoWayGridView) findViewById(R.id.hor_gridview);
        // 리스트에 보이는 아이템이 일정수량 이하인 경우 중간정렬을 유지하도록 하기 위해 시각적 효과를 강제로제거 했음
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Two rows, which matches the halving used for mCellHeight.
        mGridView.setNumRows(2);
        mGridView.setRowHeight(mCellHeight);
        mGridView.setVerticalSpacing(mSpace);
        mGridView.setHorizontalSpacing(mSpace);

        // The adapter is given mPictures itself, so initPictures only adds to that list and calls
        // notifyDataSetChanged.
        mPictureAdapter = new PictureAdapter(this, mPictures);
        mPictureAdapter.setCellSize(mCellHeight, mCellWidth);
        mGridView.setAdapter(mPictureAdapter);
        mGridView.setOnItemClickListener(this);

        TextView large_title = (TextView) findViewById(R.id.large_title);
        large_title.setTypeface(WallpaperApplication.typeface, Typeface.BOLD);
        TextView small_title = (TextView) findViewById(R.id.small_title);
        small_title.setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
        mPageView = (TextView) findViewById(R.id.pic_cur_page);
        mSizeView = (TextView) findViewById(R.id.pic_cur_size);
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Athelas.ttc");
        mSizeView.setTypeface(mTypeface);
        mPageView.setTypeface(mTypeface, Typeface.BOLD);

        // The "category" extra is required; the title, the counter and every page request depend
        // on it.
        mCategory = (Category) getIntent().getSerializableExtra("category");

        large_title.setText(mCategory.getN());
        mSizeView.setText("0/" + String.valueOf(mCategory.getNum()));
        addScrollListener();
    }

    // 显示第一个和最后一个item，放在需要获得第一个和最后一个
    private void addScrollListener()
    {
        mGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(TwoWayAbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // 获取第一个和最后一个
                if (mViewPos != firstVisibleItem + visibleItemCount) {
                    mViewPos = firstVisibleItem + visibleItemCount;
                    mString.delete(0, mString.length());
                    mString.append(mViewPos).append("/").append(mCategory.getNum());
                    mSizeView.setText(mString.toString());
                }
                // This also fires on an empty grid (0 + 0 == 0); mIsGetData keeps repeat scroll
                // calls from sending duplicate requests.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    getPictures();
                }
            }
        });
    }

    public void getPictures()
    {
        if (!mIsGetData) {
            mIsGetData = true;
            if (mCurSize == 0) {
                // The progress dialog appears only for the first page; later pages load without
                // blocking.
                showProgressDialog();
            }
            int uid = AppContext.getClientContext().getUid();
            Category category = (Category) getIntent().getSerializableExtra("category");
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("cid", category.getId());
            // "st" is the start offset: the number of pictures already loaded.
            params.put("st", mCurSize);
            params.put("ps", SIZE);
            params.put("uid", uid);
            new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.FETCH_PICTURES, params);
        }
    }

    @Override
    public void bindData(int tag, Object object)
    {
        if (object != null) {
            Response response = (Response) object;
            switch (tag)
            {
                case NetworkTask.FETCH_PICTURES:
                    if (response.isSuccess()) {
                        Pictures pics = (Pictures) object;
                        PictureResult result = pics.getResult();
                        // An empty page adds nothing and leaves mCurSize unchanged, so the next
                        // scroll to the end asks for the same offset again.
                        if (result != null && result.getItems().size() > 0) {
                            initPictures(pics.getResult().getItems());
                        }
                    } else {
                        Toast.makeText(getBaseContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                    mIsGetData = false;
                    break;
                case NetworkTask.VIEW_PICTURE:
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), DetailActivity.class);
                    intent.putExtra("picture", mPicture);
                    // On failure the detail screen still opens, without an "isLiked" extra, after
                    // the message is shown.
                    if (response.isSuccess()) {
                        Viewed viewed = (Viewed) object;
                        intent.putExtra("isLiked", viewed.isResult());
                    } else {
                        Toast.makeText(getBaseContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                    // 跳转到详情页面
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
            }
        } else if (tag == NetworkTask.FETCH_PICTURES) {
            // A failed page request (null) ends too, so the next scroll to the end retries.
            dismissProgressDialog();
            mIsGetData = false;
        }
    }

    private void initPictures(List<Picture> pictures)
    {
        if (pictures != null || pictures.size() > 0) {
            mPictures.addAll(pictures);
            mPictureAdapter.notifyDataSetChanged();
            if (mCurSize == 0) {
                // Scrolls the first page so the second column's center sits at the screen center.
                // With cell width 563, space 10 and screen width 1080: 281 + 563 + 10 - 540 = 314
                // px, over 1000 ms.
                int moveLen = (mCellWidth / 2) + mCellWidth + mSpace - mScreenWidth / 2;
                mGridView.smoothScrollBy(moveLen, 1000);
            } else {
                // For later pages, the grid selects index mCurSize (the old count), the first item
                // of the new page.
                mGridView.setSelection(mCurSize);
            }
            // The loaded count becomes the offset for the next request.
            mCurSize = mPictures.size(); // 而不是以数量为单位
        }
    }

    public void onPageClick(View v)
    {
        if (mGridView != null) {
            // Reports how far the user had scrolled before the jump back to the first item.
            reportScrollBack();
            mGridView.setSelection(0);
        }
        // 直接使用Android提供的动画方法
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
        mPageView.startAnimation(animation);
    }

    private void reportScrollBack()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", DeviceHelper.getDeviceInfo());
        // The timestamp is sent in whole seconds.
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("uid", String.valueOf(AppContext.getClientContext().getUid()));
        map.put("num", String.valueOf(mViewPos));
        MobclickAgent.onEvent(this, "scrollback", map);
    }

    // 详情页面的获取
    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
    {
        // The dialog stays open until the VIEW_PICTURE reply dismisses it in bindData.
        showProgressDialog();
        mPicture = (Picture) parent.getAdapter().getItem(position);

        Map<Object, Object> params = new HashMap<Object, Object>();
        // The server checks this picture for this user; its reply gives the liked flag passed to
        // the detail screen.
        params.put("rid", mPicture.getId());
        params.put("uid", AppContext.getClientContext().getUid());
        new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.VIEW_PICTURE, params);
    }
}
