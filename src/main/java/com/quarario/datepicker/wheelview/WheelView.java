/*
 * Wheel state is currentItem plus scrollingOffset, the pixel shift of all rows. Drags and Scroller
 * animations both pass deltas to doScroll, which folds whole item heights of offset into
 * currentItem. moveTo and the animator settle the offset to zero or to one item. Row views come
 * from the adapter, are measured once for itemHeight and are reused per slot through cache.
 */
package com.quarario.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quarario.activity.R;
import com.quarario.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items; the current item sits in the middle over the centre
 * drawable. Dragging scrolls it and on release it settles on the nearest item (scrolling listeners
 * hear started/finished); a tap on an item reports it to the clicking listeners and scrolls to it.
 * A cyclic wheel showing one item is a ticker: while shown it moves on one item every 3 s.
 */
public class WheelView extends View {
	private static final int TICK = 3000;
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private boolean drawShadows = true;
	private Drawable centerDrawable;
	private GradientDrawable topShadow, bottomShadow;
	private int itemHeight;
	/**
	 * Pixels the rows are shifted from rest. Positive moves them down toward earlier items, and
	 * doScroll keeps it under one item height.
	 */
	private int scrollingOffset;
	private boolean scrolling, touching, dragged;
	private float downY, lastY;
	private int touchSlop, lastScrollY;
	private Scroller scroller;
	/**
	 * One reused view per drawing slot, indexed by slot rather than by item.
	 */
	private List<View> cache = new ArrayList<View>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Runs only for a cyclic one-row wheel with at least two items that is idle and shown;
			// -itemHeight advances one item. It always reposts, so it keeps ticking until
			// detached.
			if (cyclic && visibleItems == 1 && getItemsCount() > 1 && !touching && !scrolling && isShown()) {
				moveTo(-getItemHeight());
			}
			postDelayed(this, TICK);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		int[] colors = { 0xDDFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// The old views came from the previous adapter, and itemHeight 0 makes the next
		// getItemHeight measure again.
		cache.clear();
		itemHeight = 0;
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// A cyclic wheel wraps both ways, so -1 with 12 items becomes 11; otherwise the index is
		// clamped into 0..count-1.
		currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		centerDrawable = getResources().getDrawable(resource);
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		// Adding a listener twice is ignored here, but a clicking listener added twice is called
		// twice.
		if (!scrollingListeners.contains(listener)) {
			scrollingListeners.add(listener);
		}
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Gets the view of item index from the adapter, reusing the view last drawn in slot. */
	private View item(int slot, int index, int widthSpec) {
		while (cache.size() <= slot) {
			cache.add(null);
		}
		View v = viewAdapter.getItem(index, cache.get(slot), null);
		cache.set(slot, v);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A positive layout height is used exactly, so a row with fixed-height params measures to
		// that height; any other row measures freely.
		v.measure(widthSpec, lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			// Item 0 sets the height for every row. It is measured once and cached until
			// setViewAdapter resets it.
			itemHeight = item(0, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)).getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			for (int i = 0; i < getItemsCount(); i++) {
				width = Math.max(width, item(0, i, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)).getMeasuredWidth());
			}
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int h = getItemHeight();
		if (count == 0 || h == 0) {
			return;
		}
		int top = (getHeight() - h) / 2;
		centerDrawable.setBounds(0, top, getWidth(), top + h);
		centerDrawable.draw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// One extra row on each side covers rows sliding in: 5 visible items give half 3, rows
		// -3..3 and slots 0..6.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View v = item(i + half, index, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, v.getMeasuredHeight());
			canvas.save();
			canvas.translate(getPaddingLeft(), top + i * h + scrollingOffset + (h - v.getMeasuredHeight()) / 2);
			v.draw(canvas);
			canvas.restore();
		}
		if (drawShadows) {
			topShadow.setBounds(0, 0, getWidth(), top);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, top + h, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemHeight() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag; forceFinished stops any running
			// settle animation.
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			touching = true;
			dragged = false;
			downY = lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragged && Math.abs(y - downY) > touchSlop) {
				dragged = true;
				startScrolling();
			}
			if (dragged) {
				int dy = (int) (y - lastY);
				doScroll(dy);
				// Adding the truncated dy, instead of setting lastY to y, keeps the sub-pixel
				// remainder for the next move.
				lastY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			int h = getItemHeight();
			if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
				int distance = (int) y - getHeight() / 2;
				// Rounds to the nearest row. With rows of 40 and a height of 200, y 170 gives
				// distance 70 and (70 + 20) / 40 = 2, y 30 gives -2, and y 110 gives 0.
				int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
				int index = currentItem + items;
				if (cyclic) {
					index = (index % getItemsCount() + getItemsCount()) % getItemsCount();
				}
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, index);
					}
					// A tap on another row animates to that row; break skips the settle below.
					if (items != 0) {
						moveTo(-items * h);
						break;
					}
				}
			}
			if (scrolling || scrollingOffset != 0) {
				// Settles to the nearer row. With rows of 40, an offset of 25 animates to 40,
				// which doScroll turns into the previous item, while an offset of 15 returns to 0.
				moveTo(Math.abs(scrollingOffset) > h / 2 ? (scrollingOffset > 0 ? h : -h) : 0);
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Animates the offset to target px; whole items passed on the way change the current item. */
	private void moveTo(int target) {
		startScrolling();
		lastScrollY = 0;
		// The Scroller runs from 0 to the distance still needed over 400 ms; lastScrollY 0 matches
		// its start.
		scroller.startScroll(0, 0, 0, target - scrollingOffset, 400);
		// Removing the animator first keeps a single loop when moveTo is called during an
		// animation.
		removeCallbacks(animator);
		postOnAnimation(animator);
	}

	private void doScroll(int delta) {
		int h = getItemHeight(), count = getItemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		// With rows of 40 at item 5, a delta of 90 gives offset 90 and items 2, so the wheel moves
		// to item 3 with 10 px left over.
		scrollingOffset += delta;
		int items = scrollingOffset / h;
		int pos = currentItem - items;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			items = currentItem;
			pos = 0;
			scrollingOffset = items * h;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = items * h;
		}
		scrollingOffset -= items * h;
		// Stops the first row from being pulled down, or the last row up, beyond the centre.
		if (!cyclic && (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		currentItem = pos;
		invalidate();
	}

	private Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postOnAnimation(this);
			} else if (scrolling && !touching) {
				scrolling = false;
				scrollingOffset = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(WheelView.this);
				}
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The ticker starts on attach and is removed on detach, so it does not run for a detached
		// view.
		postDelayed(ticker, TICK);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}
