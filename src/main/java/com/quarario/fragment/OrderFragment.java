/*
 * Shows the user's orders in a paged, pull-to-refresh list, filtered by a status picked from a
 * drop-down panel, and starts payment for an order. show() builds a GET URL from page and status
 * and starts a NetworkConnectGetThread that replies to orderHandler. handleMessage sorts replies
 * by what: 1 is an order page, 2 is payment data, 5 is a payment result, -10 asks for a reload,
 * and -1 and -2 are failures. It then updates mList, the adapter and the list's indicators. page,
 * status and mList are shared: the UI callbacks change them and the handler reads and changes
 * them.
 */
package com.quarario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.activity.MainActivity;
import com.quarario.activity.PayWeiXinActivity;
import com.quarario.activity.R;
import com.quarario.adpter.MyOrderAdapter;
import com.quarario.adpter.SrceenAdpter;
import com.quarario.alipay.util.PayResult;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.Order;
import com.quarario.bean.OrderChild;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AlipayUtils;
import com.quarario.utils.Constants;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.LoadingDialog;
import com.quarario.utils.SystemTime;
import com.quarario.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment
		implements
			View.OnClickListener,
			XListView.IXListViewListener,
			AbsListView.OnScrollListener {

	/**
	 * Public and static, and replaced on each onCreateView; the request thread, MyOrderAdapter and
	 * AlipayUtils each receive the current instance, and its handleMessage works on this
	 * fragment's fields.
	 */
	public static OrderHandler orderHandler;

	public OrderFragment() {
	}

	private XListView lv_order;

	private List<Order> mList;

	/**
	 * The drop-down panel (list_select) that holds listView; parameters named view hide this
	 * field, so methods reach it as this.view.
	 */
	private View view;

	/**
	 * 1-based page sent with each request; a page 1 reply replaces mList and any higher page
	 * appends to it.
	 */
	private int page = 1;

	/**
	 * Read only by the failure check in handleMessage; the request URL writes its own
	 * page_size=10, so the two values must match.
	 */
	private int page_size = 10;

	private ListView listView;

	private ImageView arrow;

	/**
	 * Status query value: -1 for all orders, or 0, 1 or 2 from drop-down indices 1 to 3; initName
	 * also uses it to pick the title.
	 */
	private int status = -1;

	private SrceenAdpter srceenAdpter;

	private String[] select;

	private TextView name;

	private TextView ibt_back;

	private MyOrderAdapter adapter;

	/**
	 * 加载dialog
	 */
	private LoadingDialog progressDialog;

	private LinearLayout layout;
	private Button btn;
	private TextView content_empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		((MainActivity) getActivity()).setHideTitle();
		View rootView = inflater.inflate(R.layout.activity_my_order, container,
				false);
		// Created before onViewCreated runs, so the first request started from initView already
		// has a handler to reply to.
		orderHandler = new OrderHandler();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		layout = (LinearLayout) view.findViewById(R.id.emptyView);
		btn = (Button) view.findViewById(R.id.loading);
		content_empty = (TextView) view.findViewById(R.id.text_content);
	}

	/**
	 * Runs after every handled message; the empty layout shows only while mList is empty, and its
	 * button reloads page 1 with the current status.
	 */
	private void setEmptyView(){
		if(mList.size()==0){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				show();
			}
		});
	}

	public void initView(View view) {
		mList = new ArrayList<Order>();

		this.view = view.findViewById(R.id.list_select);
		listView = (ListView) view.findViewById(R.id.listview);
		name = (TextView) view.findViewById(R.id.myorder);
		arrow = (ImageView) view.findViewById(R.id.xia);
		ibt_back = (TextView) view.findViewById(R.id.ibt_back);
		ibt_back.setVisibility(View.GONE);
		lv_order = (XListView) view.findViewById(R.id.lv_order);

		// Shown once here; the first reply dismisses it and sets it to null, so later reloads run
		// without a dialog.
		startProgressDialog(R.string.loading);
		_initData();
		setListener();
	}

	private void _initData() {

		select = getResources().getStringArray(R.array.order);
		srceenAdpter = new SrceenAdpter(select, getActivity());
		listView.setAdapter(srceenAdpter);

		show();

	}

	private void show() {
		// Called on every reload, so the title always follows the current status.
		initName();
		String url = "/orders/?uniqueid=" + QuaraRioApplication.uniqueid
				+ "&page=" + page + "&page_size=10&full=1&status=" + status;
		NetworkConnectGetThread nt = new NetworkConnectGetThread(orderHandler,
				url, 1);
		nt.start();
	}

	/**
	 * total is the server's count across all pages. For example, with 23 orders, after three pages
	 * mList holds 23 and load-more is switched off; after two pages it holds 20 and load-more
	 * stays on. Refresh is enabled in both cases.
	 */
	private void bindList(int total) {
		if (mList.size() == total) {
			lv_order.setPullLoadEnable(false);
			lv_order.setPullRefreshEnable(true);
		} else {
			lv_order.setPullLoadEnable(true);
			lv_order.setPullRefreshEnable(true);
		}
		// The adapter keeps the mList reference, so later pages only need notifyDataSetChanged;
		// onDestroyView clears it so a new view gets a new adapter.
		if (adapter == null) {
			adapter = new MyOrderAdapter(getActivity(), mList, orderHandler, 0);
			lv_order.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Passes true for pause-on-scroll and false for pause-on-fling, so images stop loading
		// only during a touch scroll.
		lv_order.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false));
	}

	public class OrderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment left its activity has nothing to show.
			if (getActivity() == null) {
				return;
			}
			stopProgressDialog();
			content_empty.setText(R.string.no_data);
			// A failed request (-1, -2) stops the list's indicators, and a failed later page is
			// asked for again by the next load-more.
			if (msg.what == -1 || msg.what == -2) {
				onLoad();
				// Example: page 3 fails while mList holds 20 rows; 20 <= (3-1)*10, so page goes
				// back to 2.
				if (page > 1 && mList.size() <= (page - 1) * page_size) {
					page--;
				}
			}
			switch (msg.what) {
				case -2 :// 出错
					// The error body is parsed as JSON and JosnUtils.JsonStrTrim gives the toast
					// text; a body that cannot be parsed is only logged.
					if (msg.obj != null && !"".equals(msg.obj)) {
						JSONObject object;
						try {
							object = new JSONObject(msg.obj.toString());

							String message = JosnUtils.JsonStrTrim(object);

							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				case -1 :// 网络无法使用
					content_empty.setText(R.string.network_text_empty);
					break;
				case 1 :// 网络返回,获取订单
					onLoad();
					if (msg.obj != null && !"".equals(msg.obj)) {

						String josn = msg.obj.toString();
						JSONObject josnobj;
						try {
							josnobj = new JSONObject(josn);
							// totals counts every matching order, not just this page; a value of 0
							// skips parsing.
							int totals = josnobj.getInt("totals");

							if (totals != 0) {
								String data = josnobj.getString("data");

								JSONArray arr = new JSONArray(data);

								// Clearing only for page 1 keeps refreshes and filter changes from
								// duplicating rows, while later pages append.
								if (page == 1) {
									mList.clear();
								}
								for (int i = 0; i < arr.length(); i++) {
									JSONObject object = arr.getJSONObject(i);
									Order order = new Order();
									order.setAddon_price(object
											.getString("addon_price"));
									order.setDatetime(object
											.getString("datetime"));
									order.setOrder_no(object
											.getString("order_no"));
									order.setPayment_price(object
											.getString("payment_price"));
									order.setStatus(object.getString("status"));
									order.setTo_florist_name(object
											.getString("to_florist_name"));
									String Json_data = object
											.getString("detail");
									List<OrderChild> list = new ArrayList<OrderChild>();
									// A "[]" detail leaves the order with an empty child list;
									// each child keeps its fields as strings.
									if (!"[]".equals(Json_data)) {
										JSONArray Json_arr = new JSONArray(
												Json_data);
										for (int j = 0; j < Json_arr.length(); j++) {
											JSONObject Json_object = Json_arr
													.getJSONObject(j);
											OrderChild order_child = new OrderChild();
											order_child
													.setCurr_price(Json_object
															.getString("curr_price"));
											order_child
													.setMerch_desc(Json_object
															.getString("merch_desc"));
											order_child
													.setMerch_image(Json_object
															.getString("merch_image"));
											order_child
													.setMerch_name(Json_object
															.getString("merch_name"));
											order_child
													.setMerch_qty(Json_object
															.getString("merch_qty"));
											order_child
													.setOrder_no(Json_object
															.getString("order_no"));
											list.add(order_child);
										}
									}
									order.setmList(list);
									mList.add(order);
								}
								bindList(totals);
							} else {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								// With no orders at all, load-more is switched off and
								// pull-to-refresh stays available.
								if (mList.size() == 0) {
									lv_order.setEmptyView(null);
									lv_order.setPullLoadEnable(false);
									lv_order.setPullRefreshEnable(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						lv_order.setEmptyView(null);
						lv_order.setPullLoadEnable(false);
						lv_order.setPullRefreshEnable(true);
					}
					break;
				case 2 :// 网络返回，支付订单
					if (msg.obj != null && !"".equals(msg.obj)) {
						JSONObject object;
						String josn = msg.obj.toString();
						try {
							object = new JSONObject(josn);
							// MyOrderAdapter.method picks the path. "huaji" needs only an order_no
							// in the reply, then switches to the pending-receipt filter and
							// reloads. "alipay" hands out_trade_no and the price to AlipayUtils,
							// which gets this handler so its result comes back as what 5. "weixin"
							// starts PayWeiXinActivity.
							if ("huaji".equals(MyOrderAdapter.method)) {
								String message = object.getString("order_no");
								if (message != null && !"".equals(message)) {
									if ("huaji".equals(MyOrderAdapter.method)) {
										Constants.APLIPAY_ZHI_FLAG = 1;
										srceenAdpter.setSelect(2);
										srceenAdpter.notifyDataSetChanged();
										status = 1;
										mList.clear();
										page = 1;
										show();
									}
								}

							} else {
								String out_trade_no = object
										.getString("out_trade_no");
								String payment_price = object
										.getString("payment_price");
								if ("alipay".equals(MyOrderAdapter.method)) {
									AlipayUtils alipay = new AlipayUtils(this);
									alipay.payOfAli(getActivity(),
											out_trade_no, Double
													.parseDouble(payment_price),
											"花集品类");
								} else if ("weixin"
										.equals(MyOrderAdapter.method)) {
									// Flag value 2 marks a payment started from this list; the -10
									// case reads it to switch the filter after returning.
									Constants.WEIXIN_PAY_FLAG = 2;
									Intent intent = new Intent(getActivity(),
											PayWeiXinActivity.class);
									intent.putExtra("body", "花集品类");
									double price = Double
											.parseDouble(payment_price);
									// Converts the two-decimal price to whole fen. For example,
									// 19.60 gives 1960.0000000000002, which rounds to 1960.
									intent.putExtra("total_fee", (int) Math
											.round(price * 100));
									intent.putExtra("out_trade_no",
											out_trade_no);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				case 5 :// 支付宝返回的支付结果
					// PayResult parses the reply string; only resultStatus "9000" counts as
					// success, "8000" means the result is still being confirmed, and any other
					// value is treated as cancelled.
					PayResult payResult = new PayResult((String) msg.obj);

					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
								.show();
						// Success selects drop-down index 2 and status 1; the page 1 reply then
						// replaces mList with those orders.
						srceenAdpter.setSelect(2);
						srceenAdpter.notifyDataSetChanged();
						status = 1;
						page = 1;
						show();
					} else {
						// “8000”代表支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(getActivity(), "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值视为交易取消
							Toast.makeText(getActivity(), "交易取消",
									Toast.LENGTH_SHORT).show();

						}
					}
					break;
				case -10 :
					((MainActivity) getActivity()).setHideTitle();
					// Resetting the flag to 0 means only the first -10 after a payment changes the
					// filter; every -10 reloads page 1.
					if (Constants.WEIXIN_PAY_FLAG == 2) {
						Constants.WEIXIN_PAY_FLAG = 0;
						status = 1;
						srceenAdpter.setSelect(2);
						srceenAdpter.notifyDataSetChanged();
					}
					page = 1;
					show();
					break;
			}
			// Runs for failures too, so a failed first load still shows the empty layout and its
			// retry button.
			setEmptyView();
		}
	}

	private void setListener() {

		lv_order.setXListViewListener(this);
		lv_order.setOnScrollListener(this);
		ibt_back.setOnClickListener(this);
		name.setOnClickListener(this);
		arrow.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
									long id) {
				// Tapping the entry that is already selected does nothing. Otherwise indices 0 to
				// 3 map to status -1, 0, 1 and 2, and the list restarts from page 1.
				if (srceenAdpter.getSelect() != index) {
					srceenAdpter.setSelect(index);
					srceenAdpter.notifyDataSetChanged();
					switch (index) {
						case 0 :
							status = -1;
							break;
						case 1 :
							status = 0;
							break;
						case 2 :
							status = 1;
							break;
						case 3 :
							status = 2;
							break;
					}
					view.setVisibility(View.GONE);
					mList.clear();
					page = 1;
					show();
				}
			}
		});
		// A press on the panel hides it; returning false lets the event go on, so taps on listView
		// items still register.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	private void initName() {
		String name_t = "";
		switch (status) {
			case -1 :
				name_t = "我的订单";
				break;
			case 0 :
				name_t = "待付款";
				break;
			case 1 :
				name_t = "待收货";
				break;
			case 2 :
				name_t = "退款/售后";
				break;
		}
		name.setText(name_t);
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh time; every reply
	 * path except 2, 5 and -10 calls it.
	 */
	private void onLoad() {
		lv_order.stopRefresh();
		lv_order.stopLoadMore();
		lv_order.setRefreshTime(SystemTime.getCurrentTime());
	}

	@Override
	public void onRefresh() {
		page = 1;
		show();
	}

	@Override
	public void onLoadMore() {
		// If this page fails, the error path in handleMessage moves page back one step.
		page++;
		show();
	}

	private int totalItem;

	private int lastVisibyItem;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibyItem equals totalItem when the last row is on screen. Example: 12 rows with
		// first 5 and 7 visible gives 12, so stopping there asks for the next page.
		if (lastVisibyItem == totalItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			page++;
			show();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Only records the counts; onScrollStateChanged decides when to load.
		totalItem = totalItemCount;
		lastVisibyItem = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.myorder :
			case R.id.xia :
				// The title and the arrow both toggle the panel, and the arrow image follows its
				// state.
				if (this.view.getVisibility() == View.VISIBLE) {
					this.view.setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.xia);
				} else {
					this.view.setVisibility(View.VISIBLE);
					arrow.setImageResource(R.drawable.shang);
				}
				break;

		}
	}

	@Override
	public void onDestroyView() {
		// Cleared so that bindList creates a new adapter after the view is recreated.
		adapter = null;
		srceenAdpter = null;
		super.onDestroyView();
	}

	/**
	 * 显示正在加载的Dialog
	 */
	public void startProgressDialog(int mDlgMsg) {
		// The title is set only when the dialog is created; an existing dialog is shown again only
		// if hidden.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity());
			progressDialog.setTitle(mDlgMsg);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 隐藏对话框
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Set to null so the next startProgressDialog builds a new dialog.
			progressDialog = null;
		}
	}
}
