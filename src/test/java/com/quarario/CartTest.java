/*
 * Tests the Cart tab, checkout on ConfirmOrderActivity and payment, against the replacement server
 * from AppRun.begin. Each test starts with cart(), which launches the app with Kunming as the city
 * and signs user 1 in. It then posts the given lines to /cart/ with the app's own network class
 * and opens the tab. Totals, the free-shipping hint and the tab badge are read from the views,
 * while server state is checked through get(). The checkout tests open ConfirmOrderActivity from
 * the settle button and pay by balance password, Alipay or WeChat, or have the address refused.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.AddressManageActivity;
import com.quarario.activity.ConfirmOrderActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.MyOrderActivity;
import com.quarario.activity.PayWeiXinActivity;
import com.quarario.activity.R;
import com.quarario.activity.wxapi.WXPayEntryActivity;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetworkConnectService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {
	@Before
	public void setUp() {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		// cart() sets this property, so it is removed before the next test runs.
		System.clearProperty("location.city");
		AppRun.end();
	}

	/** Signs in in Kunming, puts lines {sku, supplier, number} into the cart on the server and opens the Cart tab. */
	static MainActivity cart(int[]... lines) {
		// Set before launch so the app starts with Kunming as its city; checkout later checks the
		// address against it.
		System.setProperty("location.city", "昆明市");
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		for (int[] l : lines) {
			Map<String, String> m = new HashMap<String, String>();
			// Each {sku, supplier, number} line becomes a form posted to /cart/ with location 8;
			// any reply code other than 200 fails the test before the tab opens.
			m.put("location", "8");
			m.put("sku", "" + l[0]);
			m.put("supplier", "" + l[1]);
			m.put("number", "" + l[2]);
			assertEquals(200, new NetworkConnectService().NetworkConnect("/cart/", JosnUtils.tojson(m)).getCode());
		}
		// The tab is opened only after the posts, so its first load already holds every line.
		main.findViewById(R.id.main_footbar_radio).performClick();
		AppRun.settle();
		return main;
	}

	static String get(String url) {
		return new NetworkConnectService().NetworkConnectGet(url).getResult();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<View> lines(MainActivity main) {
		// The cart list's rows as CatalogueTest.rows returns them for the jia id.
		return CatalogueTest.rows(main.findViewById(R.id.shop_listview), R.id.jia);
	}

	@Test
	public void cartShowsItsLinesAndTotalsAndChangesOrRemovesThem() throws Exception {
		MainActivity main = cart(new int[] { 101, 1, 1 }, new int[] { 109, 1, 2 });
		assertEquals("购物车", main.title.getText().toString());
		assertEquals(Arrays.asList("卡罗拉红玫瑰", "红色 A级 \n60cm", "￥48.00", "−", "1", "+"), AppRun.texts(lines(main).get(0)));
		assertEquals(Arrays.asList("雪山白玫瑰", "白色 C级 \n40cm", "￥20.00", "−", "2", "+"), AppRun.texts(lines(main).get(1)));
		// 48 + 2*20 = 88, so the hint shows the 100 - 88 = 12 still missing for free shipping; the
		// badge counts 3 units, not 2 lines.
		assertEquals("￥88.00", text(main, R.id.total_price));
		assertEquals("(差￥12.00免运费)", text(main, R.id.discount));
		assertEquals("3", CatalogueTest.badge(main).getText().toString());
		AppRun.png(main, "cart");

		// One more 101 gives 2*48 + 40 = 136, past 100, so shipping is free and the badge reads 4.
		CatalogueTest.tap(lines(main).get(0), R.id.jia, 1);
		assertEquals("￥136.00", text(main, R.id.total_price));
		assertEquals("(免运费)", text(main, R.id.discount));
		assertEquals("4", CatalogueTest.badge(main).getText().toString());
		CatalogueTest.tap(lines(main).get(1), R.id.jian, 2);
		assertEquals(1, lines(main).size());
		assertEquals("￥96.00", text(main, R.id.total_price));
		assertEquals("2", CatalogueTest.badge(main).getText().toString());

		// Emptying the tab also empties the cart on the server, shows the empty view and hides the
		// badge.
		CatalogueTest.tap(lines(main).get(0), R.id.jian, 2);
		assertEquals("[]", get("/cart/"));
		assertTrue(main.findViewById(R.id.emptyView).isShown());
		assertEquals(main.getString(R.string.no_data), text(main, R.id.text_content));
		assertFalse(CatalogueTest.badge(main).isShown());
		// The empty page's loading view leads to the category tab, and coming back must not bring
		// the badge back.
		main.findViewById(R.id.loading).performClick();
		AppRun.settle();
		assertEquals("选择品类", main.title.getText().toString());
		main.findViewById(R.id.main_footbar_radio).performClick();
		AppRun.settle();
		assertFalse(CatalogueTest.badge(main).isShown());
	}

	@Test
	public void freeShippingFromOneHundredAndNoMoreThanTheStock() {
		// 5*20 + 5*30 = 250, so sku 103 from supplier 2 is priced (250 - 100) / 5 = 30.
		MainActivity main = cart(new int[] { 109, 1, 5 }, new int[] { 103, 2, 5 });
		assertEquals("￥250.00", text(main, R.id.total_price));
		CatalogueTest.tap(lines(main).get(0), R.id.jian, 1);
		CatalogueTest.tap(lines(main).get(1), R.id.jia, 1);
		assertEquals("库存不足，当前最多可购买5", ShadowToast.getTextOfLatestToast());
		assertEquals("5", ((TextView) lines(main).get(1).findViewById(R.id.number)).getText().toString());
		CatalogueTest.tap(lines(main).get(1), R.id.jian, 5);
		assertEquals("￥80.00", text(main, R.id.total_price));
		CatalogueTest.tap(lines(main).get(0), R.id.jia, 1);
		assertEquals("￥100.00", text(main, R.id.total_price));
		assertEquals("(免运费)", text(main, R.id.discount));
		main.findViewById(R.id.balance).performClick();
		// getNextStartedActivity consumes this intent, so the later null shows that the second
		// tap, on an empty cart, starts nothing.
		Intent confirm = shadowOf(main).getNextStartedActivity();
		assertEquals(100.0, confirm.getDoubleExtra("total_price", 0), 0.001);
		assertEquals(0.0, confirm.getDoubleExtra("discount", -1), 0.001);
		CatalogueTest.tap(lines(main).get(0), R.id.jian, 5);
		main.findViewById(R.id.balance).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Opens ConfirmOrderActivity from the cart's settle button. */
	static ConfirmOrderActivity confirm(MainActivity main) {
		main.findViewById(R.id.balance).performClick();
		return AppRun.open(ConfirmOrderActivity.class);
	}

	/**
	 * Pays by balance: taps settle, types the password into the dialog that opens and confirms it.
	 */
	static void huaji(ConfirmOrderActivity c, String password) {
		c.findViewById(R.id.settlement).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_class)).setText(password);
		dialog.findViewById(R.id.ok_btn).performClick();
		AppRun.settle();
	}

	@Test
	public void checkoutCreatesTheOrderAndPaysItWithTheBalance() throws Exception {
		MainActivity main = cart(new int[] { 101, 1, 1 }, new int[] { 109, 1, 2 });
		ConfirmOrderActivity c = confirm(main);
		List<String> shown = AppRun.texts(c.findViewById(android.R.id.content));
		// The default address and the balance of 500.00 are shown, along with every line and its
		// count.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("张三", "13800138000", "云南省", "昆明市", "盘龙区 北京路1号", "(500.00)")));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("卡罗拉红玫瑰", "X1", "￥48.00", "雪山白玫瑰", "X2", "￥20.00")));
		// 88 for the goods plus a delivery fee of 10, since 88 is under 100, gives 98 to pay.
		assertEquals(Arrays.asList("￥88.00", "￥10.00", "￥98.00", "￥98.00"), Arrays.asList(text(c, R.id.tv_total_prices),
				text(c, R.id.tv_distribution), text(c, R.id.tv_actual_payment), text(c, R.id.pay_price)));
		AppRun.png(c, "confirm");
		((EditText) c.findViewById(R.id.remarks)).setText("上午送达");
		c.findViewById(R.id.pay_hua).performClick();
		huaji(c, "111111");
		// The wrong password is refused only after the order exists: the server's cart and the
		// Cart tab are already empty.
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", get("/cart/"));
		assertTrue(main.findViewById(R.id.emptyView).isShown());
		// Retrying on the same screen with the right password pays that order.
		huaji(c, "654321");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent orders = shadowOf(c).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("status", 0));
		assertTrue(c.isFinishing());
		// 500 - 98 = 402 is left on the balance, and the paid order keeps its price, its remark
		// and status 1.
		assertEquals("402.00", new JSONObject(get("/member-bill/1/")).getString("nmoney"));
		JSONObject paid = new JSONObject(get("/orders/?status=1")).getJSONArray("data").getJSONObject(0);
		assertEquals(Arrays.asList("98.00", "上午送达", "1"), Arrays.asList(paid.getString("payment_price"), paid.getString("remarks"), paid.getString("status")));
	}

	@Test
	public void alipayAndWeChatLeaveTheNewOrderUnpaid() throws Exception {
		MainActivity main = cart(new int[] { 101, 1, 1 });
		ConfirmOrderActivity c = confirm(main);
		// The single line costs 48 + 10 = 58; the Alipay route is cancelled and leaves the new
		// order unpaid, listed first among 3.
		c.findViewById(R.id.pay_zhi).performClick();
		c.findViewById(R.id.settlement).performClick();
		AppRun.settle();
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());
		JSONArray unpaid = new JSONObject(get("/orders/?status=0")).getJSONArray("data");
		assertEquals(3, unpaid.length());
		assertEquals("58.00", unpaid.getJSONObject(0).getString("payment_price"));

		// The WeChat route goes through PayWeiXinActivity to WXPayEntryActivity, which reports the
		// cancel; the unpaid count stays 3, so no second order is added.
		c.findViewById(R.id.pay_wei).performClick();
		c.findViewById(R.id.settlement).performClick();
		AppRun.settle();
		AppRun.open(PayWeiXinActivity.class);
		WXPayEntryActivity wx = AppRun.open(WXPayEntryActivity.class);
		assertEquals("第三方支付取消", text(wx, R.id.content));
		wx.findViewById(R.id.btn_confirm).performClick();
		assertTrue(wx.isFinishing());
		assertEquals(3, new JSONObject(get("/orders/?status=0")).getJSONArray("data").length());
	}

	@Test
	public void checkoutRefusesAnAddressOutsideTheCityOrNoAddress() throws Exception {
		MainActivity main = cart(new int[] { 101, 1, 1 });
		ConfirmOrderActivity c = confirm(main);
		c.findViewById(R.id.choice_addr).performClick();
		AddressManageActivity addresses = AppRun.open(AddressManageActivity.class);
		// Row 1 is 李四's Beijing address, and the chosen result is handed back to the order screen
		// by hand.
		CatalogueTest.rows(addresses.findViewById(R.id.lv_address), R.id.cb_addr).get(1).findViewById(R.id.cb_addr).performClick();
		shadowOf(c).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("李四", text(c, R.id.tv_name));
		c.findViewById(R.id.settlement).performClick();
		AppRun.settle();
		// The address lies outside Kunming, so no order is made and the server's cart keeps its
		// line.
		assertEquals("收货地址不在昆明市的配送范围内", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new JSONArray(get("/cart/")).length());

		// With both stored addresses deleted on the server, a fresh confirm screen has no address
		// to show.
		new NetworkConnectService().NetworkConnectDelet("/member-address/1/");
		new NetworkConnectService().NetworkConnectDelet("/member-address/2/");
		c = confirm(main);
		c.findViewById(R.id.settlement).performClick();
		// No settle is needed here, because the toast comes straight from the tap.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
	}
}
