/*
 * Turns vertical drags at the ends of the list into header and footer stretching. onTouchEvent
 * measures each move against the last raw Y. It grows the header at the top, or the footer's
 * bottom margin at the end. On release it starts a refresh or a load, then snaps the views back.
 * mPullRefreshing and mPullLoading stay true until the owner calls stopRefresh or stopLoadMore, so
 * the listener is called at most once per pull until then.
 */
package com.quarario.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-down-to-refresh and pull-up / footer-click to load more. The refresh header is
 * a list header only while pull-refresh is enabled, so item positions are shifted by one exactly
 * when getPullRefreshEnable() is true. Scroll listeners set by callers still get every callback.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag distance is divided by this value. A 90 px finger move stretches the header or footer
	 * by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * -1 means there is no reference point. It is reset on every action other than down and move.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this view with the superclass because the override below only stores the
		// caller's listener. onScroll and onScrollStateChanged then forward to that listener.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		addFooterView(mFooterView, null, false);
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		// An unchanged value returns early, so the header is never added twice or removed when
		// absent.
		if (enable == mEnablePullRefresh) {
			return;
		}
		mEnablePullRefresh = enable;
		if (enable) {
			addHeaderView(mHeaderView, null, false);
		} else {
			// Clears any refresh in progress so the header collapses before it leaves the list.
			mPullRefreshing = false;
			resetHeaderHeight();
			removeHeaderView(mHeaderView);
		}
	}

	public boolean getPullRefreshEnable() {
		return mEnablePullRefresh;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.mTimeTextView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void resetHeaderHeight() {
		// While refreshing, the header snaps to its content's full height. Otherwise it closes and
		// its state returns to normal.
		mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.mContent.getHeight() : 0);
		if (!mPullRefreshing) {
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive with no reference point, for example the first move after a reset.
			// It then counts as a zero delta.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only while the top row shows, and only when it is already open or
			// the drag is downward. Pushing up therefore shrinks an open header, and
			// setSelection(0) keeps the top row pinned meanwhile.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.mContent.getHeight()
							? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				}
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				mFooterView.setBottomMargin(mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO));
				mFooterView.setState(mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
						? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		// Every other action, including up and cancel, ends the pull.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && mHeaderView.getVisibleHeight() > 0) {
				// A refresh starts only if the header was pulled past its content height and no
				// refresh is already running.
				if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderView.mContent.getHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mFooterView.getBottomMargin() > 0) {
				// Past 50 px of margin a load starts. The margin always returns to 0.
				if (mEnablePullLoad && !mPullLoading && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooterView.setBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
