/*
 * Binds one row per filter group, showing the group's title over a horizontal list of its options.
 * Each bind builds a fresh HorizontalAdpter, so the chosen index of each group is kept in selects
 * and restored on every bind. Tapping an option toggles its selection and saves the new index. It
 * then posts the tapped SrceenBean to ClassificationFragment.mHandler, with what 7 when an option
 * was selected and 6 when the selection was cleared.
 */
package com.quarario.adpter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarario.activity.R;
import com.quarario.bean.SrceenBean;
import com.quarario.bean.SrceenName;
import com.quarario.fragment.ClassificationFragment;
import com.quarario.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类更多筛选adpter
 */
public class MoreScreenAdpter extends BaseAdapter {
	
	private List<SrceenName> mList;
	private Context context;
	/** The chosen value of each filter group, given back to the row when it is bound again. */
	private Map<SrceenName, Integer> selects = new HashMap<SrceenName, Integer>();
	/**
	 * Keeps the caller's list by reference, so changes made to it show up after
	 * notifyDataSetChanged.
	 */
	public MoreScreenAdpter(List<SrceenName> list, Context contexts) {
		mList = list;
		context = contexts;
	}
	@Override
	public int getCount() {
		// A null or empty list yields zero rows instead of failing.
		if (mList != null && mList.size() > 0) {
			return mList.size();
		} else {
			return 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the row and caches its views only for new rows; recycled rows reuse the
		// ViewHolder stored in the tag.
		if(convertView == null){
			viewHolder =new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.class_horiontal_adpter, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.choice_name);
			viewHolder.mListView = (HorizontalListView) convertView.findViewById(R.id.color_horizontallist);
			convertView.setTag(viewHolder);
		}else{
			viewHolder =(ViewHolder) convertView.getTag();
		}
		final SrceenName name = mList.get(position);
		viewHolder.name.setText(name.getName());
		List<SrceenBean> list = new ArrayList<SrceenBean>();
		list.addAll(name.getSrceen());
		// A new inner adapter starts with no selection, so without the lookup in selects a
		// recycled or scrolled-back row would lose its chosen option.
		final HorizontalAdpter adpter = new HorizontalAdpter(name.getSrceen(), context);
		if (selects.containsKey(name)) {
			adpter.setSelectIndex(selects.get(name));
		}
		viewHolder.mListView.setAdapter(adpter);
		viewHolder.mListView.setTag(position);
		viewHolder.mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the option that is already selected clears it to -1 and sends 6; tapping
				// any other option selects it and sends 7. Example: with index 2 selected, tapping
				// 2 gives -1 and what 6, while tapping 3 gives 3 and what 7.
				int what = 6;
				SrceenBean srceenBean = name.getSrceen().get(position);
				if(position == adpter.getSelectIndex()){
					adpter.setSelectIndex(-1);
					what = 6;
				}else{
					adpter.setSelectIndex(position);
					what = 7;
				}
				// Stored even when it is -1, so a rebind restores the cleared state rather than
				// skipping the lookup.
				selects.put(name, adpter.getSelectIndex());
				// The message goes out only while the fragment's handler exists; the selection is
				// saved either way.
				if(ClassificationFragment.mHandler != null){
					Message msMessage = new Message();
					msMessage.what = what;
					msMessage.obj = srceenBean;
					ClassificationFragment.mHandler.sendMessage(msMessage);
				}
				// Redraws the horizontal list so the highlight moves to the new index.
				adpter.notifyDataSetChanged();	
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView name;
		HorizontalListView mListView;
	}
}
