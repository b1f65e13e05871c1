/*
 * Binds a list of Picture items to cells that show a remote wallpaper image with like and view
 * counts. getView inflates each new cell once, sets its fonts, size and hardware layer, and
 * attaches an entrance animation. When that animation ends, the cell switches to one of eight
 * endlessly repeating sway animations held in mAnimMap. Recycled cells only rebind counts and the
 * image, which ImageLoader loads using the display options built in the constructor.
 */
package com.vc.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.vc.wallpaper.R;
import com.vc.wallpaper.api.CustomerImageRule;
import com.vc.wallpaper.api.model.Picture;
import com.vc.wallpaper.ui.app.WallpaperApplication;

import java.util.HashMap;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	private Context mContext;
	private List<Picture> mPictures;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	/**
	 * Cell size in pixels, zero until setCellSize is called. It is applied only when a cell is
	 * inflated, so later changes do not resize recycled cells.
	 */
	private int mCellHeight = 0;
	private int mCellWidth = 0;

	/**
	 * Keys 0 to 7, each filled once by initAnimMap and shared by every cell that draws that key.
	 */
	private HashMap<Integer, AnimationSet> mAnimMap;

	public PictureAdapter(Context ctx, List<Picture> pictures) {
		mContext = ctx;
		mPictures = pictures;
		// mAnimMap is filled here, before any cell can finish its entrance animation and look up a
		// key.
		initAnimMap();
		initImageOptions();
	}

	private void initImageOptions() {
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		// A default drawable stands in while loading, for an empty URI and on failure. Results are
		// cached in memory and on disc as alpha-less RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.doordefault)
				.showImageForEmptyUri(R.drawable.doordefault)
				.showImageOnFail(R.drawable.doordefault).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list reports zero items instead of throwing.
		return mPictures != null ? mPictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPictures != null ? mPictures.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pictures_view, null);
			holder.content = (RelativeLayout) convertView
					.findViewById(R.id.content);
			holder.like = (TextView) convertView.findViewById(R.id.text_like);
			holder.image = (ImageView) convertView
					.findViewById(R.id.door_image);
			holder.view = (TextView) convertView.findViewById(R.id.text_view);
			holder.like_place = (TextView) convertView
					.findViewById(R.id.text_like_bg);
			holder.view_place = (TextView) convertView
					.findViewById(R.id.text_view_bg);

			// Fonts are set only when a cell is inflated; a recycled cell keeps them.
			holder.like.setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
			holder.view.setTypeface(WallpaperApplication.typeface, Typeface.ITALIC);
			holder.like_place.setTypeface(WallpaperApplication.typeface,
					Typeface.ITALIC);
			holder.view_place.setTypeface(WallpaperApplication.typeface,
					Typeface.ITALIC);

			// The cast requires the content view's parent in pictures_view to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (holder.content
					.getLayoutParams());
			params.width = mCellWidth;
			params.height = mCellHeight;
			holder.content.setLayoutParams(params);

			convertView.setTag(holder);
			// A hardware layer lets the continuously rotating cell be drawn from a cached texture
			// instead of redrawing its children each frame.
			convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			final View mConvertView = convertView;
			AnimationSet set = new AnimationSet(true);
			Animation anim = AnimationUtils.loadAnimation(mContext,
					R.anim.scale_anim_view);
			set.addAnimation(anim);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The product lies below 8 and truncates to 0 through 7, matching the keys in
					// mAnimMap; for example 0.9 gives 7.
					int next = (int) (Math.random() * 8);
					mConvertView.clearAnimation();
					mConvertView.startAnimation(mAnimMap.get(next));
				}
			});
			// Only new cells receive the entrance set.
			convertView.setAnimation(set);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Picture picture = mPictures.get(position);

		holder = (ViewHolder) convertView.getTag();
		String url = CustomerImageRule.WALLID2URL("wallpaper_res",
				mPictures.get(position).getFid());

		// Each count is written to both a text view and its _place counterpart; an fc of 12 gives
		// "12 like".
		String likeString = picture.getFc() + " like";
		holder.like.setText(likeString);
		holder.like_place.setText(likeString);

		String viewString = picture.getVc() + " view";
		holder.view.setText(viewString);
		holder.view_place.setText(viewString);
		mImageLoader.displayImage(url, holder.image, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The image view's tag holds a Boolean that is false while loading and
						// true once the bitmap arrives; a failed or cancelled load leaves it
						// false.
						view.setTag(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						view.setTag(true);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout content;
		ImageView image;
		TextView view;
		TextView like;
		TextView like_place;
		TextView view_place;
	}

	private void initAnimMap() {
		// Start offsets (x150 ms) so neighbouring cells sway out of step
		final int[] start = { 2, 5, 1, 4, 6, 3, 7, 0 };
		mAnimMap = new HashMap<Integer, AnimationSet>();
		for (int i = 0; i < 8; i++) {
			// Even keys rotate from -2 to 2 degrees and odd keys from 2 to -2.
			int flag = i % 2 == 0 ? 1 : -1;
			final AnimationSet set = new AnimationSet(true);
			// Moves the cell 10 pixels down over 3500 ms, then reverses, repeating forever
			// alongside the rotation.
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 10);
			translate.setDuration(3500);
			translate.setRepeatCount(Animation.INFINITE);
			translate.setRepeatMode(Animation.REVERSE);
			translate.setInterpolator(new LinearInterpolator());
			set.addAnimation(translate);
			// The rotation pivots on the centre of the view, at half its own width and height.
			RotateAnimation rotate = new RotateAnimation(flag * (-2), flag * 2,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(3500);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(Animation.REVERSE);
			rotate.setInterpolator(new LinearInterpolator());
			set.addAnimation(rotate);
			// Key 3 waits 4 x 150 = 600 ms before starting.
			set.setStartOffset(start[i] * 150);
			mAnimMap.put(i, set);
		}
	}

	/**
	 * Height comes before width, and the call must come before cells are created to take effect.
	 */
	public void setCellSize(int height, int width) {
		mCellHeight = height;
		mCellWidth = width;
	}

}
