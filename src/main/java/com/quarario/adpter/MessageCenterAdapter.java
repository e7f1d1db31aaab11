/*
 * Adapter for the message list: each row shows a MessageBean's title and content, plus an unread
 * marker. Rows are recycled through a ViewHolder kept as the view tag, and a null list shows no
 * rows.
 */
package com.quarario.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarario.activity.R;
import com.quarario.bean.MessageBean;

import java.util.List;

/**
 * 消息中心列表适配器
 */
public class MessageCenterAdapter extends BaseAdapter {

	private List<MessageBean> mList;
	private Context context;

	public MessageCenterAdapter(Context context, List<MessageBean> list) {
		this.context = context;
		this.mList = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.messagecenter_list_adapter, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageBean bean = mList.get(position);
		// 未读消息显示红点
		holder.iv.setVisibility(bean.isIs_read() ? View.INVISIBLE : View.VISIBLE);
		holder.title.setText(bean.getTitle());
		holder.content.setText(bean.getContent());
		return convertView;
	}

	/**
	 * Caches the three looked-up views of a row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView iv;
		TextView title, content;
	}
}
