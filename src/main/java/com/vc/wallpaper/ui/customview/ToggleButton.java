/*
 * Two-option switch built from an inflated layout that puts a highlight view behind two labels.
 * Clicking a label passes the clicked view's id to the listener, slides the highlight under that
 * label with a 300 ms translate animation, and makes that label black and the other white. mCurSta
 * records the start offset of the last animation, so repeated clicks on the same label do not
 * re-animate.
 */
package com.vc.wallpaper.ui.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vc.wallpaper.R;

public class ToggleButton extends RelativeLayout implements View.OnClickListener {
	
	private TextView mBgView;
	private TextView mTv1;
	private TextView mTv2;
	/**
	 * Holds width/2 after a left selection and 0 after a right one; the initial 1 lasts only until
	 * the first click.
	 */
	private int mCurSta = 1;
	
	private OnToggleListener onToggleListener;

	public interface OnToggleListener {
		public void onToggle(int id);
	}
	
	public void setOnToggleListener(OnToggleListener onToggleListener) {
		this.onToggleListener = onToggleListener;
	}

	public ToggleButton(Context context) {
		super(context);
		addView(context);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addView(context);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(context);
	}
	
	private void addView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.toggle_linearlayout, null);
		int toggle_btn_height = getResources().getDimensionPixelSize(R.dimen.toggle_btn_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toggle_btn_height);
		addView(view, params);
		initView(view);
		
	}
	
	private void initView(View view) {
		mBgView = (TextView) view.findViewById(R.id.bg);
		mTv1 = (TextView)view.findViewById(R.id.tv1);
		mTv2 = (TextView)view.findViewById(R.id.tv2);
		mTv1.setOnClickListener(this);
		mTv2.setOnClickListener(this);
	}
	
	/*
	 * 在调用完父类的OnLayout()后再调用，在这个时候，可以得到父控件在meauseAndLayout之后的宽和高
	 * */
	public void adjuestViewSize() {
		// Waits for the next global layout, then sets the highlight to half the width less 16 px
		// (e.g. 416 px gives 200 px). It then unregisters itself, so it runs only once.
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewGroup.LayoutParams lp = mBgView.getLayoutParams();
				lp.width = (getWidth() - 16) / 2;
				Log.i("bluesand", lp.width + "");
				mBgView.setLayoutParams(lp);
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	public int getBgViewWidth() {
		// UNSPECIFIED specs measure the highlight's natural content width, not the width it was
		// laid out with.
		final int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mBgView.measure(width, height);
		return mBgView.getMeasuredWidth();
	}
	
	private void startAni(int sta, int end) {
		if (mCurSta != sta) {
			// Fill-after keeps the highlight drawn at the end offset while its layout position
			// stays put. Offsets are therefore relative to the original position: 0 is the left
			// half and width/2 the right.
			Animation ta = new TranslateAnimation(sta, end, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(300);
			mBgView.startAnimation(ta);
			mCurSta = sta;
		}
	}
	
	public void setLeftView(String text){
		if (mTv1 != null) {
			mTv1.setText(text);
		}
	}
	
	public void setRightView(String text){
		if (mTv2 != null) {
			mTv2.setText(text);
		}
	}
	
	public void setLeftTextSize(float size){
		if (mTv1 != null) {
			mTv1.setTextSize(size);
		}
	}
	
	public void setRightTextSize(float size){
		if (mTv2 != null) {
			mTv2.setTextSize(size);
		}
	}
	
	public void setLeftTypeface(Typeface tf, int style){
		if (mTv1 != null) {
			mTv1.setTypeface(tf, style);
		}
	}
	
	public void setRightTypeface(Typeface tf, int style){
		if (mTv2 != null) {
			mTv2.setTypeface(tf, style);
		}
	}
	
	public void wallPaperPerformClick() {
		// After any switch this clicks the left label, even when it is already selected. That
		// fires the listener and resets the colours without animating; before the first switch it
		// does nothing.
		if (1 != mCurSta) {
			mTv1.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is called before the visuals change and must be set before any click.
		onToggleListener.onToggle(v.getId());
		switch (v.getId()) {
		case R.id.tv1:
			startAni(getWidth() / 2, 0);
			((TextView)findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.white));
			((TextView)v).setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.tv2:
			startAni(0, getWidth() / 2);
			((TextView)findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.white));
			((TextView)v).setTextColor(getResources().getColor(R.color.black));
			break;
		}
	}
}
