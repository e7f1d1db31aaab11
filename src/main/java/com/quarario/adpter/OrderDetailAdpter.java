/*
 * Adapter for an order's goods: each row shows an OrderChild's image, name, description, quantity
 * and price. Images load through the shared Universal Image Loader instance with
 * QuaraRioApplication.options. Rows are recycled through a ViewHolder kept as the view tag, and a
 * null list shows no rows.
 */
package com.quarario.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.OrderChild;
import com.quarario.utils.AppUtils;

import java.util.List;

/**
 * 订单商品列表适配器
 */
public class OrderDetailAdpter extends BaseAdapter {

	private List<OrderChild> mList;
	private Context context;

	public OrderDetailAdpter(Context context, List<OrderChild> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_detail_adpter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_order);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.srceen = (TextView) convertView.findViewById(R.id.tv_srceen);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderChild child = mList.get(position);
		// A null or empty image URL shows the bundled test2 drawable instead. Setting it
		// explicitly also replaces any image a recycled row still holds.
		if (child.getMerch_image() != null && !"".equals(child.getMerch_image())) {
			ImageLoader.getInstance().displayImage(child.getMerch_image(), holder.image, QuaraRioApplication.options);
		} else {
			holder.image.setImageResource(R.drawable.test2);
		}
		holder.name.setText(child.getMerch_name());
		// A null description becomes empty text, so a recycled row never shows the previous row's
		// description.
		holder.srceen.setText(child.getMerch_desc() != null ? child.getMerch_desc() : "");
		// Quantity shows as "X" plus the number, such as X3. The price is shown after "￥" in the
		// format produced by AppUtils.getDouble.
		holder.num.setText("X" + child.getMerch_qty());
		holder.price.setText("￥" + AppUtils.getDouble(child.getCurr_price()));
		return convertView;
	}

	/**
	 * Holds the five views of a row, looked up once when the row is inflated.
	 */
	private class ViewHolder {
		ImageView image;
		TextView name, srceen, num, price;
	}
}
