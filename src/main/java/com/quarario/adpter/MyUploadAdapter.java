/*
 * Shows a grid of image thumbnails from one folder. mDatas holds file names, and each is joined to
 * mDirPath as "dir/name", which is both the path to load and the key in the selection list.
 * Selection lives in the static SelectPhotosActivity.mSelectedImage list, shared with that screen.
 * A tap toggles the path in that list up to MAX_NUM, updates the check icon and tint, and sends
 * empty message 16 to SelectPhotosActivity.mHandler when it exists. Each bind redraws the icon and
 * tint from the list's current contents.
 */
package com.quarario.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarario.activity.R;
import com.quarario.activity.SelectPhotosActivity;
import com.quarario.utils.ImageLoader;

import java.util.List;

public class MyUploadAdapter extends BaseAdapter {
	private List<String> mDatas;
	private Context context;
	private String mDirPath;

	public MyUploadAdapter(Context context, List<String> mDatas,
			String dirPath) {
		this.mDatas = mDatas;
		this.context = context;
		this.mDirPath = dirPath;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder viewHolder;
		if (convertView == null) {
			viewHolder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.id_item_image);
			viewHolder.select = (ImageButton) convertView
					.findViewById(R.id.id_item_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Viewholder) convertView.getTag();
		}
		// The full path is built the same way here and in the selection checks, so the loaded file
		// and the selection key always match.
		ImageLoader.getInstance().loadImage(mDirPath + "/" + getItem(position),
				viewHolder.img);
		// Clears any tint a recycled cell carried before the selection state is applied below.
		viewHolder.img.setColorFilter(null);
		// A final copy lets the click listener update this cell's views.
		final Viewholder viewholder = viewHolder;
		viewHolder.img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SelectPhotosActivity.mSelectedImage.contains(mDirPath + "/"
						+ getItem(position))) // 已经选择过该图片
				{
					SelectPhotosActivity.mSelectedImage.remove(mDirPath + "/"
							+ getItem(position));
					viewholder.select
							.setImageResource(R.drawable.picture_unselected);
					viewholder.img.setColorFilter(null);
					if(SelectPhotosActivity.mHandler != null){
						SelectPhotosActivity.mHandler
						.sendEmptyMessage(16);
					}
				} else {
					// Adds the path only while the list holds fewer than MAX_NUM paths; otherwise
					// the tap just shows a toast and nothing changes.
					if (SelectPhotosActivity.mSelectedImage.size() != SelectPhotosActivity.MAX_NUM) {
						SelectPhotosActivity.mSelectedImage.add(mDirPath + "/"
								+ getItem(position));
						viewholder.select
								.setImageResource(R.drawable.pictures_selected);
						viewholder.img.setColorFilter(Color.parseColor("#77000000"));
						if(SelectPhotosActivity.mHandler != null){
								SelectPhotosActivity.mHandler
								.sendEmptyMessage(16);
						}
					}else{
						Toast.makeText(context,"你最多可以选择三张图片上传", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Sets the icon and tint from the shared list on every bind, so recycled cells show the
		// right state.
		if (SelectPhotosActivity.mSelectedImage.contains(mDirPath + "/"
				+ getItem(position))) {
			viewHolder.select.setImageResource(R.drawable.pictures_selected);
			viewHolder.img.setColorFilter(Color.parseColor("#77000000"));
		} else {
			viewHolder.select.setImageResource(R.drawable.picture_unselected);
		}

		return convertView;
	}

	private class Viewholder {
		ImageView img;
		ImageButton select;
	}
}
