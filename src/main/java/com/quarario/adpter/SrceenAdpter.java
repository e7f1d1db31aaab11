/*
 * Feeds a string array into list rows that each show one TextView. The row at index select is
 * coloured with class_left_text_bule and every other row with class_left_text_gray.
 */
package com.quarario.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarario.activity.R;

/**
 * 订单状态筛选下拉列表适配器
 */
public class SrceenAdpter extends BaseAdapter {

	private String[] mList;
	private Context context;
	private int select = 0;

	public SrceenAdpter(String[] list, Context context) {
		this.mList = list;
		this.context = context;
	}

	/**
	 * Only stores the index. Rows take the new colour once the list redraws them, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	public int getSelect() {
		return select;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_select_adpter, null);
			text = (TextView) convertView.findViewById(R.id.select);
			// The tag holds the TextView, so a reused row skips findViewById.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(mList[position]);
		text.setTextColor(context.getResources().getColor(
				position == select ? R.color.class_left_text_bule : R.color.class_left_text_gray));
		return convertView;
	}
}
