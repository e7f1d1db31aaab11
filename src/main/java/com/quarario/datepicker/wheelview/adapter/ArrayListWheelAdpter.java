/*
 * Adapts a List to the wheel's text adapter. The item count is the list size, and each item's text
 * is its element cast to CharSequence. getItem reuses or inflates a row, writes that text into it,
 * and gives the row built-in styling when no item layout id was set.
 */
package com.quarario.datepicker.wheelview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarario.activity.R;
import com.quarario.utils.DensityUtil;

import java.util.List;

public class ArrayListWheelAdpter<T> extends AbstractWheelTextAdapter {
	// items
	public List<T> mList;

	/**
	 * The list is stored as given, so a null list makes getItemsCount throw.
	 */
	public ArrayListWheelAdpter(Context context, List<T> list) {
		super(context);
		this.mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}
	@Override
	protected CharSequence getItemText(int index) {
		// T must be a CharSequence such as String, or this cast throws ClassCastException.
		return (CharSequence) mList.get(index);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0 to size-1 gets null instead of a view.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);

				// With itemResourceId at -1 the row is styled here: full width, 40dp tall, black
				// 14sp single-line text, vertically centred, and cut with an ellipsis at the end.
				if (itemResourceId == -1) {
					ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							DensityUtil.dp2px(context, 40));
					textView.setLayoutParams(vl);
					textView.setTextColor(this.context.getResources().getColor(
							R.color.black));
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(14);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setLines(1);
				}
			}
			return convertView;
		}
		return null;
	}

}
