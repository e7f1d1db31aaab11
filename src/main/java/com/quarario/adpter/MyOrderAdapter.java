/*
 * Renders one row per order, showing its status text, the buttons allowed for that status, a
 * nested list of its items and their total quantity. The constructor starts a GET to
 * "/member-bill/<Id>/"; its reply, with what 2, fills password and hua_price. showDialog later
 * reads these two values to show the balance and to decide whether the balance method can be
 * picked. For a status-0 order, the pay button opens the payment dialog, whose rows set the static
 * method. Confirming either posts a payment JSON to "/orders/<no>/pay/" through the caller's
 * handler, or, for "huaji", first asks for the password in inputHuaJiPass. type decides how the
 * re-buy button behaves.
 */
package com.quarario.adpter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarario.activity.CustomerServiceActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.OrderdetailActivity;
import com.quarario.activity.R;
import com.quarario.activity.SetHuaJiPayPassActivity;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.Order;
import com.quarario.bean.OrderChild;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.DialogUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {

	private List<Order> mList;
	Context context;
	/**
	 * Receives the replies to payment requests; the adapter only passes it on to
	 * NetworkConnectThread.
	 */
	private Handler hander;
	/**
	 * 0 makes re-buy call MainActivity directly; any other value messages MainActivity.mainHandler
	 * and finishes the host activity.
	 */
	private int type = 0;
	/**
	 * Static, so it is shared by every adapter instance; showDialog resets it each time the dialog
	 * opens.
	 */
	public static String method = "weixin";
	/**
	 * Filled from "spaypassword" in the balance reply; while it is empty the dialog disables the
	 * balance method and offers the set-password link.
	 */
	public static String password = "";
	/**
	 * Balance text from "nmoney", shown in brackets in the pay dialog once known.
	 */
	private String hua_price = "";
	@SuppressWarnings("deprecation")
	public MyOrderAdapter(final Context context, List<Order> list,Handler handler,int type) {
		mList = list;
		this.context = context;
		this.hander = handler;
		this.type = type;
		
		// The request runs in the background, so rows and even the pay dialog can appear before
		// the reply; until it arrives, password and hua_price keep their earlier values.
		NetworkConnectGetThread balance = new NetworkConnectGetThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					// A null or empty reply leaves both fields unchanged.
					if(msg.obj != null && !"".equals(msg.obj)){
						String json = msg.obj.toString();
						try {
							JSONObject object = new JSONObject(json);
							password = object.getString("spaypassword");
							hua_price = object.getString("nmoney");
							// The value is discarded; if the key is absent, getString throws a
							// JSONException, which is caught below after password and hua_price
							// have already been set.
							object.getString("uniqueid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}, "/member-bill/"+QuaraRioApplication.Id+"/" , 2);
		balance.start();
	}

	@Override
	public int getCount() {
		// Unlike the filter adapter, this one needs a non-null list.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MyOrderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyOrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpter_my_order, null);
			viewHolder.tv_distribution = (TextView) convertView
					.findViewById(R.id.tv_distribution);
			viewHolder.tv_freight = (TextView) convertView
					.findViewById(R.id.tv_freight);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tv_shop = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_moner = (TextView) convertView.findViewById(R.id.tv_moner);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.pay = (Button) convertView.findViewById(R.id.bt_pay);
			viewHolder.bt_logistics = (Button) convertView.findViewById(R.id.bt_logistics);
			viewHolder.listview = (MyListView) convertView.findViewById(R.id.detail_listview);
			viewHolder.detail_layout = (LinearLayout) convertView.findViewById(R.id.detail_layout);
			viewHolder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyOrderViewHolder) convertView.getTag();
		}
		final Order order = mList.get(position);
		// Freight and payment price are shown as the strings given, prefixed with ￥.
		viewHolder.tv_freight.setText("(含运费￥"+order.getAddon_price()+")");
		viewHolder.tv_moner.setText("￥"+order.getPayment_price());
		viewHolder.tv_shop.setText(order.getTo_florist_name());
		viewHolder.tv_time.setText(order.getDatetime());
		
		List<OrderChild> list = new ArrayList<OrderChild>();
		// The status must be a decimal integer string when present. A null or empty status gives
		// blank status text and hides the buttons.
		if(order.getStatus() != null && !"".equals(order.getStatus())){
		int status = Integer.parseInt(order.getStatus());
		switch (status) {
		case 0:
			/**等待支付*/
			viewHolder.tv_distribution.setText("等待支付");
			break;
		case 1:
			/**等待发货*/
			viewHolder.tv_distribution.setText("等待发货");
			break;
		case 2:
			/**配送中*/
			viewHolder.tv_distribution.setText("配送中");
			break;
		case 3:
			/**已签收*/
			viewHolder.tv_distribution.setText("已签收");
			break;
		case 4:
			/**已退款*/
			viewHolder.tv_distribution.setText("已退款");
			break;
		case 5:
			/**交易关闭*/
			viewHolder.tv_distribution.setText("交易关闭");
			break;
		case 6:
			/**已取消*/
			viewHolder.tv_distribution.setText("已取消");
			break;
		case 7:
			/**已撤单*/
			viewHolder.tv_distribution.setText("已撤单");
			break;
		case 8:
			/**交易成功*/
			viewHolder.tv_distribution.setText("交易成功");
			break;
		default:
			/**订单状态错误*/
			viewHolder.tv_distribution.setText("订单状态错误");
			break;
		}
		// Recycled rows may have had the button bar hidden in the no-status branch, so it is shown
		// again here.
		viewHolder.btn_layout.setVisibility(View.VISIBLE);
		// Status 0 shows only the pay button. Statuses 1, 2, 3 and 8 turn that button into
		// after-sale and also show re-buy. Every other status shows only re-buy.
		if(status == 0){
			viewHolder.pay.setVisibility(View.VISIBLE);
			viewHolder.pay.setText("支      付");
			viewHolder.bt_logistics.setVisibility(View.GONE);
		}else if(status == 1 || status == 2 || status ==3 || status ==8){
			viewHolder.pay.setVisibility(View.VISIBLE);
			viewHolder.pay.setText("申请售后");
			viewHolder.bt_logistics.setVisibility(View.VISIBLE);
			viewHolder.bt_logistics.setText("再次购买");
		}else{
			viewHolder.pay.setVisibility(View.GONE);
			viewHolder.bt_logistics.setVisibility(View.VISIBLE);
			viewHolder.bt_logistics.setText("再次购买");
		}
		}else{
			viewHolder.tv_distribution.setText("");
			viewHolder.btn_layout.setVisibility(View.GONE);
		}
		// The items are copied into a new list before being handed to the nested adapter.
		list.addAll(order.getmList());
		viewHolder.listview.setAdapter(new OrderDetailAdpter(context, list));
		// Sums merch_qty over the items; each value must parse as an int. Example: items with
		// quantities "2" and "3" show "5".
		int num = 0;
		if(list.size() != 0){
			for(int i=0;i<list.size();i++){
				num += Integer.parseInt(list.get(i).getMerch_qty());
			}
			viewHolder.tv_num.setText(""+num);
		}else{
			// An order with no items shows a blank count rather than "0".
			viewHolder.tv_num.setText("");
		}
		viewHolder.bt_logistics.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With type 0 the context must be a MainActivity, which opens the cart for this
				// order number. Otherwise the order number is posted with what 1 when mainHandler
				// exists, and the current activity is finished either way.
				if(type == 0){
					((MainActivity)context).intentShopCart(order.getOrder_no());
				}else{
					if(MainActivity.mainHandler != null){
						Message message = new Message();
						message.obj = order.getOrder_no();
						message.what = 1;
						MainActivity.mainHandler.sendMessage(message);
					}
					((Activity)context).finish();
				}
			}
		});
		viewHolder.pay.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-checks the status string on each click. "0" opens the pay dialog with the
				// payment price, and the after-sale codes open CustomerServiceActivity. For any
				// other status the button is hidden, so nothing happens.
				if("0".equals(order.getStatus())){
					showDialog(order.getPayment_price(),order.getOrder_no());
				}else if("1".equals(order.getStatus()) || "2".equals(order.getStatus()) || "3".equals(order.getStatus()) || "8".equals(order.getStatus())){
					Intent intent = new Intent(context, CustomerServiceActivity.class);
					intent.putExtra("order_no", order.getOrder_no());
					context.startActivity(intent);
				}
			}
		});
		viewHolder.detail_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the item area opens the detail screen for this order number.
				Intent intent = new Intent(context, OrderdetailActivity.class);
				intent.putExtra("order_no", order.getOrder_no());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Fills and wires the views that DialogUtils exposes as static fields, after obtainPayDialog
	 * and ShowDialog have been called. The context must be an Activity.
	 */
	private void showDialog(String price,final String order_no){
		// Each dialog starts from "weixin", whatever method an earlier dialog left behind.
		method = "weixin";
		View payView = DialogUtils.obtainPayDialog(context);
		final Dialog showDialog = DialogUtils.ShowDialog((Activity) context,payView, true);
		DialogUtils.pay_total_price.setText(price);
		// The balance stays unset until the balance reply has supplied a non-empty value.
		if(!hua_price.equals("")){
			DialogUtils.pay_huaji_balce.setText("("+hua_price+")");
		}
		// With no password known, the balance row is disabled, so its listener cannot switch
		// method to "huaji".
		if("".equals(password)){
			DialogUtils.pay_huaji_setpassword.setVisibility(View.VISIBLE);
			DialogUtils.pay_img_huaji.setVisibility(View.GONE);
			DialogUtils.pay_layout_huaji.setEnabled(false);
		}else{
			DialogUtils.pay_huaji_setpassword.setVisibility(View.GONE);
			DialogUtils.pay_img_huaji.setVisibility(View.VISIBLE);
		}
		DialogUtils.pay_huaji_setpassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the user to set a password, passing type 1, and closes the pay dialog.
				Intent intent = new Intent(context, SetHuaJiPayPassActivity.class);
				intent.putExtra("type", 1);
				context.startActivity(intent);
				showDialog.dismiss();
			}
		});
		
		DialogUtils.pay_layout_huaji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row marks its own image as chosen and resets the other two, then records
				// its method string.
				setPayImag(DialogUtils.pay_img_huaji,DialogUtils.pay_img_wenxin,
						DialogUtils.pay_img_zhi);
				method = "huaji";
			}
		});
		
		DialogUtils.pay_layout_wenxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayImag(DialogUtils.pay_img_wenxin,DialogUtils.pay_img_huaji,
						DialogUtils.pay_img_zhi);
				method = "weixin";
			}
		});
		
		DialogUtils.pay_layout_zhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayImag(DialogUtils.pay_img_zhi,DialogUtils.pay_img_wenxin,
						DialogUtils.pay_img_huaji);
				method = "alipay";
			}
		});
		// Balance payment needs the password first. The other methods post at once with an empty
		// password and coupon. The pay dialog closes in both cases.
		DialogUtils.pay_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if("huaji".equals(method)){
					/**判断密码*/
					inputHuaJiPass(order_no);
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", method);
					map.put("spaypassword","");
					map.put("coupon_no", "");
					String json = JosnUtils.tojson(map);
					/**发起支付请求*/
					NetworkConnectThread thread = new NetworkConnectThread(hander, "/orders/"+order_no+"/pay/", json, 2);
					thread.start();
				}
				showDialog.dismiss();
			}
		});
	}
	
	/**
	 * Reuses the activity_add_class layout as a masked password prompt and shows the soft keyboard
	 * when the dialog appears.
	 */
	private void inputHuaJiPass(final String order_out_no){
		final InputMethodManager imm = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View activity_add_class = LayoutInflater.from(context).inflate(R.layout.activity_add_class,
				null);
		final EditText add_class = (EditText) activity_add_class
				.findViewById(R.id.add_class);
		add_class.setHint("请输入你的花集密码");
		add_class.setTransformationMethod(PasswordTransformationMethod.getInstance());
		final Dialog builder = new Dialog(context);
		//设置一个监听器
		builder.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		    	imm.showSoftInput(add_class,
						InputMethodManager.SHOW_IMPLICIT);
		    }
		});
		// The dialog is shown first, and its window background and content are set afterwards.
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(activity_add_class);
		Button cancel_btn = (Button) activity_add_class
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before closing, so it is not left open over the list.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				builder.dismiss();
			}
		});
		Button ok_btn = (Button) activity_add_class
				.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				builder.dismiss();
				String classdrices = add_class
						.getText().toString();
				// An empty entry just closes the prompt and sends no payment request.
				if (!TextUtils.isEmpty(classdrices)) { //密码
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", "huaji");
					map.put("spaypassword",classdrices);
					map.put("coupon_no", "");
					String json = JosnUtils.tojson(map);
					/**发起支付请求*/
					NetworkConnectThread thread = new NetworkConnectThread(hander, "/orders/"+order_out_no+"/pay/", json, 2);
					thread.start();
				}
			}
		});
		
	}
	
	/**
	 * The first image gets image_no and the other two get image_yes; callers pass the tapped
	 * method's image first.
	 */
	private void setPayImag(ImageView imag1,ImageView imag2,ImageView imag3){
		imag1.setImageResource(R.drawable.image_no);
		imag2.setImageResource(R.drawable.image_yes);
		imag3.setImageResource(R.drawable.image_yes);
	}

	private static class MyOrderViewHolder{
		/**
		 * Cached child views of one order row, stored in the row's tag.
		 */
		private TextView tv_distribution,tv_freight,tv_num,tv_shop,tv_moner,tv_time;
		private Button pay,bt_logistics;
		private LinearLayout detail_layout,btn_layout;
		/**订单商品列表*/
		private MyListView listview;
	}
}
