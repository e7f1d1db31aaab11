/*
 * Binds flower products to rows in a category list. Each row has an image, a name, unit and
 * attribute labels, a price, and a section that expands to list the product's price specs. getView
 * fills the row from the product and calls setAttribute for the labels. It then calls setLister
 * for the click handlers. Whether a row is expanded is kept in the tag of the row's openlayout
 * view, not in the data. getView and the arrow click handler both read and write that tag: the
 * goods name plus "1" means open, and the goods name plus "2" means closed.
 */
package com.quarario.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarario.activity.LargerPictureActivity;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.ProductName;
import com.quarario.bean.Props;
import com.quarario.utils.AppUtils;
import com.quarario.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 鲜花分类右侧主体适配器
 */
public class ClassFlowerAdpter extends BaseAdapter {
	private List<ProductName> mList;
	private Context context;
	private Handler handler;

	public ClassFlowerAdpter(List<ProductName> mList, Context context) {
		this.mList = mList;
		this.context = context;
		handler = new Handler();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled. All views are looked up once and stored in a ViewHolder that rides on
		// the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_right_adpter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.openImag = (ImageView) convertView
					.findViewById(R.id.openImag);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.nuit_name = (TextView) convertView
					.findViewById(R.id.unit_name);
			holder.prps1 = (TextView) convertView.findViewById(R.id.prps_1);
			holder.prps2 = (TextView) convertView.findViewById(R.id.prps_2);
			holder.prps3 = (TextView) convertView.findViewById(R.id.prps_3);
			holder.prps4 = (TextView) convertView.findViewById(R.id.prps_4);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.keyLayout = (LinearLayout) convertView
					.findViewById(R.id.keyword);
			holder.myListView = (MyListView) convertView
					.findViewById(R.id.shop_mylistView);
			holder.openlayout = (LinearLayout) convertView
					.findViewById(R.id.shop_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductName name = mList.get(position);
		holder.image.setTag(name.getImage());
		// A null or empty image URL shows the local test2 drawable instead of loading through the
		// shared ImageLoader.
		if (name.getImage() != null && !"".equals(name.getImage())) {
			if (name.getImage().equals(holder.image.getTag().toString())) {
				ImageLoader.getInstance().displayImage(name.getImage(), holder.image, QuaraRioApplication.options); // options是DisplayImageOptions的对象
			}
		} else {
			holder.image.setImageResource(R.drawable.test2);
		}
		holder.name.setText(name.getGoods_name());
		// 设置关键字和详情信息
		setAttribute(holder, name);
		if (name.getPrice() != null && name.getPrice().size() > 0) {
			holder.openImag.setVisibility(View.VISIBLE);
			// With several prices, the lowest one is shown with the "起" suffix. For example,
			// prices "12.5", "8" and "20" are parsed, sorted to 8, 12.5, 20, and shown as "￥" +
			// AppUtils.getDouble(8.0) + "起". Each price string must parse as a double, or
			// Double.valueOf throws.
			if (name.getPrice().size() != 1) {
				// 对商品所属类别对价格进行排序
				List<Double> list = new ArrayList<Double>();
				for (int i = 0; i < name.getPrice().size(); i++) {
					list.add(Double.valueOf(name.getPrice().get(i).getPrice()));
				}
				Collections.sort(list);
				holder.price.setText("￥"+AppUtils.getDouble(list.get(0))+"起");
			} else {
				holder.price.setText("￥"
						+ AppUtils.getDouble(name.getPrice().get(0).getPrice()));
			}
		} else {
			// Without prices, the price text is cleared and the expand section and its arrow are hidden.
			holder.price.setText("");
			holder.openlayout.setVisibility(View.GONE);
			holder.openImag.setVisibility(View.GONE);
		}

		// goods_name + 1 is string concatenation, so a product named "Rose" is open when the tag
		// equals "Rose1". A recycled row whose tag was set by a different product does not match,
		// so it is drawn collapsed.
		if ((name.getGoods_name() + 1).equals(holder.openlayout.getTag())) {
			holder.openlayout.setVisibility(View.VISIBLE);
			holder.openImag.setImageResource(R.drawable.category_arrow1);
			// A new ShopNameAdpter is built over the price list each time an open row is bound.
			holder.myListView.setAdapter(new ShopNameAdpter(name.getPrice(),
					context, position));
		} else {
			holder.openlayout.setVisibility(View.GONE);
			holder.openImag.setImageResource(R.drawable.category_arrow2);
		}

		setLister(holder, position, name);
		return convertView;
	}

	/**
	 * 设置控件监听事件
	 * 
	 * @param holder
	 * @param position
	 * @param name
	 */
	private void setLister(final ViewHolder holder, final int position,
			final ProductName name) {
		// The arrow flips between the two tag states, changing the arrow image and the section's
		// visibility. Opening also attaches a fresh ShopNameAdpter. The state lasts only as long
		// as this row view holds the tag.
		holder.openImag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((name.getGoods_name() + 1).equals(holder.openlayout
						.getTag())) {
					holder.openlayout.setVisibility(View.GONE);
					holder.openlayout.setTag(name.getGoods_name() + 2);
					holder.openImag.setImageResource(R.drawable.category_arrow2);

				} else {
					holder.openlayout.setTag(name.getGoods_name() + 1);
					holder.openImag.setImageResource(R.drawable.category_arrow1);
					holder.openlayout.setVisibility(View.VISIBLE);
					holder.myListView.setAdapter(new ShopNameAdpter(name
							.getPrice(), context, position));
				}
			}
		});

		// 查看大图
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full-size image screen for this product, starting at index 0 with type
				// 0. The cast below requires the adapter's context to be an Activity.
				Intent intent = new Intent(context,
						LargerPictureActivity.class);
				intent.putExtra("currentIndex", 0);
				intent.putExtra("data", mList.get(position));
				intent.putExtra("type", 0);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action); 
			}
		});
	}

	/**
	 * 封装的ViewHolder类
	 * 
	 */
	private class ViewHolder {
		/**
		 * Product image; tapping it opens the larger picture screen.
		 */
		private ImageView image;
		// 展开上江背景布局
		private ImageView openImag;
		// keyword关键字的布局
		private LinearLayout keyLayout;
		// 鲜花的名称
		private TextView name;
		// 鲜花的份数单位（规格）
		private TextView nuit_name;
		// 属性列表
		private TextView prps1, prps2, prps3, prps4;
		// 鲜花的价格
		private TextView price;
		// 开放布局
		private LinearLayout openlayout;
		// 规格
		private MyListView myListView;
	}

	/**
	 * 设置关键字和详情信息
	 * 
	 * @param layout
	 * @param name
	 */
	private void setAttribute(ViewHolder layout, ProductName name) {

		// 设置keyword关键字显示
		if (name.getmProps().size() == 0) {
			// With no props at all, the whole keyword block, including the unit label, is hidden.
			layout.keyLayout.setVisibility(View.GONE);
		} else {
			layout.keyLayout.setVisibility(View.VISIBLE);
			// 份数单位
			if ("pk".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/扎");
			} else if ("kg".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/公斤");
			} else if ("si".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/枝");
			} else if ("ge".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/个");
			} else if ("ba".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/包");
			} else if ("ju".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/卷");
			} else if ("be".equals(name.getUnit_name())) {
				layout.nuit_name.setText(name.getStandard_number()+"/本");
			}
			int index = 0;
			Props props;
			// All four slots are reset first so that a recycled row does not keep labels from its
			// previous product.
			layout.prps1.setVisibility(View.INVISIBLE);
			layout.prps2.setVisibility(View.INVISIBLE);
			layout.prps3.setVisibility(View.INVISIBLE);
			layout.prps4.setVisibility(View.INVISIBLE);
			// Visible props fill the slots in order and hidden ones use no slot. For example, [A
			// shown, B hidden, C shown] puts A in prps1 and C in prps2 and leaves prps3 and prps4
			// invisible. Any visible prop after the fourth falls to the default case and is not
			// shown.
			for (int i = 0; i < name.getmProps().size(); i++) {
				props = name.getmProps().get(i);
				if(props.isVisible()){
					switch (index) {
					case 0:
						layout.prps1.setText(props.getProp_aliasname());
						layout.prps1.setVisibility(View.VISIBLE);
						break;
					case 1:
						layout.prps2.setText(props.getProp_aliasname());
						layout.prps2.setVisibility(View.VISIBLE);
						break;
					case 2:
						layout.prps3.setText(props.getProp_aliasname());
						layout.prps3.setVisibility(View.VISIBLE);
						break;
					case 3:
						layout.prps4.setText(props.getProp_aliasname());
						layout.prps4.setVisibility(View.VISIBLE);
						break;
				
					default:
						break;
					}
					index ++;
				}
			}
		}
	}
}
