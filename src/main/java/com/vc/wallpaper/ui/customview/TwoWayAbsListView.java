package com.vc.wallpaper.ui.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Horizontally scrolling list of adapter cells. The content is moved by an offset (0 to
 * getMaxOffset()) through drags, flings and smoothScrollBy; the subclass lays the visible cells
 * out for the current offset in layoutChildren. Cells that leave the screen are kept detached and
 * handed back to the adapter as convertView.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	/**
	 * Told of scroll state changes, and of the visible cells after every layout and every move.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

		void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DOWN = 1;
	private static final int TOUCH_SCROLL = 2;

	protected ListAdapter mAdapter;
	/** Adapter position of child 0. Children hold consecutive positions. */
	protected int mFirstPosition;
	/** How far the content is scrolled to the left, in pixels. */
	protected int mOffset;
	/** Set when the adapter's data changed; layoutChildren then binds the visible cells again. */
	protected boolean mDataChanged;
	/** Cells detached from this view, offered to getView as convertView. */
	protected final ArrayList<View> mScrap = new ArrayList<View>();

	protected final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private Drawable mSelector;

	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private int mTouchMode = TOUCH_NONE;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private long mDownTime;

	/** Steps a fling or smooth scroll once a frame until the scroller is done. */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
			}
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	};

	public TwoWayAbsListView(Context context) {
		this(context, null);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	/**
	 * Brings the children in line with the adapter and mOffset (clamping it first).
	 */
	protected abstract void layoutChildren();

	/**
	 * Largest offset: content width minus view width, 0 when the content is narrower.
	 */
	protected abstract int getMaxOffset();

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * Only kept: no selector is drawn.
	 */
	public void setSelector(Drawable selector) {
		mSelector = selector;
	}

	/**
	 * Scrolls the content by distance pixels over duration ms. The offset stays within its
	 * bounds.
	 */
	public void smoothScrollBy(int distance, int duration) {
		removeCallbacks(mScrollRunnable);
		mScroller.startScroll(mOffset, 0, distance, 0, duration);
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		postOnAnimation(mScrollRunnable);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
		reportScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearScrap();
	}

	/**
	 * Moves the content to offset x, clamped, and reports the scroll when it changed.
	 */
	protected void setOffset(int x) {
		x = Math.max(0, Math.min(x, getMaxOffset()));
		if (x != mOffset) {
			mOffset = x;
			layoutChildren();
			invalidate();
			reportScroll();
		}
	}

	/**
	 * Stops a running fling or smooth scroll.
	 */
	protected void stopScroll() {
		removeCallbacks(mScrollRunnable);
		mScroller.abortAnimation();
		setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Drops every cell and goes back to the start, for a new adapter.
	 */
	protected void resetList() {
		stopScroll();
		removeAllViewsInLayout();
		clearScrap();
		mFirstPosition = 0;
		mOffset = 0;
		mDataChanged = false;
	}

	/**
	 * Detaches the children from index start to end (exclusive) into the scrap heap.
	 */
	protected void scrapChildren(int start, int end) {
		for (int i = end - 1; i >= start; i--) {
			View child = getChildAt(i);
			detachViewFromParent(i);
			mScrap.add(child);
		}
	}

	private void clearScrap() {
		for (View view : mScrap) {
			removeDetachedView(view, false);
		}
		mScrap.clear();
	}

	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mOnScrollListener.onScroll(this, 0, 0, 0);
		} else {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), count);
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			checkSlop(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return mTouchMode == TOUCH_SCROLL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The same down may already have come through onInterceptTouchEvent.
			if (ev.getDownTime() != mDownTime) {
				startTouch(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (checkSlop(ev)) {
				// Only whole pixels are taken from mLastX, so slow drags lose nothing.
				int dx = (int) (mLastX - ev.getX());
				setOffset(mOffset + dx);
				mLastX -= dx;
			}
			break;
		case MotionEvent.ACTION_UP:
			trackVelocity(ev);
			if (mTouchMode == TOUCH_SCROLL) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mScroller.fling(mOffset, 0, -velocity, 0, 0, getMaxOffset(), 0, 0);
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mScrollRunnable);
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else if (mTouchMode == TOUCH_DOWN) {
				clickChildAt((int) mDownX, (int) mDownY);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchMode == TOUCH_SCROLL) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.clear();
		trackVelocity(ev);
		mDownTime = ev.getDownTime();
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastX = mDownX;
		// A touch during a fling catches it and keeps scrolling by hand.
		boolean moving = !mScroller.isFinished();
		removeCallbacks(mScrollRunnable);
		mScroller.abortAnimation();
		if (moving) {
			mTouchMode = TOUCH_SCROLL;
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		} else {
			mTouchMode = TOUCH_DOWN;
		}
	}

	/**
	 * Turns a pressed touch into a scroll once it moves past the slop, mostly sideways. A mostly
	 * vertical move ends it. Returns whether the touch is scrolling.
	 */
	private boolean checkSlop(MotionEvent ev) {
		if (mTouchMode == TOUCH_DOWN) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mTouchMode = TOUCH_SCROLL;
				mLastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			} else if (dy > mTouchSlop) {
				mTouchMode = TOUCH_NONE;
			}
		}
		return mTouchMode == TOUCH_SCROLL;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
	}

	private void endTouch() {
		mTouchMode = TOUCH_NONE;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickChildAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}
