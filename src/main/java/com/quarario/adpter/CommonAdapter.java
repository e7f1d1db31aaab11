/*
 * Lists image folders as rows showing the first image, the folder name and the image count. A
 * check mark appears on the row whose position equals selectId. The caller sets the selection with
 * setSelectId. The list redraws only when the adapter is notified.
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
import com.quarario.bean.ImageFloder;
import com.quarario.utils.ImageLoader;

import java.util.List;

/**
 * 公共图片文件适配器
 */
public class CommonAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	protected Context mContext;
	protected List<ImageFloder> mDatas;
	protected final int mItemLayoutId;

	/**
	 * Starts at 0, so the first folder shows as selected until setSelectId is called.
	 */
	private int selectId;

	public CommonAdapter(Context context, List<ImageFloder> mDatas,
			int itemLayoutId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return mDatas.size();
	}

	@Override
	public ImageFloder getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler vh;
		if (convertView == null) {
			vh = new ViewHoler();
			convertView = mInflater.inflate(mItemLayoutId, null);
			vh.img = (ImageView) convertView
					.findViewById(R.id.id_dir_item_image);
			vh.selectImg = (ImageView) convertView
					.findViewById(R.id.dir_choose);
			vh.name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
			vh.number = (TextView) convertView
					.findViewById(R.id.id_dir_item_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoler) convertView.getTag();
		}

		ImageFloder item = mDatas.get(position);

		// Loads the folder's first image into the row through the project's own ImageLoader, not
		// the universal image loader used elsewhere.
		ImageLoader.getInstance().loadImage(item.getFirstImagePath(), vh.img);
		vh.name.setText(item.getName());
		// Shows the image count followed by "张", for example "12张".
		vh.number.setText(item.getCount() + "张");
		// The check mark is set on every bind, so recycled rows do not keep a stale mark.
		if (position == selectId) {
			vh.selectImg.setVisibility(View.VISIBLE);
		} else {
			vh.selectImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHoler {
		ImageView img, selectImg;
		TextView name, number;
	}

}
