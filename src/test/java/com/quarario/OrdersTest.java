/*
 * Robolectric tests of the orders list on the main screen's Orders tab and in MyOrderActivity, and
 * of the order detail screen. newOrder creates orders through the server API before the tab opens.
 * row builds each order view directly from the list's adapter, so items that are off screen and
 * their nested goods lists can still be read. The tests cover paging with the load-more footer and
 * pull refresh, the status dropdown, buy-again into the cart, and detail totals. PaymentTest
 * reuses ordersTab, row, statuses and text from this class.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.LoginActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.MyOrderActivity;
import com.quarario.activity.OrderdetailActivity;
import com.quarario.activity.R;
import com.quarario.adpter.MyOrderAdapter;
import com.quarario.bean.Order;
import com.quarario.bean.OrderChild;
import com.quarario.utils.Constants;
import com.quarario.utils.HttpHttpURLConnectionUtil;
import com.quarario.utils.URLUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
	@Before
	public void setUp() {
		AppRun.begin();
		// The pay method and password on MyOrderAdapter are static and the pay flags live in
		// Constants, so they are reset before each test to keep one test's choice from reaching
		// the next.
		MyOrderAdapter.method = "weixin";
		MyOrderAdapter.password = "";
		Constants.WEIXIN_PAY_FLAG = Constants.APLIPAY_ZHI_FLAG = 0;
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	static void login(String mobile) {
		// Builds the login screen directly with flag 5 and signs in with the given mobile and a
		// fixed password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", 5)).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		AppRun.settle();
	}

	/** Launches, logs the user in, makes an unpaid order of each given cart line and opens the Orders tab. */
	static MainActivity ordersTab(String mobile, String... lines) throws Exception {
		// The main activity exists before the login, and newOrder runs before the Orders tab is
		// clicked, so the tab's first load already includes the new orders.
		MainActivity main = AppRun.launch();
		login(mobile);
		for (String line : lines) newOrder(line);
		main.findViewById(R.id.main_my).performClick();
		AppRun.settle();
		return main;
	}

	static Adapter items(ListView lv) {
		Adapter a = lv.getAdapter();
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it gives counts and views for the orders alone, without the load-more footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_order);
		// Before the first load the list has no adapter, and that counts as 0 rows.
		return lv.getAdapter() == null ? 0 : items(lv).getCount();
	}

	/** Item i of a list as its adapter builds it, laid out so that nested lists hold their rows. */
	static View row(ListView lv, int i) {
		// The view is built fresh from the adapter, so rows outside the visible area are
		// reachable. Width is fixed at exactly 480 px and height is left unspecified, so the row
		// takes its full content height and nested lists are measured with all their rows.
		View v = items(lv).getView(i, null, lv);
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	static View row(Activity a, int i) {
		return row((ListView) a.findViewById(R.id.lv_order), i);
	}

	/** The texts of the visible TextViews of a (possibly detached) view tree. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped together with its subtree. TextViews with empty
		// text are also left out.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	static String text(Activity v, int id) {
		// Searching from the decor view covers the whole window, including the title bar outside
		// the content view.
		return text(v.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> statuses(Activity a) {
		List<String> out = new ArrayList<String>();
		// Each row is rebuilt through the adapter and read at tv_distribution, giving one status
		// text per order in list order.
		for (int i = 0; i < rows(a); i++) out.add(text(row(a, i), R.id.tv_distribution));
		return out;
	}

	/** Pulls the order list down past its refresh header and lets go. */
	static void pull(Activity a) {
		View lv = a.findViewById(R.id.lv_order);
		// All events share the timestamp t. The gesture is DOWN (action 0) at y 100, then MOVE
		// events (action 2) every 100 px down to y 700, then UP (action 1) at y 700, which makes a
		// 600 px pull.
		long t = android.os.SystemClock.uptimeMillis();
		for (int y = 0; y <= 600; y += 100)
			lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, y == 0 ? 0 : 2, 100, 100 + y, 0));
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, 100, 700, 0));
		AppRun.settle();
	}

	static List<String> cart(MainActivity main) {
		// Fails unless the cart tab is the checked footer button, so callers must already be on
		// it. Each cart row becomes the string form of its visible texts.
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.main_footbar_radio)).isChecked());
		ListView lv = (ListView) main.findViewById(R.id.shop_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < items(lv).getCount(); i++) out.add(texts(row(lv, i)).toString());
		return out;
	}

	/** Picks row index of the status dropdown under the title. */
	static void pick(Activity a, int index) {
		// Tapping the title opens the dropdown, which must be visible before index picks a row of
		// R.id.listview.
		a.findViewById(R.id.myorder).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_select).getVisibility());
		shadowOf((ListView) a.findViewById(R.id.listview)).performItemClick(index);
		AppRun.settle();
	}

	/** An unpaid order of two roses made through the server API, as a checkout would. */
	private static final String ROSES = "{\"sku\":101,\"supplier\":1,\"number\":2,\"location\":8}";

	/** An unpaid order of the given cart line made through the server API. */
	static void newOrder(String line) throws Exception {
		HttpHttpURLConnectionUtil http = new HttpHttpURLConnectionUtil();
		// A cart line is added first, and the id from its JSON reply is the only cart_ids entry,
		// so the order holds just that line with addr_id 1 and location 8. A reply code other than
		// 200 fails the test.
		String cart = http.sendreq(URLUtil.URL + "/cart/", line, 0).getResult();
		String id = new JSONObject(cart).getString("id");
		assertEquals(200, http.sendreq(URLUtil.URL + "/orders/", "{\"addr_id\":1,\"cart_ids\":\"" + id + "\",\"location\":8}", 0).getCode());
	}

	@Test
	public void ordersTabListsTheStatusGroupsTenAPage() throws Exception {
		MainActivity main = ordersTab("13800138000", ROSES, ROSES, ROSES);
		assertEquals("我的订单", text(main, R.id.myorder));
		assertEquals(10, rows(main));
		assertEquals("[斗南花卉, 等待支付, 卡罗拉红玫瑰, 红色 A级 60cm 云南, ￥48.00, X2, 雪山白玫瑰, 白色 C级 40cm 云南, ￥20.00, X1, 3, ￥116.00, (含运费￥0.00), 支      付]",
				texts(row(main, 3)).toString().replaceAll(", [-0-9]+ [0-9:]+", ""));
		// Row 5 offers two buttons and row 9 only one, so the button set depends on the order.
		assertEquals("[再次购买, 申请售后]", texts(row(main, 5).findViewById(R.id.btn_layout)).toString());
		assertEquals("[再次购买]", texts(row(main, 9).findViewById(R.id.btn_layout)).toString());
		AppRun.png(main, "orders_tab");

		ListView lv = (ListView) main.findViewById(R.id.lv_order);
		// The last item of the wrapping adapter is the load-more footer, and this same view is
		// clicked in each step below.
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		more.performClick();
		AppRun.settle();
		// The first page stops at 10 rows and load-more adds the 11th.
		assertEquals(11, rows(main));
		assertEquals("京南花市", text(row(main, 10), R.id.tv_name));
		more.performClick();
		AppRun.settle();
		// A second load-more at the end adds nothing, so the count stays at 11.
		assertEquals(11, rows(main));
		pull(main);
		// A pull refresh drops back to the first page of 10, and load-more then fetches the 11th
		// row again, so paging restarts after a refresh.
		assertEquals(10, rows(main));
		more.performClick();
		AppRun.settle();
		assertEquals(11, rows(main));

		// Each pick reloads the list with one status group, closes the dropdown and changes the
		// title.
		pick(main, 1);
		assertEquals("待付款", text(main, R.id.myorder));
		assertEquals(View.GONE, main.findViewById(R.id.list_select).getVisibility());
		assertEquals("[等待支付, 等待支付, 等待支付, 等待支付, 等待支付]", statuses(main).toString());
		pick(main, 2);
		assertEquals("[等待发货, 配送中]", statuses(main).toString());
		pick(main, 3);
		assertEquals("退款/售后", text(main, R.id.myorder));
		assertEquals("[已退款]", statuses(main).toString());
	}

	@Test
	public void aLoadMoreThatFailedLoadsTheSamePageOnTheNextTry() throws Exception {
		MainActivity main = ordersTab("13800138000", ROSES, ROSES, ROSES);
		ListView lv = (ListView) main.findViewById(R.id.lv_order);
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// The first load-more runs inside AppRun.offline and fails. The next tap must bring
		// exactly row 11, neither skipping a page nor repeating one.
		AppRun.offline(() -> {
			more.performClick();
			AppRun.settle();
		});
		more.performClick();
		AppRun.settle();
		assertEquals(11, rows(main));
	}

	@Test
	public void myOrdersScreenOpensOnTheGroupAndShowsThePlaceholderWhenEmpty() throws Exception {
		MainActivity main = AppRun.launch();
		login("13900139000");
		main.findViewById(R.id.main_footbar_flower).performClick();
		AppRun.settle();
		// The wait_goods entry opens MyOrderActivity on a single group. For this account that
		// group has no rows, so emptyView and its text show.
		main.findViewById(R.id.wait_goods).performClick();
		MyOrderActivity orders = AppRun.open(MyOrderActivity.class);
		assertEquals("待收货", text(orders, R.id.myorder));
		assertEquals(0, rows(orders));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.emptyView).getVisibility());
		assertEquals("暂无数据", text(orders, R.id.text_content));
		AppRun.png(orders, "my_orders_empty");
		// Index 0 switches to all orders, which holds one row for this account and hides
		// emptyView.
		pick(orders, 0);
		assertEquals("我的订单", text(orders, R.id.myorder));
		assertEquals("[等待支付]", statuses(orders).toString());
		assertEquals(View.GONE, orders.findViewById(R.id.emptyView).getVisibility());
		orders.findViewById(R.id.ibt_back).performClick();
		assertTrue(orders.isFinishing());
	}

	@Test
	public void buyAgainPutsTheOrderedGoodsIntoTheCart() throws Exception {
		MainActivity main = ordersTab("13800138000");
		// The bt_logistics button of row 2 puts that order's goods in the cart and switches to the
		// cart tab, which cart() checks.
		row(main, 2).findViewById(R.id.bt_logistics).performClick();
		AppRun.settle();
		assertEquals("[[戴安娜粉玫瑰, 粉色 A级 \n60cm , ￥50.00, −, 1, +]]", cart(main).toString());
		AppRun.png(main, "cart_again");

		main.findViewById(R.id.main_footbar_flower).performClick();
		AppRun.settle();
		main.findViewById(R.id.ll_order).performClick();
		MyOrderActivity orders = AppRun.open(MyOrderActivity.class);
		// From MyOrderActivity the same button finishes the screen, and the cart then holds the
		// earlier line plus this order's two lines.
		row(orders, 4).findViewById(R.id.bt_logistics).performClick();
		AppRun.settle();
		assertTrue(orders.isFinishing());
		String both = "[[戴安娜粉玫瑰, 粉色 A级 \n60cm , ￥50.00, −, 1, +], [戴安娜粉玫瑰, 粉色 B级 \n50cm , ￥33.00, −, 2, +], [韩式包装纸, 纸质 , ￥15.00, −, 1, +]]";
		assertEquals(both, cart(main).toString());

		main.findViewById(R.id.main_footbar_flower).performClick();
		AppRun.settle();
		// After signing out and logging in again from the cart tab, all three cart lines are still
		// there.
		main.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		AppRun.logInFrom(main, R.id.main_footbar_radio, "13800138000");
		assertEquals(both, cart(main).toString());
	}

	@Test
	public void orderDetailShowsAddressLinesAndTotals() throws Exception {
		MainActivity main = ordersTab("13800138000");
		row(main, 0).findViewById(R.id.detail_layout).performClick();
		OrderdetailActivity detail = AppRun.open(OrderdetailActivity.class);
		// The whole window's texts are compared in tree order, from the title bar down to the
		// totals.
		assertEquals("[返回, 订单详情, 1000000001, 张三, 13800138000, 云南省, 昆明市, 盘龙区北京路1号, 卡罗拉红玫瑰, 红色 A级 60cm 云南, ￥48.00, X2, "
				+ "雪山白玫瑰, 白色 C级 40cm 云南, ￥20.00, X1, 共2件商品，合计, ￥116.00, ￥116.00, ￥0.00, -￥0.00, ￥116.00]", texts(detail.getWindow().getDecorView()).toString());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_accomplish).getVisibility());
		AppRun.png(detail, "order_detail");
		// A long press on the order number copies it to the clipboard and shows a toast.
		detail.findViewById(R.id.tv_order_number).performLongClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1000000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		row(main, 5).findViewById(R.id.detail_layout).performClick();
		detail = AppRun.open(OrderdetailActivity.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_accomplish).getVisibility());
		// Texts 12 to 17 hold the totals block; for this order a 5.00 discount takes 104.00 down
		// to 99.00.
		assertEquals("[共1件商品，合计, ￥104.00, ￥104.00, ￥0.00, -￥5.00, ￥99.00]",
				texts(detail.getWindow().getDecorView()).subList(12, 18).toString());

		// An order number the server does not have gives a toast instead of a filled screen.
		Robolectric.buildActivity(OrderdetailActivity.class, new Intent().putExtra("order_no", "1000000009")).setup();
		AppRun.settle();
		assertEquals("未找到。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReusedOrderRowWithoutAStatusOffersNoButtons() {
		List<Order> list = new ArrayList<Order>();
		// Two orders with status 0 and null, both with empty goods lists.
		for (String status : Arrays.asList("0", null)) {
			Order order = new Order();
			order.setStatus(status);
			order.setmList(new ArrayList<OrderChild>());
			list.add(order);
		}
		MyOrderAdapter orders = new MyOrderAdapter(AppRun.app(), list, null, 0);
		// Row 1 is built into row 0's view as convertView, so the reused view must hide btn_layout
		// for the null status, and clicking bt_pay on it must not throw.
		View row = orders.getView(1, orders.getView(0, null, null), null);
		assertEquals(View.GONE, row.findViewById(R.id.btn_layout).getVisibility());
		row.findViewById(R.id.bt_pay).performClick();
		AppRun.settle();
	}
}
