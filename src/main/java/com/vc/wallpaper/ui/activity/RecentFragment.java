/*
 * Lists recent pictures in a sideways two-row grid, fetching 50 at a time as the user scrolls to
 * the end. It opens a detail screen for a tapped picture and blurs a visible cell into the
 * activity background after scrolling settles. The flow starts in onCreateView once
 * setSwitch(true) has been called: cell sizes, view wiring, then the first request. NetworkTask
 * requests carry this fragment and a tag, and bindData handles the replies. mCurSize is the paging
 * offset and grows in initPictures. mIsGetData stops overlapping list requests until a reply
 * clears it.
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

public class RecentFragment extends Fragment implements TwoWayAdapterView.OnItemClickListener, IBindData {
	/**
	 * Number of pictures asked for per page ("ps").
	 */
	private static final int SIZE = 50;
	private View mRootView;
	private MainActivity mActivity;
	private List<Picture> mPictures;
	private TwoWayGridView mGridView;
	private PictureAdapter mPictureAdapter;
	/**
	 * Until setSwitch(true), onCreateView skips building and returns mRootView unchanged,
	 * initially null.
	 */
	private boolean mSwitch = false;
	private int mCellWidth = 0;
	private int mCellHeight = 0;
	private int mSpace = 0;
	private int mScreenWidth = 0;
	/**
	 * Last first-visible position reported by the scroll listener.
	 */
	private int mViewPos = 0;
	/**
	 * Pictures appended so far. It is the "st" start offset of the next request and the index
	 * selected after a later page lands.
	 */
	private int mCurSize = 0;
	/**
	 * Guards getPictures so only one list request is outstanding; bindData resets it on every list
	 * reply, null or not.
	 */
	private boolean mIsGetData = false;
	/**
	 * Tapped picture, read back in bindData to fill the detail intent.
	 */
	private Picture mPicture;
	private ShimmerTextView mTitleView;
	private ImageView mEmptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sizes must exist before initView passes them on, and initData must create the list and
		// activity reference that initView and the dialog call use.
		if(mSwitch){
			mRootView = inflater.inflate(R.layout.fragment_recent,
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
	 * Two rows plus one spacing fill the height left after the top and bottom margins, and each
	 * cell is 408 wide per 525 tall. With 1200 px left and 24 px spacing: (1200 - 24) / 2 = 588
	 * tall, 588 * 408 / 525 = 456 wide.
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
			// Zero height falls back to the screen width: 1080 px with 24 px spacing gives (1080 -
			// 72) / 2 = 504 tall and 391 wide.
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
		mTitleView.setText(getString(R.string.recent));
		((TextView) mRootView.findViewById(R.id.small_title)).setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
		addScrollListener() ;
		addClickListener();
	}
	
	private void addClickListener(){
		mEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an available network the empty-view tap sends nothing.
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
				// The background timer restarts on each position change: the old message 1 is
				// removed and a new one is posted 1800 ms later.
				if(mViewPos != firstVisibleItem){
					mViewPos = firstVisibleItem ;
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1800);
				}
				// At the end of the list the next page is requested; getPictures ignores calls
				// while one is loading.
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
			// Whatever the reply, the progress dialog closes and the detail screen starts.
			// "isLiked" is added only on success; otherwise a toast shows first, with the
			// network-unavailable text for code "997".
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
			case NetworkTask.FETCH_RECENT_PICTURES:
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
		} else if (tag == NetworkTask.FETCH_RECENT_PICTURES) {
			// A failed list request (null) ends too, so the next scroll to the end retries.
			mActivity.dismissProgressDialog();
			mIsGetData = false;
		}
	}

	private void initPictures(List<Picture> pictures) {
		if(pictures != null && pictures.size() > 0){
			mPictures.addAll(pictures);
			mPictureAdapter.notifyDataSetChanged();
			// For the first page, the scroll centres the second column on screen, measured from
			// the grid's left edge. Width 456, spacing 24 and screen 1080 give 456 + 228 + 24 -
			// 540 = 168 px, animated over 1000 ms.
			if(mCurSize == 0){
				int scrollXpos = mCellWidth  +  mCellWidth / 2 + mSpace - mScreenWidth / 2 ;
				mGridView.smoothScrollBy(scrollXpos, 1000);
			}else{
				// On later pages the old count is the index of the first picture just added.
				mGridView.setSelection(mCurSize);
			}
			// Updated only when items arrive, so a null or empty page leaves the next offset the
			// same.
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
					this, NetworkTask.FETCH_RECENT_PICTURES, map);
		}

	}
	
	

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view,
			int position, long id) {
		mActivity.showProgressDialog();
		// Saved for bindData, which reads it when the reply to this request comes back.
		mPicture = (Picture) parent.getAdapter().getItem(position);
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("rid", mPicture.getId());
		map.put("uid", AppContext.getClientContext().getUid());
		new NetworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				this, NetworkTask.VIEW_PICTURE, map);
	}

	
	/**
	 * Message 1 from the scroll listener triggers changeBack.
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
		// Returns early unless a third child exists, because that child is the one captured.
		if(mPictureAdapter == null || mGridView.getChildCount() < 3){
			return ;
		}
		View v = mGridView.getChildAt(2);
		ImageView imageView = (ImageView) v.findViewById(R.id.door_image);
		// The image view's tag must be Boolean true to go on.
		Boolean isLoading = (Boolean) imageView.getTag();
		if(isLoading&&imageView != null){
			try{
				 // Toggling the cache forces a fresh capture of what the image shows now.
				 imageView.setDrawingCacheEnabled(false);
				 imageView.setDrawingCacheEnabled(true);
				 Bitmap bitmap = imageView.getDrawingCache();
				 if(bitmap != null){
					 int width = bitmap.getWidth();
					 int height = bitmap.getHeight();
					 if (width != 0 && height != 0) {
							// A 10 px border is cut away, the rest goes to FastBlur with 100 and
							// true, and the result lands in the shared BaseActivity.mBgBitmap
							// before changeBackground is called. createBitmap throws when a side
							// is 20 px or smaller, and that exception is only logged.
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
	/**
	 * Shows the progress dialog and requests the next page, like the empty-view tap but without
	 * the network check.
	 */
	public void onGetPicture(View v) {
		mActivity.showProgressDialog();
		getPictures();
	}
}
