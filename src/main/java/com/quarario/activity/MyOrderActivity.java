/*
 * Lists the user's orders, 10 per page, in an XListView, filtered by a status that the user picks
 * from a drop-down list or that arrives as an intent extra. show() builds the request from status
 * and page, and its reply (what 1) is appended to mList, which bindList hands to MyOrderAdapter.
 * The same handler is given to the adapter and to AlipayUtils, and it also takes payment replies
 * (what 2) and Alipay results (what 5). After a successful payment the filter is switched to
 * status 1 and reloaded from page 1. Constants.WEIXIN_PAY_FLAG passes the WeChat payment outcome
 * across activities, and onResume checks it.
 */
package com.quarario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.R;
import com.quarario.adpter.MyOrderAdapter;
import com.quarario.adpter.SrceenAdpter;
import com.quarario.alipay.util.PayResult;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.Order;
import com.quarario.bean.OrderChild;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AlipayUtils;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.Constants;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.utils.SystemTime;
import com.quarario.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

	private TextView ibt_back;
	private int page = 1;
	private List<Order> mList;
	private MyOrderAdapter adapter;
	private TextView name;
	private ImageView arrow;
	private ListView listView;
	private String[] select;
	private SrceenAdpter srceenAdpter;
	// 存放状态（status）：-1默认全部 0待付款 1待收货 2退款/售后
	private int status = -1;
	/**
	 * The overlay holding the drop-down list; it is toggled by the title and the arrow, and hidden
	 * by a touch or a selection.
	 */
	private View view;
	private XListView lv_order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// With no extra the status is -1, which lists orders of every status.
		status = getIntent().getIntExtra("status", -1);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 初始化控件并加载数据
	 */
	public void initView() {
		mList = new ArrayList<Order>();
		view = this.findViewById(R.id.list_select);
		listView = (ListView) findViewById(R.id.listview);
		name = (TextView) findViewById(R.id.myorder);
		arrow = (ImageView) findViewById(R.id.xia);
		ibt_back = (TextView) findViewById(R.id.ibt_back);
		lv_order = (XListView) findViewById(R.id.lv_order);
		// _initData sends the first request before the listeners are set; the reply comes back
		// through the handler later, so the order is harmless.
		_initData();
		setListener();
	}
	

	private void initName() {
		// A status outside -1 to 2 leaves the title empty.
		String title="";
		switch (status) {
		case -1:
			title = "我的订单";
			break;
		case 0:
			title = "待付款";
			break;
		case 1:
			title = "待收货";
			break;
		case 2:
			title = "退款/售后";
			break;

		default:
			break;
		}
		name.setText(title);
	}
	
	/**
	 * 设置空view
	 */
	private void setEmptyView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.emptyView);
		Button btn = (Button) findViewById(R.id.loading);
		if(mList.size()==0){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
		// The retry button sits in the empty view, so it can only be pressed while mList is empty;
		// it requests page 1, which is appended to the empty list. The listener is set again after
		// every handler message.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page = 1;
				show();
			}
		});
	}

	private void _initData() {
		select = getResources().getStringArray(R.array.order);
		srceenAdpter = new SrceenAdpter(select, this);
		// 适配器中存放的数据永远比状态（status）   大 1
		srceenAdpter.setSelect(status+1);
		listView.setAdapter(srceenAdpter);
		startProgressDialog(R.string.loading);
		show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// WEIXIN_PAY_FLAG is set to 3 before the WeChat payment screen opens; when it reads 5 on
		// return, filter index 2 (status 1) is shown from page 1. Resetting the flag to 0 makes
		// this happen once per payment.
		if(Constants.WEIXIN_PAY_FLAG==5){
			srceenAdpter.setSelect(2);
			srceenAdpter.notifyDataSetChanged();
			mList.clear();
			status=1;
			page=1;
			show();
			Constants.WEIXIN_PAY_FLAG=0;
		}
	}

	/**
	 * 请求网络显示
	 */
	private void show() {
		// The title is updated before each request, so it always matches the status being fetched.
		initName();
		// QuaraRioApplication.Id is sent as uniqueid, and status -1 is sent as is for all orders.
		String url = "/orders/?uniqueid="
				+ QuaraRioApplication.Id
				+ "&page="
				+ page
				+ "&page_size=10&full=1"
				+ "&status=" + status;
		// What 1 sends the reply to the order-list branch of the handler.
		NetworkConnectGetThread thread = new NetworkConnectGetThread(handler,
				url, 1);
		thread.start();
	}

	/** 把数据显示到界面 */
	private void bindList(int toatl) {
		// toatl is the server's total count across all pages, so load-more stops once every order
		// is held. For example, with 23 orders, pages of 10, 10 and 3 bring mList to 23 and turn
		// load-more off.
		if(mList.size()==toatl){
			lv_order.setPullLoadEnable(false);
			lv_order.setPullRefreshEnable(true);
		}else{
			lv_order.setPullLoadEnable(true);
			lv_order.setPullRefreshEnable(true);
		}
		if (adapter == null) {
			// The adapter is given this handler, so the messages it posts arrive in handleMessage.
			adapter = new MyOrderAdapter(MyOrderActivity.this, mList, handler,1);
			lv_order.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The image loader is paused while the list is scrolled or flung.
		lv_order.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		lv_order.setXListViewListener(this);
		ibt_back.setOnClickListener(this);
		name.setOnClickListener(this);
		arrow.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the filter that is already selected does nothing.
				if (srceenAdpter.getSelect() != position) {
					srceenAdpter.setSelect(position);
					// 位置 0全部 1待付款 2待收货 3退款/售后
					switch (position) {
					case 0:
						status = -1;
						break;
					case 1:
						status = 0;
						break;
					case 2:
						status = 1;
						break;
					case 3:
						status = 2;
						break;

					default:
						break;
					}
					
					MyOrderActivity.this.view.setVisibility(view.GONE);
					srceenAdpter.notifyDataSetChanged();
					startProgressDialog(R.string.loading);
					// The rows are cleared at once, so rows from the old filter never mix with
					// rows from the new one.
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					page = 1;
					show();
				}
			}
		});

		// Any touch on the overlay closes it; returning false lets the touch also reach the list
		// inside it.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==event.ACTION_DOWN){
					view.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Header and footer animations are stopped for every reply, including payment
			// messages.
			onLoad();
			switch (msg.what) {
			case -2:
				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						String error = JosnUtils.JsonStrTrim(object);
						Toast.makeText(getApplicationContext(), error,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:
				stopProgressDialog();
				if(!NetManager.instance().isNetworkConnected(getApplicationContext())){
					AppUtils.toastNet(getApplicationContext());
				}else {
					AppUtils.toastData(getApplicationContext());
				}
				break;
			case 1:// 获取订单信息
				if (msg.obj != null && !"".equals(msg.obj)) {
					String josn;
					josn = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(josn);
						// totals counts the orders for this filter on every page; 0 means there
						// are none, and no data array is read.
						int totle = object.getInt("totals");
						if (totle != 0) {
							String data = object.getString("data");
							JSONArray array = new JSONArray(data);
							JSONObject object2;
							for (int i = 0; i < array.length(); i++) {
								object2 = array.getJSONObject(i);
								Order order = new Order();
								order.setAddon_price(object2
										.getString("addon_price"));
								order.setDatetime(object2.getString("datetime"));
								order.setOrder_no(object2.getString("order_no"));
								order.setPayment_price(object2
										.getString("payment_price"));
								order.setStatus(object2.getString("status"));
								order.setTo_florist_name(object2
										.getString("to_florist_name"));

								String Json_data = object2.getString("detail");
								List<OrderChild> list = new ArrayList<OrderChild>();
								// An order whose detail is "[]" gets an empty child list rather
								// than a parse.
								if (!"[]".equals(Json_data)) {
									JSONArray array2 = new JSONArray(Json_data);
									JSONObject object3;
									for (int j = 0; j < array2.length(); j++) {
										object3 = array2.getJSONObject(j);
										OrderChild child = new OrderChild();
										child.setCurr_price(object3
												.getString("curr_price"));
										child.setMerch_desc(object3
												.getString("merch_desc"));
										child.setMerch_image(object3
												.getString("merch_image"));
										child.setMerch_name(object3
												.getString("merch_name"));
										child.setMerch_qty(object3
												.getString("merch_qty"));
										child.setOrder_no(object3
												.getString("order_no"));
										list.add(child);
									}
								}
								order.setmList(list);
								mList.add(order);
							}
							
							bindList(totle);
						} else {
							if (adapter != null) {
							// 刷新适配器
								adapter.notifyDataSetChanged();
							}
							// 列表中没有数据时禁用上拉加载和下拉刷新
							if (mList.size() == 0) {
								lv_order.setPullLoadEnable(false);
								lv_order.setPullRefreshEnable(false);
							}
						}
					} catch (JSONException e) {
						stopProgressDialog();
						e.printStackTrace();
					}
				} else {
					// An empty or missing reply turns both pulls off, leaving the retry button in
					// the empty view as the only way to reload.
					if (adapter != null) {
					// 刷新适配器
						adapter.notifyDataSetChanged();
					}
					lv_order.setPullLoadEnable(false);
					lv_order.setPullRefreshEnable(false);
				}
				stopProgressDialog();
				break;
			case 2:
				if (msg.obj != null && !"".equals(msg.obj)) {
					String josn;
					josn = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(josn);
						// The reply is read according to MyOrderAdapter.method. "huaji" expects an
						// order_no and reloads the status 1 list; otherwise out_trade_no and
						// payment_price are read and passed to Alipay or WeChat payment.
						if ("huaji".equals(MyOrderAdapter.method)) {
							String order_no = object.getString("order_no");
							if (order_no != null && !"".equals(order_no)) {
								if ("huaji".equals(MyOrderAdapter.method)) {
									Constants.APLIPAY_ZHI_FLAG=1;
									srceenAdpter.setSelect(2);
									srceenAdpter.notifyDataSetChanged();
									status=1;
									mList.clear();
									page = 1;
									show();
								}
							}
						} else {
							String order_no = object.getString("out_trade_no");
							String payment_price = object
									.getString("payment_price");
							if ("alipay".equals(MyOrderAdapter.method)) {
								// 支付宝支付
								AlipayUtils pay = new AlipayUtils(this);
								pay.payOfAli(MyOrderActivity.this, order_no,
										Double.parseDouble(payment_price), "花集品类");
							} else if ("weixin".equals(MyOrderAdapter.method)) {
								// Set before the WeChat screen starts, so that onResume can tell
								// on return whether that payment finished.
								Constants.WEIXIN_PAY_FLAG=3;
								// 微信支付
								Intent intent = new Intent(
										MyOrderActivity.this,
										PayWeiXinActivity.class);
								intent.putExtra("body", "花集品类");
								// total_fee is payment_price × 100, rounded to an int. For
								// example, "12.5" gives 1250.
								intent.putExtra("total_fee", (int) Math
										.round(Double.parseDouble(payment_price)* 100));
								intent.putExtra("out_trade_no", order_no);
								startActivity(intent);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();

					// On success the view moves to filter index 2 (status 1) from page 1, as after
					// a WeChat payment in onResume.
					srceenAdpter.setSelect(2);
					srceenAdpter.notifyDataSetChanged();
					mList.clear();
					status = 1;
					page = 1;
					show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(MyOrderActivity.this, "交易取消",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
			// Runs after every reply, including payment ones, so the empty view follows whatever
			// mList holds at that point.
			setEmptyView();
		}
	};
	private void onLoad() {
		lv_order.stopRefresh();
		lv_order.stopLoadMore();
		lv_order.setRefreshTime(SystemTime.getCurrentTime());
	}
	@Override
	public void onRefresh() {
		// Like the filter change, refresh clears the list before the reply arrives.
		mList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		page = 1;
		show();
	}

	@Override
	public void onLoadMore() {
		// The page is raised without checking the total, and the new page is appended to mList by
		// the handler.
		page = page + 1;
		show();
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.myorder:
		case R.id.xia:
			// The title and the arrow both toggle the overlay; the arrow image flips to match.
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.xia);
			} else {
				view.setVisibility(View.VISIBLE);
				arrow.setImageResource(R.drawable.shang);
			}
			break;

		default:
			break;
		}
	}
}
