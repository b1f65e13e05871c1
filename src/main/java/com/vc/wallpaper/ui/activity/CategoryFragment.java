/*
 * Fragment that lays out categories in a two-row horizontal grid and fetches them on a thread
 * pool. bindData receives the fetch result and fills the adapter, showing either the grid or a
 * tap-to-retry empty view. Scrolling is debounced through a Handler message, and once scrolling
 * settles the third visible cell's image is blurred into BaseActivity's shared background. Tapping
 * a cell blurs its image into the static mSceneBitmap, records an analytics event and opens the
 * picture screen.
 */
package com.vc.wallpaper.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vc.jni.imageblur.FastBlur;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.model.Categories;
import com.vc.wallpaper.api.model.Category;
import com.vc.wallpaper.api.model.CategoryResult;
import com.vc.wallpaper.ui.adapter.CategoryAdapter;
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

public class CategoryFragment extends Fragment implements IBindData,
		TwoWayAdapterView.OnItemClickListener {
	
	/**
	 * 是否滑动开关，为true才能刷新
	 */
	private boolean mSwitch = false;

	private View mRootView;

	private List<Category> mTopics;

	private TwoWayGridView mGridView;
	private ImageView mEmptyView;

	private MainActivity mActivity;
	private CategoryAdapter mCategoryAdapter;
	
	private ImageView mClickImageView = null;

	public static Bitmap mSceneBitmap = null;
	
	private int mCellWidth = 0;

	private int mCellHeight = 0;

	private int mSpace = 0;
	
	private int mScreenWidth = 0;
	/**
	 * 记录GridView的当前位置
	 */
	private int mViewPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Nothing is built unless setSwitch(true) ran before the view was created; otherwise the
		// previous mRootView, possibly null, is returned.
		if (mSwitch) {
			mRootView = inflater.inflate(R.layout.fragment_category, container,
					false);
			initGridViewParams();
			initData();
			initView();
			mActivity.showProgressDialog();
			getPictures();
		}
		return mRootView;
	}
	
	private void initData() {
		mActivity = (MainActivity) getActivity();
		mTopics = new ArrayList<Category>();
	}

	/**
	 * 是否刷新开关
	 * @param bool
	 */
	public void setSwitch(boolean bool) {
		this.mSwitch = bool;
	}
	
	/**
	 * 设定GridView的参数
	 */
	private void initGridViewParams() {
		// Usable height is the device height minus the title bar and footer.
		float deviceHeight = DeviceHelper.getHeightDpi()
				- getResources().getDimensionPixelSize(R.dimen.title_height)
				- getResources().getDimensionPixelOffset(R.dimen.main_footer_height);
		mSpace = getActivity().getResources().getDimensionPixelSize(R.dimen.doors_item_hor_space);
		mScreenWidth = (int) DeviceHelper.getWidthDpi();
		int deviceHeightPx = (int) deviceHeight;
		if(deviceHeightPx != 0){
			// Two rows share the height after both outer margins and one gap. With 1500 px, margin
			// 20 and space 10, the height is (1500-40-10)/2 = 725, and the width is 725*408/525 =
			// 563.
			mCellHeight = (deviceHeightPx - getActivity()
					.getResources()
					.getDimensionPixelSize(
							R.dimen.grid_margin_parent) * 2 - mSpace) / 2;
			mCellWidth = mCellHeight * 408 / 525;
		}else{
			// When no height is available, the row height is taken from the screen width instead:
			// three gaps, then split in two.
			mCellHeight = (mScreenWidth - mSpace * 3) / 2;
			mCellWidth = mCellHeight * 408 / 525;
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mGridView = (TwoWayGridView) mRootView.findViewById(R.id.hor_gridview);
		mEmptyView = (ImageView) mRootView.findViewById(R.id.empty_view);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setNumRows(2);
		mGridView.setRowHeight(mCellHeight);
		mGridView.setVerticalSpacing(mSpace);
		mGridView.setHorizontalSpacing(mSpace);
		mCategoryAdapter = new CategoryAdapter(getActivity(), mTopics);
		mCategoryAdapter.setCellSize(mCellHeight, mCellWidth);
		mGridView.setAdapter(mCategoryAdapter);
		mGridView.setOnItemClickListener(this);
		((TextView)mRootView.findViewById(R.id.large_title)).setTypeface(WallpaperApplication.mTitleTypeface,Typeface.BOLD);
		((TextView)mRootView.findViewById(R.id.small_title)).setTypeface(WallpaperApplication.typeface,Typeface.ITALIC);
		
		addScrollListener();
		addClickListener();
		
	}


	private void addScrollListener(){
		mGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(TwoWayAbsListView twoWayAbsListView, int scrollState) {

			}
			
			@Override
			public void onScroll(TwoWayAbsListView twoWayAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each change of the first visible item restarts an 1800 ms timer, so changeBack
				// runs only after scrolling pauses.
				if(mViewPos != firstVisibleItem){
					mViewPos = firstVisibleItem;
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1800);
				}
			}
		});
		
	}

	private void addClickListener(){
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Retry only when a network is present; otherwise the tap does nothing.
					if(NetworkTask.isNetworkAvailable()){
						mActivity.showProgressDialog();
						getPictures();
					}
			}
		});
	}

	/**
	 * 获取Picture
	 */
	public void getPictures() {
		mActivity.showProgressDialog();
		// The fragment is passed as the callback, and bindData handles the FETCH_CATEGORIES
		// result; showProgressDialog's isShowing check makes the repeated show calls harmless.
		new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, NetworkTask.FETCH_CATEGORIES);

	}

	/**
	 * 绑定数据的回调函数
	 * 
	 * @param op
	 * @param object
	 */
	@Override
	public void bindData(int op, Object object) {
		switch (op) {
		case NetworkTask.FETCH_CATEGORIES:
			// A null result skips both branches and only closes the dialog.
			if (object != null) {
				Categories obj = (Categories) object;
				if (obj.isSuccess()) {
					CategoryResult cr = obj.getResult();
					if(cr != null && cr.getItems().size() >0 ){
						initTopics(obj.getResult().getItems());
					}
					// On success the grid is shown even when no items came back.
					mGridView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
				}else{ //加载出错
					// A failed load shows the empty view only if nothing was loaded earlier, so
					// existing items stay visible.
					if(mTopics == null || mTopics.size() <= 0){
						mGridView.setVisibility(View.GONE);
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
			}
			mActivity.dismissProgressDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 解析出Category列表
	 * 
	 * @param list
	 */
	private void initTopics(List<Category> list) {
		if (list != null && list.size() > 0) {
			// Items are appended to the adapter's list, not swapped in.
			mTopics.addAll(list);
			mCategoryAdapter.notifyDataSetChanged();
			// Scrolls so the second column's centre meets the screen centre: with width 563, space
			// 10 and screen 1080, 281+563+10-540 = 314 px over one second.
			int scrollX = mCellWidth / 2 + mCellWidth + mSpace - mScreenWidth / 2;
			mGridView.smoothScrollBy(scrollX,1000);
		}
	}

	/**
	 * 点击GridView的item项触发的函数
	 */
	@Override
	public void onItemClick(TwoWayAdapterView<?> adapter, View layout, int pos,
			long id) {
		mClickImageView = (ImageView) layout.findViewById(R.id.door_image);
		// Must run before the intent starts, because the new screen can read the static
		// mSceneBitmap through BaseActivity.setSceneBitmap.
		setSceneBitmap();
		Adapter adpt = adapter.getAdapter();
		Category topic = (Category) adpt.getItem(pos);
		Intent intent = new Intent(getActivity(), PictureActivity.class);
		intent.putExtra("category", topic);

		//进行统计
		reportMsg(topic.getN());

		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 处理统计计数
	 */
	private void reportMsg(String theme){
		Map<String,String> map = new HashMap<String, String>();
		map.put("device", DeviceHelper.getDeviceInfo());
		// Timestamp is in whole seconds.
		map.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
		map.put("uid",String.valueOf(AppContext.getClientContext().getUid()));
		map.put("theme",theme);
		MobclickAgent.onEvent(mActivity, "theme", map);
	}


	/**
	 * 设置模糊背景
	 */
	private void setSceneBitmap() {
		// Only a Boolean true tag triggers the capture; a false tag leaves the previous scene
		// bitmap in place.
		Boolean bool = (Boolean) mClickImageView.getTag();
		if (bool) {
			if (mSceneBitmap != null) {
				// The previous scene bitmap is recycled before it is replaced.
				mSceneBitmap.recycle();
				mSceneBitmap = null;
			}
			// Switching the cache off and on discards any stale capture, so getDrawingCache
			// reflects the current image.
			mClickImageView.setDrawingCacheEnabled(false);
			mClickImageView.setDrawingCacheEnabled(true);
			Bitmap bitmap = mClickImageView.getDrawingCache();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Trims a 10 px border on each side: a 563x725 capture gives a 543x705 region.
			bitmap = Bitmap.createBitmap(bitmap, 10, 10, width - 20,
					height - 20);
			mSceneBitmap = FastBlur.doBlurJniBitMap(bitmap, 100,
					true);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only one handled; it is posted by the scroll listener.
			if(msg.what == 1){
				changeBack();
			}
		}
	};
	/**
	 * 改变背景
	 */
	public void changeBack() {
		if (mCategoryAdapter != null && mGridView.getChildCount() > 2) {
			// Index 2 counts among the currently attached children, not adapter positions, so the
			// cell chosen shifts as the grid scrolls.
			ImageView view = (ImageView)mGridView.getChildAt(2).findViewById(R.id.door_image);
			Boolean bool = (Boolean)view.getTag();
			if (bool && view != null) {
				try {
					view.setDrawingCacheEnabled(false);
					view.setDrawingCacheEnabled(true);
					Bitmap bitmap = view.getDrawingCache();
					if(bitmap != null){
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						
						// Zero-sized captures are skipped; the result replaces the shared
						// background, and the activity is asked to redraw it.
						if(width != 0 && height != 0){
							bitmap = Bitmap.createBitmap(bitmap, 10, 10, width - 20,
									height - 20);
							BaseActivity.mBgBitmap = FastBlur.doBlurJniBitMap(bitmap, 100,
									true);
							mActivity.changeBackground();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}

}
