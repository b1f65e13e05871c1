/*
 * Shows an ad as a full-screen overlay: a translucent black background with the ad image centred
 * on it, hosted in a PopupWindow whose content is this layout itself. Callers set the ad with
 * setAd and then call loadAdPic; the popup opens only once the image has loaded, and an "adshow"
 * analytics event is sent at that point. Tapping the background dismisses the popup. Tapping the
 * image sends an "adclick" event and opens a URL built from the user id, ad id and link.
 */
package com.vc.wallpaper.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.constant.AppContext;
import com.vc.wallpaper.api.model.Ad;
import com.vc.wallpaper.ui.helper.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AdRelativeLayout extends RelativeLayout {
	private int mAdHeight;
	private int mAdWidth;
	private ImageView mImageView;
	private Ad mAd;
	private RelativeLayout mBgLayout;
	private PopupWindow mPopupWindow;
	private Context mContext;
	
	public ImageLoader mImageLoader;
	public DisplayImageOptions mOptions;
	
	public AdRelativeLayout(Context context) {
		super(context);
		addImageView(context);
	}


	public AdRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addImageView(context);
	}

	public AdRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addImageView(context);
	}
	
	private void initImageOptions(){
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.doordefault)
		.showImageForEmptyUri(R.drawable.doordefault)
		.showImageOnFail(R.drawable.doordefault)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * Order matters here: initAdSize must run before the image's layout params are built from
	 * mAdWidth and mAdHeight. initImageOptions sets up the loader and options that loadAdPic later
	 * uses.
	 */
	private void addImageView(Context context){
		initImageOptions();
		initAdSize();
		initPopupWindow();
		mContext=context;
		mBgLayout=new RelativeLayout(context);
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mBgLayout.setLayoutParams(params);
		// ARGB 0xae000000 is black at alpha 174 of 255, about 68% opaque, so the screen behind
		// stays faintly visible.
		mBgLayout.setBackgroundColor(0xae000000);
		addView(mBgLayout);
		mBgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(mPopupWindow !=null && mPopupWindow.isShowing())
						mPopupWindow.dismiss();
				} catch (Exception e) {
				}
				
			}
		});
		
		mImageView = new ImageView(context);
		// If initAdSize computed a height of 0, both sizes stay 0 and the image view has no area.
		LayoutParams imageParams = new LayoutParams(mAdWidth,mAdHeight);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(imageParams);
		addView(mImageView);
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAd != null) {
					
					// The URL is the fixed base, then the uid, "/", the ad id, "?" and the raw
					// link_url without encoding; e.g. uid 12, id 5 and link "a=b" end in
					// "/ad/12/5?a=b".
					StringBuffer uri = new StringBuffer("http://203.0.113.18/ad/");
					uri.append(AppContext.getClientContext().getUid());
					uri.append("/");
					uri.append(mAd.getId());
					uri.append("?");
					uri.append(mAd.getLink_url());
					String url = uri.toString();

					Intent in = new Intent();
					in.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					in.setData(content_url);
					// The click is reported before startActivity, so it is recorded even if
					// launching the viewer throws.
					reportAdClick();
					mContext.startActivity(in);
				}
			}
		});
	}
	
	/**
	 * Requires mAd to be set. It sends device info, Unix time in seconds, uid, ad id and ad name;
	 * reportAdClick sends the same fields under a different event id.
	 */
	public void reportAdShow(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("device", DeviceHelper.getDeviceInfo());
		map.put("timestamp",
				String.valueOf(System.currentTimeMillis() / 1000L));
		map.put("uid",
				String.valueOf(AppContext.getClientContext().getUid()));
		map.put("adid", 
				String.valueOf(mAd.getId()));
		map.put("name",
				mAd.getName());
		MobclickAgent.onEvent(mContext, "adshow", map);
	}
	public void reportAdClick(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("device", DeviceHelper.getDeviceInfo());
		map.put("timestamp",
				String.valueOf(System.currentTimeMillis() / 1000L));
		map.put("uid",
				String.valueOf(AppContext.getClientContext().getUid()));
		map.put("adid", 
				String.valueOf(mAd.getId()));
		map.put("name", mAd.getName());
		MobclickAgent.onEvent(mContext, "adclick", map);
		
	}
	public void initPopupWindow() {
		mPopupWindow=new PopupWindow(this, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);
	}
	
	public void setAd(Ad ad){
		mAd = ad;
	}
	
	/**
	 * Does nothing without an ad or with an empty picture URL. The anchor only supplies the window
	 * the popup attaches to. On failure or cancel nothing is shown, and an error while showing is
	 * printed rather than thrown.
	 */
	public void loadAdPic(final View anchor){
		if (mAd != null && !StringUtils.isEmpty(mAd.getPic_url())) {
			mImageLoader.displayImage(mAd.getPic_url(), mImageView, mOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);	
						reportAdShow();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	
	/**
	 * Height is the screen height from DeviceHelper minus the title and footer heights; if
	 * nonzero, two grid margins and one item spacing are taken off and the width keeps a 408:525
	 * ratio. E.g. 1000 minus 2×20 and 10 gives 950, and the width is 408*950/525 = 738 after
	 * integer division. Multiplying before dividing keeps the precision.
	 */
	private void initAdSize() {
		//广告图片高度
		int height = (int)(DeviceHelper.getHeightDpi() - 
				getResources().getDimensionPixelSize(R.dimen.title_height) - 
				getResources().getDimensionPixelOffset(R.dimen.main_footer_height)   );
		int hverSpace =getResources().getDimensionPixelSize(R.dimen.doors_item_hor_space);
		//广告图片宽度
		if (height != 0) {
			int grid_margin_parent = getResources().getDimensionPixelSize(R.dimen.grid_margin_parent);
			mAdHeight = height - grid_margin_parent*2 - hverSpace;
			mAdWidth = 408 * mAdHeight / 525;
		}
		
	}

	
}
