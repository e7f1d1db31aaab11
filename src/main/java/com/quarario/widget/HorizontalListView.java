/*
 * Lays adapter items left to right from a scroll offset. Touches go through a GestureDetector,
 * whose scroll callback changes mOffset and requests layout. onLayout then returns every child to
 * the pool, binds and measures each adapter item again, adds only those overlapping the view and
 * recomputes mMaxOffset. mFirstPosition, set during layout, maps a tapped child back to its
 * adapter position.
 */
package com.quarario.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * AdapterView laying its items out left to right; a horizontal drag scrolls them and a tap on an
 * item goes to the OnItemClickListener. Rows are bound again on every layout, also after a tap.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the start, kept between 0 and mMaxOffset.
	 */
	private int mOffset;
	private int mMaxOffset;
	private int mFirstPosition;
	/**
	 * Views handed back to the adapter as convertView, one per getView call.
	 */
	private LinkedList<View> mRecycled = new LinkedList<View>();
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mOffset = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector see the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left; e.g. offset 100, max 120 and
				// distanceX 30 clamp to 120.
				mOffset = Math.max(0, Math.min(mMaxOffset, mOffset + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						requestLayout();
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		// Views from the previous adapter are dropped, not offered to the new one.
		mRecycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private View obtain(int position, int heightSpec) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams lp = child.getLayoutParams();
		// The item picks its own width; a positive layout height is used exactly, else the given
		// height spec.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightSpec);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only an inexact height asks item 0 for its height, and that view goes back to the pool.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = obtain(0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRecycled.add(child);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int width = right - left;
		int height = bottom - top;
		int x = -mOffset;
		mFirstPosition = -1;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = obtain(i, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int w = child.getMeasuredWidth();
			// Only items overlapping 0 to width are added; e.g. width 300, offset 50 and 100 px
			// items place item 0 at -50 and item 3 at 250, while item 4 at 350 is pooled.
			if (x + w > 0 && x < width) {
				if (mFirstPosition < 0) {
					mFirstPosition = i;
				}
				addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
						: generateDefaultLayoutParams(), true);
				child.layout(x, 0, x + w, child.getMeasuredHeight());
			} else {
				mRecycled.add(child);
			}
			x += w;
		}
		// x plus mOffset is the total item width, so 500 px of items in a 300 px view allow 200.
		mMaxOffset = Math.max(0, x + mOffset - width);
		// If the items shrank below the current offset, the offset is clamped and laid out again.
		if (mOffset > mMaxOffset) {
			mOffset = mMaxOffset;
			requestLayout();
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | hands every event to both the detector and the children.
		return mGesture.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}
}
