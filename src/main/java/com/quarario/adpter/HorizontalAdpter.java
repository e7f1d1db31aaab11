/*
 * Binds filter options to cells in a horizontal list, showing each option's alias name. The cell
 * at selectIndex is drawn highlighted with blue text, a blue background and a visible marker line.
 * All other cells are drawn gray with the marker hidden. Callers change the highlight with
 * setSelectIndex and then refresh the list.
 */
package com.quarario.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarario.activity.R;
import com.quarario.bean.SrceenBean;

import java.util.List;

/**
 * 鲜花搜索水平listView适配器
 */
public class HorizontalAdpter extends BaseAdapter {
	private List<SrceenBean> mList;
	/**
	 * -1 matches no position, so no cell is highlighted until a selection is set.
	 */
	private int selectIndex = -1;
	private LayoutInflater inflater;
	private Context context;

	public HorizontalAdpter(List<SrceenBean> mList, Context context) {
		inflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		// Only stores the index. The highlight moves only after the list is redrawn, for example
		// through notifyDataSetChanged.
		this.selectIndex = selectIndex;
	}

	@Override
	public int getCount() {
		return (mList != null && mList.size() > 0) ? mList.size() : 0;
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
		ViewHandler handler;
		if (convertView == null) {
			handler = new ViewHandler();
			convertView = inflater.inflate(
					R.layout.class_horiontal_text_adpter, null);
			handler.conditionLinearLayout = (RelativeLayout) convertView
					.findViewById(R.id.conditionLinearLayout);
			handler.ShowCondition = (TextView) convertView
					.findViewById(R.id.ShowCon);
			handler.wire = (ImageView) convertView.findViewById(R.id.wire);
			convertView.setTag(handler);
		} else {
			handler = (ViewHandler) convertView.getTag();
		}
		// Both branches set the color, background and marker, so a recycled cell never keeps a
		// highlight from another position.
		if (selectIndex == position) {
			handler.ShowCondition.setTextColor(context.getResources()
					.getColor(R.color.class_left_text_bule));
			handler.ShowCondition.setBackgroundResource(R.drawable.login_et_bule);
			handler.wire.setVisibility(View.VISIBLE);
		} else {
			handler.ShowCondition.setTextColor(context.getResources()
					.getColor(R.color.class_left_text_gray));
			handler.ShowCondition.setBackgroundResource(R.drawable.login_et);
			// INVISIBLE rather than GONE keeps the marker's space, so cells stay the same height
			// whether selected or not.
			handler.wire.setVisibility(View.INVISIBLE);
		}
		handler.ShowCondition.setText(mList.get(position).getAliasname());
		return convertView;

	}

	class ViewHandler {
		public RelativeLayout conditionLinearLayout;
		public TextView ShowCondition;
		public ImageView wire;
	}

}
