/*
 * Checks out the cart lines passed in "shop_list". It shows totals from the extras, loads the
 * default address and the member's bill, and lets the user choose Huaji balance, Alipay or WeChat.
 * Settlement first posts the order (reply 3), stores order_no, then posts a pay request for it
 * (reply 4). Once order_no is set, later settlements skip creation and only pay that order. Every
 * network reply comes back through one Handler keyed by what, which reads the method, addr and
 * order_no fields set by the click handlers.
 */
package com.quarario.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.alipay.util.PayResult;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.Addr;
import com.quarario.bean.Props;
import com.quarario.bean.ShopCart;
import com.quarario.fragment.ShoppingCartFragment;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AlipayUtils;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.Constants;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.widget.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单: address, payment way and note for the cart lines; settlement creates the order and pays it.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_name, tv_phone, tv_city, tv_area, tv_minute, hua_balace, setpassword;
	private View pay_hua, pay_zhi, pay_wei;
	private ImageView pay_hua_imag, pay_zhi_imag, pay_wei_imag;
	private EditText remarks;
	private List<ShopCart> shopList;
	private Addr addr;
	/**
	 * One of "weixin", "alipay" or "huaji". It is read both when the pay request is built and when
	 * its reply is handled.
	 */
	private String method = "weixin";
	/**
	 * Password sent with the pay request. settle overwrites it each time, with "" for Alipay and
	 * WeChat.
	 */
	private String spaypassword = "";
	/** 已生成的订单号，支付未完成时再次结算只支付此订单 */
	private String order_no;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		shopList = (List<ShopCart>) getIntent().getSerializableExtra("shop_list");
		// The discount extra is shown as the delivery charge and added to the total. For example,
		// total 100 and discount 8 show 108 in both payment fields, as formatted by
		// AppUtils.getDouble.
		double total = getIntent().getDoubleExtra("total_price", 0);
		double fee = getIntent().getDoubleExtra("discount", 0);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		hua_balace = (TextView) findViewById(R.id.hua_balace);
		setpassword = (TextView) findViewById(R.id.setpassword);
		pay_hua = findViewById(R.id.pay_hua);
		pay_zhi = findViewById(R.id.pay_zhi);
		pay_wei = findViewById(R.id.pay_wei);
		pay_hua_imag = (ImageView) findViewById(R.id.pay_hua_imag);
		pay_zhi_imag = (ImageView) findViewById(R.id.pay_zhi_imag);
		pay_wei_imag = (ImageView) findViewById(R.id.pay_wei_imag);
		remarks = (EditText) findViewById(R.id.remarks);
		((TextView) findViewById(R.id.tv_total_prices)).setText("￥" + AppUtils.getDouble(total));
		((TextView) findViewById(R.id.tv_distribution)).setText("￥" + AppUtils.getDouble(fee));
		((TextView) findViewById(R.id.tv_actual_payment)).setText("￥" + AppUtils.getDouble(total + fee));
		((TextView) findViewById(R.id.pay_price)).setText("￥" + AppUtils.getDouble(total + fee));
		((MyListView) findViewById(R.id.shop_listview)).setAdapter(new shopListAdpter());
		// Every clickable control routes to onClick. choice_addr and setpassword open screens
		// whose results return through onActivityResult.
		int[] ids = { R.id.ibt_back, R.id.choice_addr, R.id.pay_hua, R.id.pay_zhi, R.id.pay_wei, R.id.setpassword,
				R.id.settlement };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Two separate request threads start here: reply 1 carries the address list and reply 2
		// the bill. Their replies may arrive in either order.
		new NetworkConnectGetThread(handler, "/member-address/", 1).start();
		loadBill();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Reloads the balance and pay-password state. onActivityResult also calls it on result code 9.
	 */
	private void loadBill() {
		new NetworkConnectGetThread(handler, "/member-bill/" + QuaraRioApplication.Id + "/", 2).start();
	}

	/**
	 * Both the default address from reply 1 and an address picked in AddressManageActivity pass
	 * through here. addr is therefore non-null once any address is shown, and settlement refuses
	 * to run while it is null.
	 */
	private void setAddr(Addr a) {
		addr = a;
		tv_name.setText(a.getConsignee());
		tv_phone.setText(a.getPhone_mob());
		tv_city.setText(a.getChinese_province());
		tv_area.setText(a.getChinese_city());
		tv_minute.setText(a.getChinese_town() + " " + a.getAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.choice_addr:
			Intent intent = new Intent(this, AddressManageActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.setpassword:
			Intent pass = new Intent(this, SetHuaJiPayPassActivity.class);
			pass.putExtra("type", 0);
			startActivityForResult(pass, 2);
			break;
		case R.id.pay_hua:
			setPayImag(pay_hua_imag, pay_zhi_imag, pay_wei_imag);
			method = "huaji";
			break;
		case R.id.pay_zhi:
			setPayImag(pay_zhi_imag, pay_hua_imag, pay_wei_imag);
			method = "alipay";
			break;
		case R.id.pay_wei:
			setPayImag(pay_wei_imag, pay_hua_imag, pay_zhi_imag);
			method = "weixin";
			break;
		case R.id.settlement:
			if (addr == null) {
				Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			} else if ("huaji".equals(method)) {
				// Huaji asks for the password first; the dialog calls settle only with a non-empty
				// entry.
				inputHuaJiPass();
			} else {
				settle("");
			}
			break;
		}
	}

	/**
	 * Shared entry for new and retried payments. When order_no is already set, it pays that order
	 * again with the current method and password instead of creating another. Otherwise it joins
	 * the cart ids with commas (ids 12, 15 and 20 give "12,15,20") and posts the order; reply 3
	 * then calls pay.
	 */
	private void settle(String password) {
		spaypassword = password;
		startProgressDialog(R.string.loading);
		if (order_no != null) {
			pay();
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (ShopCart cart : shopList) {
			ids.append(ids.length() == 0 ? "" : ",").append(cart.getId());
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("addr_id", addr.getAddr_id());
		map.put("remarks", remarks.getText().toString());
		map.put("cart_ids", ids.toString());
		map.put("location", MainActivity.cityId + "");
		/**生成订单*/
		new NetworkConnectThread(handler, "/orders/", JosnUtils.tojson(map), 3).start();
	}

	/**
	 * Requires order_no to be set; settle calls it on a retry and reply 3 calls it after creation.
	 * coupon_no is always sent empty.
	 */
	private void pay() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", method);
		map.put("spaypassword", spaypassword);
		map.put("coupon_no", "");
		/**发起支付请求*/
		new NetworkConnectThread(handler, "/orders/" + order_no + "/pay/", JosnUtils.tojson(map), 4).start();
	}

	private void inputHuaJiPass() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the add_class field and the cancel_btn and ok_btn buttons of the inflated layout
		// are used. The hint and password masking are applied here.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_add_class, null);
		final EditText add_class = (EditText) view.findViewById(R.id.add_class);
		add_class.setHint("请输入你的花集密码");
		add_class.setTransformationMethod(PasswordTransformationMethod.getInstance());
		final Dialog builder = new Dialog(this);
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(view);
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(add_class.getWindowToken(), 0);
				builder.dismiss();
			}
		});
		((Button) view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(add_class.getWindowToken(), 0);
				builder.dismiss();
				// The dialog closes even on empty input, which then triggers nothing.
				String password = add_class.getText().toString();
				if (!TextUtils.isEmpty(password)) {
					settle(password);
				}
			}
		});
	}

	/**
	 * The first argument is the chosen option and gets image_no, and the other two get image_yes.
	 * For example, choosing pay_zhi gives zhi image_no while hua and wei get image_yes.
	 */
	private void setPayImag(ImageView imag1, ImageView imag2, ImageView imag3) {
		imag1.setImageResource(R.drawable.image_no);
		imag2.setImageResource(R.drawable.image_yes);
		imag3.setImageResource(R.drawable.image_yes);
	}

	/** 打开我的订单(待收货)并关闭本页 */
	private void openOrders() {
		Intent intent = new Intent(this, MyOrderActivity.class);
		intent.putExtra("status", 1);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 with data carries the chosen Addr. Result code 9 reloads the bill, so the
		// balance and password state shown are refreshed.
		if (resultCode == 1 && data != null) {
			setAddr((Addr) data.getSerializableExtra("addr"));
		} else if (resultCode == 9) {
			loadBill();
		}
	}

	// 1 默认地址, 2 余额和支付密码, 3 生成订单, 4 支付请求, 5 支付宝结果
	private Handler handler = new Handler() {
		// The error cases, replies 3 and 4 stop the dialog, while replies 1, 2 and 5 leave it
		// alone. Reply 3 keeps it showing across the follow-up pay request and stops it only if
		// the reply cannot be parsed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				stopProgressDialog();
				if (!NetManager.instance().isNetworkConnected(getApplicationContext())) {
					AppUtils.toastNet(getApplicationContext());
				} else {
					AppUtils.toastData(getApplicationContext());
				}
				break;
			case -2:
				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						String error = JosnUtils.JsonStrTrim(new JSONObject(msg.obj.toString()));
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// Skipped once addr is set, so an address the user already picked is not replaced
				// if this list arrives late. Every entry whose default_flag is "1" goes through
				// setAddr, so with several, the last one stays.
				if (msg.obj != null && !"".equals(msg.obj) && addr == null) {
					try {
						JSONArray array = new JSONArray(msg.obj.toString());
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							if ("1".equals(o.getString("default_flag"))) {
								Addr a = new Addr();
								a.setAddr_id(o.getString("addr_id"));
								a.setConsignee(o.getString("consignee"));
								a.setPhone_mob(o.getString("phone_mob"));
								a.setChinese_province(o.getString("chinese_province"));
								a.setChinese_city(o.getString("chinese_city"));
								a.setChinese_town(o.getString("chinese_town"));
								a.setAddress(o.getString("address"));
								a.setDefault_flag("1");
								setAddr(a);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						hua_balace.setText("(" + object.getString("nmoney") + ")");
						// 未设置支付密码时不能用花集币支付
						boolean set = !"".equals(object.getString("spaypassword"));
						// An empty spaypassword from the server shows the prompt to set one, hides
						// the Huaji tick and stops the Huaji row taking clicks; a non-empty one
						// does the reverse.
						setpassword.setVisibility(set ? View.GONE : View.VISIBLE);
						pay_hua_imag.setVisibility(set ? View.VISIBLE : View.GONE);
						pay_hua.setEnabled(set);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				try {
					// order_no is stored before paying, so a failed or cancelled payment leaves it
					// set, and the next settlement pays the same order. Message 6 goes to the cart
					// fragment's handler only when that handler exists.
					order_no = new JSONObject(String.valueOf(msg.obj)).getString("order_no");
					if (ShoppingCartFragment.cartHandler != null) {
						ShoppingCartFragment.cartHandler.sendEmptyMessage(6);
					}
					pay();
				} catch (JSONException e) {
					stopProgressDialog();
					e.printStackTrace();
				}
				break;
			case 4:
				stopProgressDialog();
				try {
					JSONObject object = new JSONObject(String.valueOf(msg.obj));
					if ("huaji".equals(method)) {
						// For Huaji, this reply itself decides the payment. A non-empty order_no
						// counts as success: it sets APLIPAY_ZHI_FLAG and opens the orders page.
						// An empty one just closes the dialog.
						if (!"".equals(object.getString("order_no"))) {
							Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							Constants.APLIPAY_ZHI_FLAG = 1;
							openOrders();
						}
					} else {
						String out_trade_no = object.getString("out_trade_no");
						double price = Double.parseDouble(object.getString("payment_price"));
						if ("alipay".equals(method)) {
							new AlipayUtils(this).payOfAli(ConfirmOrderActivity.this, out_trade_no, price, "花集品类");
						} else {
							// WXPayEntryActivity 按 0 关闭本页并打开待收货
							Constants.WEIXIN_PAY_FLAG = 0;
							Intent intent = new Intent(ConfirmOrderActivity.this, PayWeiXinActivity.class);
							intent.putExtra("body", "花集品类");
							// Same conversion as in the recharge screen: payment_price in yuan
							// becomes total_fee in fen through Math.round, so 12.34 gives 1234.
							intent.putExtra("total_fee", (int) Math.round(price * 100));
							intent.putExtra("out_trade_no", out_trade_no);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// Only status 9000 leaves the page. Any other status keeps it open with order_no
				// still set, so settling again retries payment of the same order.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					openOrders();
				} else {
					Toast.makeText(ConfirmOrderActivity.this,
							TextUtils.equals(resultStatus, "8000") ? "支付结果确认中" : "交易取消", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Rows for the lines in shopList; getCount treats a null list as empty.
	 */
	private class shopListAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return shopList == null ? 0 : shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows carry no holder, so each call looks up its four text views again.
				convertView = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.goods_list_adpter, null);
			}
			ShopCart cart = shopList.get(position);
			// Appends the alias name of each visible prop plus a space. For example, props Red and
			// Large give "Red Large ", and hidden props are left out.
			String desc = "";
			if (cart.getList() != null) {
				for (Props props : cart.getList()) {
					if (props.isVisible()) {
						desc += props.getProp_aliasname() + " ";
					}
				}
			}
			((TextView) convertView.findViewById(R.id.name)).setText(cart.getSku_name());
			((TextView) convertView.findViewById(R.id.desc)).setText(desc);
			((TextView) convertView.findViewById(R.id.num)).setText("X" + cart.getNumber());
			((TextView) convertView.findViewById(R.id.price)).setText("￥" + cart.getPrice());
			return convertView;
		}
	}
}
