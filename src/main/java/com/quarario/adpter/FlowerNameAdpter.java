/*
 * Adapter for the left-hand category list of FlowerName entries, with one row highlighted. The row
 * at selctIndex gets blue text on white, and every other row gets gray text on the list
 * background. setSelctIndex only stores the index, so the list must be refreshed by the caller
 * before the change shows.
 */
package com.quarario.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarario.activity.R;
import com.quarario.bean.FlowerName;

import java.util.List;

/**
 * 鲜花分类左侧品类适配器
 */
public class FlowerNameAdpter extends BaseAdapter {

	private List<FlowerName> mList;
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted before any choice; an index outside the list
	 * highlights no row.
	 */
	private int selctIndex = 0;

	public FlowerNameAdpter(Context context, List<FlowerName> list) {
		this.context = context;
		this.mList = list;
	}

	public void setSelctIndex(int selctIndex) {
		this.selctIndex = selctIndex;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_left_adpter, null);
			name = (TextView) convertView.findViewById(R.id.class_name);
			// The tag holds the TextView itself, so a recycled row skips findViewById.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(mList.get(position).getName());
		// Each branch sets both text color and background, so a recycled row never keeps another
		// row's highlight.
		if (position == selctIndex) {
			name.setTextColor(context.getResources().getColor(R.color.class_left_text_bule));
			name.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			name.setTextColor(context.getResources().getColor(R.color.class_left_text_gray));
			name.setBackgroundColor(context.getResources().getColor(R.color.class_left_bg));
		}
		return convertView;
	}
}
