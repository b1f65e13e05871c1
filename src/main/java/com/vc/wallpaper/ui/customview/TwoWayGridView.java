package com.vc.wallpaper.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling grid of numRows rows, filled column by column: position p sits in
 * column p / numRows, row p % numRows. Rows are rowHeight high; every column is as wide as the
 * first cell measured after setAdapter. Only the visible cells are children, in position order.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	private int mNumRows = 1;
	private int mRowHeight;
	private int mVerticalSpacing;
	private int mHorizontalSpacing;
	/** Width of every column, 0 until a cell has been measured. */
	private int mColumnWidth;
	/** Position whose column becomes the first visible one at the next layout, or -1. */
	private int mPendingSelection = -1;

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows adapter's cells from the start, and follows its data changes.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		resetList();
		mAdapter = adapter;
		mColumnWidth = 0;
		mPendingSelection = -1;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		requestLayout();
		invalidate();
	}

	public void setNumRows(int numRows) {
		mNumRows = Math.max(1, numRows);
		requestLayout();
	}

	public void setRowHeight(int rowHeight) {
		mRowHeight = rowHeight;
		requestLayout();
	}

	public void setVerticalSpacing(int spacing) {
		mVerticalSpacing = spacing;
		requestLayout();
	}

	public void setHorizontalSpacing(int spacing) {
		mHorizontalSpacing = spacing;
		requestLayout();
	}

	/**
	 * Jumps so that position's column is the first visible one (as far as the content allows),
	 * at the next layout.
	 */
	public void setSelection(int position) {
		stopScroll();
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getPaddingTop() + getPaddingBottom() + mNumRows * mRowHeight
				+ (mNumRows - 1) * mVerticalSpacing;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected int getMaxOffset() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0 || mColumnWidth == 0) {
			return 0;
		}
		int columns = (count + mNumRows - 1) / mNumRows;
		int content = getPaddingLeft() + columns * (mColumnWidth + mHorizontalSpacing)
				- mHorizontalSpacing + getPaddingRight();
		return Math.max(0, content - getWidth());
	}

	@Override
	protected void layoutChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			scrapChildren(0, getChildCount());
			mFirstPosition = 0;
			mOffset = 0;
			mDataChanged = false;
			return;
		}
		if (mColumnWidth == 0) {
			// No cell exists yet: the first one, freshly bound, sets the column width.
			mFirstPosition = 0;
			addCell(0, 0, null);
			measureCell(getChildAt(0));
			mColumnWidth = Math.max(1, getChildAt(0).getMeasuredWidth());
			mDataChanged = false;
		}
		int stride = mColumnWidth + mHorizontalSpacing;
		if (mPendingSelection >= 0) {
			mOffset = mPendingSelection / mNumRows * stride;
			mPendingSelection = -1;
		}
		mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));

		// Column c starts at left + c * stride; the visible ones overlap 0..getWidth().
		int left = getPaddingLeft() - mOffset;
		int firstCol = Math.max(0, (mOffset - getPaddingLeft() + mHorizontalSpacing) / stride);
		int lastCol = (getWidth() - left + stride - 1) / stride - 1;
		int first = firstCol * mNumRows;
		int last = Math.min(count - 1, (lastCol + 1) * mNumRows - 1);

		// Children still in first..last stay attached as they are; the others go to the scrap.
		int childCount = getChildCount();
		int keepFrom = Math.max(first, mFirstPosition);
		int keepTo = Math.min(last, mFirstPosition + childCount - 1);
		if (keepFrom > keepTo) {
			scrapChildren(0, childCount);
			keepFrom = first;
			keepTo = first - 1;
		} else {
			scrapChildren(keepTo - mFirstPosition + 1, childCount);
			scrapChildren(0, keepFrom - mFirstPosition);
			if (mDataChanged) {
				for (int i = 0; i <= keepTo - keepFrom; i++) {
					View child = getChildAt(i);
					detachViewFromParent(i);
					addCell(keepFrom + i, i, child);
				}
			}
		}
		for (int position = keepFrom - 1; position >= first; position--) {
			addCell(position, 0, nextScrap());
		}
		for (int position = keepTo + 1; position <= last; position++) {
			addCell(position, getChildCount(), nextScrap());
		}
		mFirstPosition = first;
		mDataChanged = false;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = first + i;
			int x = left + position / mNumRows * stride;
			int y = getPaddingTop() + position % mNumRows * (mRowHeight + mVerticalSpacing);
			if (child.isLayoutRequested() || child.getMeasuredHeight() != mRowHeight) {
				measureCell(child);
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			} else {
				// Already laid out at its size: only move it.
				child.offsetLeftAndRight(x - child.getLeft());
				child.offsetTopAndBottom(y - child.getTop());
			}
		}
	}

	/**
	 * Binds position through the adapter, offering convert (a detached cell, or null), and puts
	 * the cell at index. A convert that comes back is attached again, so it keeps its animation.
	 */
	private void addCell(int position, int index, View convert) {
		View child = mAdapter.getView(position, convert, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		if (child == convert) {
			attachViewToParent(child, index, params);
		} else {
			if (convert != null) {
				mScrap.add(convert);
			}
			addViewInLayout(child, index, params, true);
		}
	}

	private View nextScrap() {
		return mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
	}

	private void measureCell(View child) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(mRowHeight, MeasureSpec.EXACTLY));
	}
}
