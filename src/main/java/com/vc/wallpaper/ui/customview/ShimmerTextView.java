package com.vc.wallpaper.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title text of the recent and popular tabs.
 */
public class ShimmerTextView extends TextView {

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
