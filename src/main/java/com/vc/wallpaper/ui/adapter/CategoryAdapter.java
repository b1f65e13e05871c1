/*
 * Binds a list of Category items to cells that show a remote cover image, a title and a picture
 * count. getView inflates each new cell once, sizes it to the values passed to setCellSize, and
 * attaches an entrance animation. When that animation ends, the cell switches to one of eight
 * endlessly repeating sway animations held in mAnimMap. Recycled cells only rebind their text,
 * fonts and image, which ImageLoader fetches with the options built in the constructor.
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
import com.vc.wallpaper.api.model.Category;
import com.vc.wallpaper.ui.app.WallpaperApplication;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<Category> mCategorys;

	/**
	 * Cell size in pixels, zero until setCellSize is called. It is read only when a new cell is
	 * inflated, so it must be set before the first getView.
	 */
	private int mCellHeight = 0;
	private int mCellWidth = 0;

	/**
	 * Keys 0 to 7, each an AnimationSet built once in initAnimMap and shared by every cell that
	 * picks that key.
	 */
	private HashMap<Integer, AnimationSet> mAnimMap;

	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	private void initImageOptions() {
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		// The same default drawable shows while loading, for an empty URI and on failure. RGB_565
		// drops alpha to store two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.doordefault)
				.showImageForEmptyUri(R.drawable.doordefault)
				.showImageOnFail(R.drawable.doordefault).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public CategoryAdapter(Context ctx, List<Category> category) {
		mContext = ctx;
		mCategorys = category;
		// mAnimMap must exist before any cell's entrance animation ends, because the end listener
		// reads from it.
		initAnimMap();
		initImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		Category category = mCategorys.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.doors_view, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.door_time);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.door_image);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.door_title);
			viewHolder.content = (RelativeLayout) convertView
					.findViewById(R.id.content);
			viewHolder.time_place = (TextView) convertView
					.findViewById(R.id.door_time_place);
			viewHolder.title_place = (TextView) convertView
					.findViewById(R.id.door_title_place);

			// The cast requires the content view to sit inside a RelativeLayout in doors_view.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (viewHolder.content
					.getLayoutParams());
			params.width = mCellWidth;
			params.height = mCellHeight;
			viewHolder.content.setLayoutParams(params);

			convertView.setTag(viewHolder);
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

					// Math.random() is below 1, so the product truncates to 0 through 7, always a
					// key in mAnimMap; for example 0.43 gives 3.
					int next = (int) (Math.random() * 8);
					mConvertView.clearAnimation();
					mConvertView.startAnimation(mAnimMap.get(next));
				}
			});
			// Only newly inflated cells get the entrance set; a recycled cell keeps its current
			// animation.
			convertView.setAnimation(set);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(category.getN());
		viewHolder.time_place.setTypeface(
				WallpaperApplication.typeface, Typeface.ITALIC);
		viewHolder.title_place.setTypeface(
				WallpaperApplication.typeface, Typeface.BOLD);
		viewHolder.time.setTypeface(WallpaperApplication.typeface,
				Typeface.ITALIC);
		viewHolder.title.setTypeface(WallpaperApplication.typeface,
				Typeface.BOLD);
		// A count of 12 shows as "12 pictures".
		viewHolder.time.setText((mCategorys.get(position).getNum()) + " "
				+ "pictures");

		String url = CustomerImageRule.WALLID2URL(
				"wallpaper_res", mCategorys.get(position).getFid());
		mImageLoader.displayImage(url, viewHolder.image, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The image view's tag holds a Boolean that is false once a load starts
						// and true on completion; failure and cancellation leave it false.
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
		convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		return convertView;
	}

	@Override
	public int getCount() {
		return this.mCategorys.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mCategorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {

		ImageView image;
		TextView title;
		TextView time;
		RelativeLayout content;
		TextView title_place;
		TextView time_place;

	}

	/**
	 * Height comes first, then width.
	 */
	public void setCellSize(int height, int width) {
		mCellHeight = height;
		mCellWidth = width;
	}

	private void initAnimMap() {
		// Start offsets (x150 ms) so neighbouring cells sway out of step
		final int[] start = { 2, 5, 1, 4, 6, 3, 7, 0 };
		mAnimMap = new HashMap<Integer, AnimationSet>();
		for (int i = 0; i < 8; i++) {
			// Even keys rotate from -2 to 2 degrees and odd keys from 2 to -2, so adjacent keys
			// sway in opposite directions.
			int flag = i % 2 == 0 ? 1 : -1;
			final AnimationSet set = new AnimationSet(true);
			// Moves the cell 10 pixels down over 3500 ms; REVERSE with INFINITE makes it bob back
			// and forth forever, in step with the rotation of the same length.
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 10);
			translate.setDuration(3500);
			translate.setRepeatCount(Animation.INFINITE);
			translate.setRepeatMode(Animation.REVERSE);
			translate.setInterpolator(new LinearInterpolator());
			set.addAnimation(translate);
			RotateAnimation rotate = new RotateAnimation(flag * (-2), flag * 2,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(3500);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(Animation.REVERSE);
			rotate.setInterpolator(new LinearInterpolator());
			set.addAnimation(rotate);
			// Key 0 waits 2 x 150 = 300 ms before starting, and key 7 waits 0 ms.
			set.setStartOffset(start[i] * 150);
			mAnimMap.put(i, set);
		}
	}
}
