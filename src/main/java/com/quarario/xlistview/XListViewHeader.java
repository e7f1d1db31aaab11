/*
 * Clips its inflated container to a height that XListView sets while the user pulls. The height
 * starts at 0, and the full content height is the threshold for a refresh. XListView reads
 * mContent and mTimeTextView directly, which is why those two fields are package-private.
 */
package com.quarario.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarario.activity.R;

/**
 * Pull-to-refresh header of XListView: shows as much of its content as the list is pulled down.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	private LinearLayout mContainer;
	View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	TextView mTimeTextView;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header closed until the first pull.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		// The arrow flips 180 degrees once releasing would start a refresh. It hides during the
		// refresh, while the progress bar shows.
		mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// The height is clamped at 0, so it is always an exact pixel count. getVisibleHeight
		// therefore never sees a match-parent or wrap-content constant.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}
}
