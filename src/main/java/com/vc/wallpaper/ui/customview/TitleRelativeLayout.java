/*
 * Draws a rounded outline around its children with a title set into the top edge: a left
 * half-circle, a bottom line, a right half-circle and a top line that starts after the title text.
 * Text size comes from a dimension resource treated as sp. setTitleColor redraws at once, while
 * setText shows only on the next draw.
 */
package com.vc.wallpaper.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.vc.wallpaper.R;

public class TitleRelativeLayout extends RelativeLayout {
	private int height;
	private int width;
	private int mColor = Color.WHITE;
	private String mText = "";
	private int mTextSize;

	public TitleRelativeLayout(Context context) {
		super(context);
		initView(context);
	}

	public TitleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 数据初始化
	 *
	 * @param context
	 */
	private void initView(Context context) {
		// 字体大小
		initTextSize(context);
		// Before layout these are 0; onDraw re-reads the measured size on every draw.
		height = getHeight();
		width = getWidth();
	}

	/**
	 * 初始化字体大小
	 *
	 * @param context
	 */
	private void initTextSize(Context context) {
		TypedValue typedValue = new TypedValue();
		this.getResources().getValue(R.dimen.register_tip_text_size, typedValue, true);
		// The resource's number is reused as an sp value, e.g. 14 becomes 28 px at a scaled
		// density of 2.
		mTextSize = (int) TypedValue.complexToFloat(typedValue.data);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				mTextSize, context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final Paint pathPaint = getPaint(2);
		final Paint textPaint = getPaint(0);
		textPaint.setColor(mColor);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		// Lowers the frame's top edge by half the text size plus 6 so the title crosses it; e.g. a
		// text size of 28 gives a margin of 20.
		final int margin = mTextSize / 2 + 6;
		// Both arc rectangles are squares of side d = height - margin - 2, so the arcs are
		// semicircles. The bottom line runs between their centres, at x = d/2 + 2 and width - 2 -
		// d/2.
		final RectF rectFLeft = new RectF(2, margin, 2 + height - margin
				- 2, height - 2);
		final Path path = new Path();
		path.addArc(rectFLeft, 90, 180);
		path.moveTo((height - margin - 2) / 2 + 2, height - 2);
		path.lineTo(width - 2 - (height - margin - 2) / 2, height - 2);
		final RectF rectFRight = new RectF(width - 2 - (height - margin - 2),
				margin, width - 2, height - 2);
		if (!TextUtils.isEmpty(mText)) {
			int textWidth = (int) textPaint.measureText(mText);
			// The title is drawn from x = height/2 + 10, so the top line starts 22 px past the end
			// of the text, leaving a gap for it. With empty text no top line is added.
			path.moveTo((height / 2) + 2 + 30 + textWidth, margin);
			path.lineTo(width - 2 - (height - margin - 2) / 2, margin);
		}
		path.close();
		canvas.drawArc(rectFRight, -90, 180, false, pathPaint);
		canvas.drawText(mText, height / 2 + 2 + 8, 2 + mTextSize, textPaint);
		canvas.drawPath(path, pathPaint);
		super.onDraw(canvas);
	}

	public void setText(String text) {
		mText = text;
	}

	/**
	 * 设置文字颜色
	 *
	 * @param textColor
	 */
	public void setTitleColor(final int textColor) {
		this.mColor = textColor;
		invalidate();
	}

	/**
	 * Stroke style applies to text as well, so the title is drawn as an outline. A width of 0
	 * keeps the default hairline stroke.
	 */
	private Paint getPaint(int strokeWidth) {
		final Paint pathPaint = new Paint();
		pathPaint.setStyle(Style.STROKE);
		pathPaint.setTextSize(mTextSize);
		pathPaint.setColor(Color.WHITE);
		if (strokeWidth > 0) {
			pathPaint.setStrokeWidth(strokeWidth);
		}
		pathPaint.setAntiAlias(true);
		return pathPaint;
	}

	private void refreshUI() {
		postInvalidate();
	}
}
