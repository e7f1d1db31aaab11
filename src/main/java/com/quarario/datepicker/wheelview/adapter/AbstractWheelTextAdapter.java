/*
 * Turns the texts a subclass gives through getItemText into wheel rows. Each row view is built or
 * inflated, or the passed-in view is reused, and its TextView is filled. Observers register with a
 * shared DataSetObservable.
 */
package com.quarario.datepicker.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarario.utils.DensityUtil;

/**
 * Base of the text wheel adapters. itemResourceId -1 builds a plain TextView for each item,
 * otherwise that layout is inflated and itemTextResourceId (0 = the root itself) holds the text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		this.itemResourceId = -1;
		this.itemTextResourceId = 0;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			// An out-of-range index, negative included, yields null instead of a view.
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text is shown as "", so a reused row never keeps its old text.
			textView.setText(text == null ? "" : text);
			if (itemResourceId == -1) {
				// The styling is applied again on each bind. The fixed 40 dp height makes
				// WheelView measure every plain row at exactly that height.
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DensityUtil.dp2px(context, 40)));
				textView.setTextColor(Color.BLACK);
				textView.setGravity(Gravity.CENTER);
				// The size is in sp, the unit setTextSize uses by default.
				textView.setTextSize(16);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setLines(1);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : getView(itemResourceId, parent);
	}

	protected View getView(int resource, ViewGroup parent) {
		if (resource == -1) {
			return new TextView(context);
		}
		// Resource 0 means no view. With attachToRoot false the parent supplies only layout
		// params, and the caller adds the view itself.
		return resource == 0 ? null : LayoutInflater.from(context).inflate(resource, parent, false);
	}

	protected TextView getTextView(View view, int textResource) {
		if (view == null) {
			return null;
		}
		if (textResource == 0) {
			// With text id 0 the root must itself be a TextView; any other root gives null, and
			// getItem then leaves the text unset.
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(textResource);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
