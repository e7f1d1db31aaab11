/*
 * Builds the account screen. It binds the layout's rows to one click handler that opens other
 * screens, such as order lists filtered by status 0, 1 or 2, or the balance page with the last
 * known amount. Data comes from background threads that each post a reply to the shared static
 * handler with a what code: 1 for user info, 2 for balance, 4 for order counts. The handler routes
 * each reply by that code and updates the views on the main thread. onCreateView must run first
 * because it creates that handler; onViewCreated then binds the views and starts the user-info
 * fetch, and each onResume requests order counts.
 */
package com.quarario.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarario.activity.AccountBalanceActivity;
import com.quarario.activity.AddressManageActivity;
import com.quarario.activity.CustomerListActivity;
import com.quarario.activity.FlowerRedActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.MessageCenterActiv;
import com.quarario.activity.MyOrderActivity;
import com.quarario.activity.MyUserDetail;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.UserInfo;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppUtils;
import com.quarario.utils.Constants;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements OnClickListener {

	private LinearLayout wait_goods, wait_pay, refund;
	/**
	 * Public and static, so any class can post to it using the codes handled below. Each
	 * onCreateView replaces the previous instance.
	 */
	public static MyHandler myHandler;
	private RelativeLayout btn_exit;
	/**
	 * Stays "0.0" until a user-info or balance reply arrives, and is what the balance row passes
	 * on.
	 */
	private String acount_money = "0.0";
	private TextView account;
	private ImageView iv_user;
	private TextView tv_name, wait_goods_num, wait_pay_num, refund_num;
	// 个人信息页面
	private LinearLayout ll_userinfo, ll_order, ll_address, ll_ticket,
			ll_message_center, ll_balance, ll_anstin, ll_dial;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setTitle("我的花集");
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		// Created here so that it exists before _initData and onResume start threads that post to
		// it.
		myHandler = new MyHandler();
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

		_findView(view);
	}

	private void _findView(View view) {
		ll_userinfo = (LinearLayout) view.findViewById(R.id.ll_userinfo);
		iv_user = (ImageView) view.findViewById(R.id.iv_user);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
		ll_ticket = (LinearLayout) view.findViewById(R.id.ll_ticket);
		ll_message_center = (LinearLayout) view
				.findViewById(R.id.ll_message_center);
		ll_balance = (LinearLayout) view.findViewById(R.id.ll_balance);
		ll_anstin = (LinearLayout) view.findViewById(R.id.ll_anstin);
		ll_dial = (LinearLayout) view.findViewById(R.id.ll_dial);
		wait_goods = (LinearLayout) view.findViewById(R.id.wait_goods);
		wait_pay = (LinearLayout) view.findViewById(R.id.wait_pay);
		refund = (LinearLayout) view.findViewById(R.id.Refund);
		btn_exit = (RelativeLayout) view.findViewById(R.id.btn_exit);
		account = (TextView) view.findViewById(R.id.account);
		wait_goods_num = (TextView) view.findViewById(R.id.tv_wait_goods);
		wait_pay_num = (TextView) view.findViewById(R.id.tv_wait_pay);
		refund_num = (TextView) view.findViewById(R.id.tv_Refund);
		// Both calls need every view field above already found; setListener would throw on any
		// that is null.
		_initData();
		setListener();
	}

	private void _initData() {
		// With no Id, no user-info request is made and the name and portrait keep their layout
		// defaults. With Id "25", the URL is "/member-info/25/".
		if (QuaraRioApplication.Id != null) {
			String url = "/member-info/" + QuaraRioApplication.Id + "/";
			NetworkConnectGetThread user_info_thread = new NetworkConnectGetThread(
					myHandler, url, 1);
			user_info_thread.start();
		}
	}

	public void setListener() {
		ll_userinfo.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_ticket.setOnClickListener(this);
		ll_message_center.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
		ll_anstin.setOnClickListener(this);
		ll_dial.setOnClickListener(this);
		wait_goods.setOnClickListener(this);
		wait_pay.setOnClickListener(this);
		refund.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		iv_user.setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_userinfo:// 个人信息
			intent = new Intent(getActivity(), MyUserDetail.class);
			startActivity(intent);
			break;
		case R.id.ll_order:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.wait_pay:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			// The status extras 0, 1 and 2 are the same codes the order-count reply uses for the
			// wait-pay, wait-goods and refund badges.
			intent.putExtra("status", 0);
			startActivity(intent);
			break;
		case R.id.wait_goods:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("status", 1);
			startActivity(intent);
			break;
		case R.id.Refund:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("status", 2);
			startActivity(intent);
			break;
		case R.id.ll_address:// 收货地址
			intent = new Intent(getActivity(), AddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_ticket:// 花包
			intent = new Intent(getActivity(), FlowerRedActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_message_center:// 消息中心
			intent = new Intent(getActivity(), MessageCenterActiv.class);
			startActivity(intent);
			break;
		case R.id.ll_balance:// 账户余额
			intent = new Intent(getActivity(), AccountBalanceActivity.class);
			intent.putExtra("money", acount_money);
			startActivity(intent);
			break;
		case R.id.ll_anstin:// 专属客服
			intent = new Intent(getActivity(), CustomerListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_dial:// 拨打电话
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// needs the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-00000000"));
			startActivity(intent);
			break;
		case R.id.btn_exit:// 退出登陆
			((MainActivity) getActivity()).signOut();
			break;

		default:
			break;
		}

	}

	public class MyHandler extends Handler {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg) {

			// A reply that arrives after the fragment left its activity has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Code -10 restores the title and reruns onResume, which requests the order counts
			// again.
			case -10:
				((MainActivity) getActivity()).setTitle("我的花集");
				onResume();
				break;
			case -1:
				// Code -1 checks connectivity to decide between the no-network toast and the
				// bad-data toast.
				if (!NetManager.instance().isNetworkConnected(getActivity()))
					AppUtils.toastNet(getActivity());
				else
					AppUtils.toastData(getActivity());
				break;
			case -2:
				// Code -2 carries a JSON reply whose text, as returned by JosnUtils.JsonStrTrim,
				// is shown as a toast. Malformed JSON is only logged.
				if (msg.obj != null && !"".equals(msg.obj)) {
					JSONObject json_data;
					try {
						json_data = new JSONObject(msg.obj.toString());
						String strInfo = JosnUtils.JsonStrTrim(json_data);
						Toast.makeText(getActivity(), strInfo,
								Toast.LENGTH_SHORT).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:// 获取账户余额
				if (msg.obj != null && !"".equals(msg.obj)) {
					String jsonstr = msg.obj.toString();
					try {
						// getString throws when a key is missing, so all three keys must be
						// present or the balance is not updated. For example, nmoney "12.50" shows
						// as "(12.50)".
						JSONObject json_data = new JSONObject(jsonstr);
						@SuppressWarnings("unused")
						String spaypassword = json_data
								.getString("spaypassword");
						String nmoney = json_data.getString("nmoney");
						@SuppressWarnings("unused")
						String uniqueid = json_data.getString("uniqueid");

						acount_money = nmoney;
						account.setText("(" + nmoney + ")");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:// 用户信息
				if (msg.obj != null && !"".equals(msg.obj)) {
					String jsonstr = msg.obj.toString();
					try {
						// Gson maps the whole reply onto UserInfo. Any parse failure is only
						// logged and the views stay as they were.
						Gson gson = new Gson();
						JSONObject json_data = new JSONObject(jsonstr);
						UserInfo userInfo = UserInfo.getInstance();
						userInfo = gson.fromJson(jsonstr, UserInfo.class);
						setInitData(userInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 3:// 更新UI
				// Code 3 redraws from the UserInfo singleton without any network request.
				setInitData(UserInfo.getInstance());
				break;
			case 4: // 获取待支付，待装片数量
				if (msg.obj != null && !"".equals(msg.obj)) {
					String jsonstr = msg.obj.toString();
					try {
						JSONObject json_data = new JSONObject(jsonstr);
						String info = json_data.getString("data");
						// The check is an exact string match on "[]". Otherwise all badges are
						// hidden first, and only the statuses present in the array are shown
						// again. For example, [{"status":"0","cnt":"3"}] shows "3" on wait-pay and
						// leaves the other two hidden. Statuses other than 0, 1 and 2 are ignored.
						if (!"[]".equals(info)) {
							Log.i("TAG", info);
							wait_goods_num.setVisibility(View.GONE);
							wait_pay_num.setVisibility(View.GONE);
							refund_num.setVisibility(View.GONE);

							JSONArray jsonArray = new JSONArray(info);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject data = jsonArray.getJSONObject(i);
								String status = data.getString("status");
								String cnt = data.getString("cnt");
								if ("0".equals(status)) {
									wait_pay_num.setVisibility(View.VISIBLE);
									wait_pay_num.setText(cnt);
								} else if ("1".equals(status)) {
									wait_goods_num.setVisibility(View.VISIBLE);
									wait_goods_num.setText(cnt);
								} else if ("2".equals(status)) {
									refund_num.setVisibility(View.VISIBLE);
									refund_num.setText(cnt);
								}
							}
						} else {
							wait_goods_num.setVisibility(View.GONE);
							wait_pay_num.setVisibility(View.GONE);
							refund_num.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty or missing reply hides all three badges.
					wait_goods_num.setVisibility(View.GONE);
					wait_pay_num.setVisibility(View.GONE);
					refund_num.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		// Each resume issues the order-count request before calling the superclass.
		getOrderNmuber();
		super.onResume();
	}

	// 获取待支付，待装片数量
	private void getOrderNmuber() {
		// With uniqueid "abc", the URL is
		// "/orders/statuslist/?uniqueid=abc&usertype=1&status=0,1,2". A null uniqueid is
		// concatenated as the text "null".
		String url = "/orders/statuslist/?uniqueid="
				+ QuaraRioApplication.uniqueid
				+ "&usertype=1&status=0,1,2";
		NetworkConnectGetThread thread = new NetworkConnectGetThread(myHandler,
				url, 4);
		thread.start();

		// The balance is fetched only when the flag is 1. Resetting it to 0 makes later resumes
		// skip the fetch until something sets the flag again.
		if (Constants.APLIPAY_ZHI_FLAG == 1) {
			// 获取账户余额
			NetworkConnectGetThread balance_thread = new NetworkConnectGetThread(
					myHandler, "/member-bill/" + QuaraRioApplication.Id
							+ "/", 2);
			balance_thread.start();
			Constants.APLIPAY_ZHI_FLAG = 0;
		}
	}

	private void setInitData(UserInfo userInfo) {
		tv_name.setText(userInfo.getUserid());
		acount_money = userInfo.getNmoney();
		account.setText("(" + acount_money + ")");
		// A null or empty portrait leaves the current image unchanged.
		if (userInfo.getPortrait() != null
				&& !"".equals(userInfo.getPortrait())) {
			ImageLoader.getInstance().displayImage(userInfo.getPortrait(),
					iv_user, QuaraRioApplication.options);
		}
	}

}
