/*
 * Shows a sideways-scrolling two-row grid of pictures loaded page by page over the network.
 * Tapping a picture opens a detail screen, and a visible cell is blurred into the host activity's
 * background. Nothing is built until setSwitch(true); then onCreateView sizes the cells, wires the
 * views and asks NetworkTask for the first page. Replies are handled in bindData, keyed by the
 * request tag. List pages go through initPictures, which moves mCurSize, the offset of the next
 * page. mIsGetData lets only one list request run at a time, and scrolling schedules changeBack
 * through the handler.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vc.jni.imageblur.FastBlur;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.Response;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.helper.NetworkTask;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.api.model.Pictures;
import com.vc.wallpaper.api.model.Viewed;
import com.vc.wallpaper.ui.adapter.PictureAdapter;
import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.customview.ShimmerTextView;
import com.vc.wallpaper.ui.customview.TwoWayAbsListView;
import com.vc.wallpaper.ui.customview.TwoWayAdapterView;
import com.vc.wallpaper.ui.customview.TwoWayGridView;
import com.vc.wallpaper.ui.helper.DeviceHelper;
import com.vc.wallpaper.ui.interfaces.IBindData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopularFragment extends Fragment implements TwoWayAdapterView.OnItemClickListener, IBindData {
	/**
	 * Page size sent as "ps" with each list request.
	 */
	private static final int SIZE = 50;
	private View mRootView;
	private MainActivity mActivity;
	private List<Picture> mPictures;
	private TwoWayGridView mGridView;
	private PictureAdapter mPictureAdapter;
	/**
	 * While false, onCreateView builds nothing and returns mRootView as it stands, which is null
	 * before the first build.
	 */
	private boolean mSwitch = false;
	private int mCellWidth = 0;
	private int mCellHeight = 0;
	private int mSpace = 0;
	private int mScreenWidth = 0;
	/**
	 * First visible position from the last scroll callback; only a change of it restarts the
	 * background timer.
	 */
	private int mViewPos = 0;
	/**
	 * Count of pictures already appended. It is sent as the "st" offset of the next page and used
	 * as the position to select once that page arrives.
	 */
	private int mCurSize = 0;
	/**
	 * True while a list request is in flight. Set in getPictures and cleared by every list reply
	 * in bindData, including a null one.
	 */
	private boolean mIsGetData = false;
	private Picture mPicture;
	private ShimmerTextView mTitleView;
	private ImageView mEmptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView hands the computed sizes to the grid and adapter, and it needs
		// the list and activity that initData sets up.
		if(mSwitch){
			mRootView = inflater.inflate(R.layout.fragment_top,
					container, false);
			initGridViewParams();
			initData();
			initView();
			mActivity.showProgressDialog();
			getPictures();
		}
		return mRootView ;
	}
	
	public void setSwitch(boolean flag){
		this.mSwitch = flag;
	}
	
	private void initData() {
		mPictures = new ArrayList<Picture>();
		mActivity = (MainActivity) getActivity();
	}
	
	/**
	 * Splits the usable height into two rows of cells with a 408:525 width-to-height ratio.
	 * Example: 1000 px left after margins and 20 px spacing give a height of (1000 - 20) / 2 = 490
	 * and a width of 490 * 408 / 525 = 380 after integer division.
	 */
	private void initGridViewParams(){
		int fullHeight = (int)(DeviceHelper.getHeightDpi() - getResources().getDimensionPixelSize(R.dimen.title_height) - getResources().getDimensionPixelOffset(R.dimen.main_footer_height));
		mSpace = getResources().getDimensionPixelSize(R.dimen.doors_item_hor_space);
		mScreenWidth = (int)DeviceHelper.getWidthDpi();
		if(fullHeight != 0){
			int marginFull = getResources().getDimensionPixelSize(R.dimen.grid_margin_parent) ;
			fullHeight = fullHeight - marginFull * 2;//减去上下margin
			//2*cellHeigth + space = viewHeight ,x/y=408/525
			mCellHeight = (fullHeight - mSpace )/2; 
			mCellWidth =  mCellHeight * 408 / 525;    
		}else{
			// With a zero height the size comes from the screen width instead: 720 px wide and 20
			// px spacing give (720 - 60) / 2 = 330 tall and 256 wide.
			mCellHeight = (mScreenWidth - mSpace * 3 )/2; 
			mCellWidth =  mCellHeight * 408 / 525;    
		}
		
	}
	
	private void initView() {
		mGridView = (TwoWayGridView) mRootView.findViewById(R.id.hor_gridview); 
		mEmptyView = (ImageView) mRootView.findViewById(R.id.empty_view);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setNumRows(2);
		mGridView.setRowHeight(mCellHeight);
		mGridView.setVerticalSpacing(mSpace);
		mGridView.setHorizontalSpacing(mSpace);
		mPictureAdapter = new PictureAdapter(getActivity(), mPictures);
		mPictureAdapter.setCellSize(mCellHeight, mCellWidth);
		mGridView.setAdapter(mPictureAdapter);
		mGridView.setOnItemClickListener(this);
		mTitleView = (ShimmerTextView) mRootView.findViewById(R.id.large_title);
		mTitleView.setTypeface(WallpaperApplication.mTitleTypeface, Typeface.BOLD);
		mTitleView.setText(getString(R.string.popular));
		((TextView) mRootView.findViewById(R.id.small_title)).setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
		addScrollListener() ;
		addClickListener();
	}
	
	private void addClickListener(){
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry from the empty view is sent only when a network is available; otherwise
				// the tap does nothing.
				if(NetworkTask.isNetworkAvailable()){
					mActivity.showProgressDialog();
					getPictures();
				}
			}
		});
	}
	
	private void addScrollListener(){
		mGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Each new first position cancels the pending message and restarts the 1800 ms
				// delay, so the background changes only after scrolling has rested that long.
				if(mViewPos != firstVisibleItem){
					mViewPos = firstVisibleItem ;
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1800);
				}
				// Reaching the last item asks for the next page; repeated callbacks during a load
				// are dropped by the flag check in getPictures.
				if(firstVisibleItem + visibleItemCount == totalItemCount){
					getPictures();
				}
			}
		});
	}
	

	@Override
	public void bindData(int tag, Object obj) {
		if (obj != null) {
			Response response = (Response) obj;
			switch (tag) {
			// The detail screen opens whatever the outcome, and only success adds "isLiked".
			// Failures first show a toast, and code "997" shows the network-unavailable text.
			case NetworkTask.VIEW_PICTURE:
				Intent intent = new Intent();
				intent.setClass(getActivity().getBaseContext(), DetailActivity.class);
				intent.putExtra("picture", mPicture);
				if (response.isSuccess()) {
					Viewed viewed = (Viewed) obj;
					intent.putExtra("isLiked", viewed.isResult());
				} else if ("997".equals(response.getCode())) {
					Toast.makeText(mActivity.getBaseContext(),
							getString(R.string.network_unavailable),Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(mActivity.getBaseContext(),
							response.getMsg(), Toast.LENGTH_SHORT).show();
				}
				mActivity.dismissProgressDialog();
				startActivity(intent);
				mActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case NetworkTask.FETCH_TOP_PICTURES:
				if (response.isSuccess()) {
					Pictures pictures = (Pictures) obj;
					initPictures(pictures.getResult().getItems());
					mGridView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
				} else if (mPictures == null || mPictures.size() <= 0) {
					Toast.makeText(mActivity.getBaseContext(), response.getMsg(),Toast.LENGTH_SHORT).show();
					mGridView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
				}
				mActivity.dismissProgressDialog();
				mIsGetData = false;
				break;
			}
		} else if (tag == NetworkTask.FETCH_TOP_PICTURES) {
			// A failed list request (null) ends too, so the next scroll to the end retries.
			mActivity.dismissProgressDialog();
			mIsGetData = false;
		}
	}

	private void initPictures(List<Picture> pictures) {
		if(pictures != null && pictures.size() > 0){
			mPictures.addAll(pictures);
			mPictureAdapter.notifyDataSetChanged();
			// The first page scrolls so the second column's centre, measured from the grid's left
			// edge, reaches mid-screen. Cell width 380, spacing 20 and screen 1080 give 380 + 190
			// + 20 - 540 = 50 px over 1000 ms.
			if(mCurSize == 0){
				int scrollXpos = mCellWidth  +  mCellWidth / 2 + mSpace - mScreenWidth / 2 ;
				mGridView.smoothScrollBy(scrollXpos, 1000);
			}else{
				// Later pages jump to the old size, which is the index of the first newly added
				// picture.
				mGridView.setSelection(mCurSize);
			}
			// A null or empty page changes nothing, so the next request repeats the same offset.
			mCurSize = mPictures.size(); 
		}
		
	}
	
	public void getPictures() {
		if (!mIsGetData) {
			mIsGetData = true;
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put("st", mCurSize);
			map.put("ps", SIZE);
			map.put("uid", AppContext.getClientContext().getUid());
			new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					this, NetworkTask.FETCH_TOP_PICTURES, map);
		}

	}
	
	

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view,
			int position, long id) {
		mActivity.showProgressDialog();
		// Kept in a field because bindData needs it when the view reply arrives.
		mPicture = (Picture) parent.getAdapter().getItem(position);
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("rid", mPicture.getId());
		map.put("uid", AppContext.getClientContext().getUid());
		new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				this, NetworkTask.VIEW_PICTURE, map);
	}
	
	/**
	 * Runs changeBack for message 1, the only message the scroll listener posts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				changeBack();
			}
		}

	};
	
	/**
	 * 改变背景
	 */
	public void changeBack(){
		// The third laid-out child is sampled, so at least three must exist.
		if(mPictureAdapter == null || mGridView.getChildCount() < 3){
			return ;
		}
		View v = mGridView.getChildAt(2);
		ImageView imageView = (ImageView) v.findViewById(R.id.door_image);
		// Continues only when the image view's tag is Boolean true.
		Boolean isLoading = (Boolean) imageView.getTag();
		if(isLoading&&imageView != null){
			try{
				 // Switching the cache off and on drops the old capture, so getDrawingCache
				 // renders the current image.
				 imageView.setDrawingCacheEnabled(false);
				 imageView.setDrawingCacheEnabled(true);
				 Bitmap bitmap = imageView.getDrawingCache();
				 if(bitmap != null){
					 int width = bitmap.getWidth();
					 int height = bitmap.getHeight();
					 if (width != 0 && height != 0) {
							// Trims 10 px from every edge and passes the result to FastBlur with
							// 100 and true. It stores the result in the shared
							// BaseActivity.mBgBitmap and then calls changeBackground. A capture of
							// 20 px or less in either dimension makes createBitmap throw, and the
							// catch only logs it.
							BaseActivity.mBgBitmap = FastBlur.doBlurJniBitMap(Bitmap.createBitmap(bitmap, 10, 10,
									width - 20, height - 20), 100, true);
							mActivity.changeBackground();
						}
				 }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
