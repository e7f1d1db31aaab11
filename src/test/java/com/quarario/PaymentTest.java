/*
 * Robolectric tests of paying for orders from the order lists and of topping up the balance,
 * through the pay dialog, the balance password dialog, Alipay and WeChat. Orders and rows come
 * from the OrdersTest helpers, and the balance is read back from the server's member-bill endpoint
 * to check the amount actually charged. WeChat is driven by checking the intent that starts
 * PayWeiXinActivity, then building WXPayEntryActivity from the intent that activity starts. setUp
 * resets the static pay method, password and pay flags so that every test starts with the same
 * default.
 */
package com.quarario;

import static com.quarario.OrdersTest.ordersTab;
import static com.quarario.OrdersTest.row;
import static com.quarario.OrdersTest.statuses;
import static com.quarario.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.AccountBalanceActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.MyOrderActivity;
import com.quarario.activity.PayWeiXinActivity;
import com.quarario.activity.R;
import com.quarario.activity.SetHuaJiPayPassActivity;
import com.quarario.activity.wxapi.WXPayEntryActivity;
import com.quarario.adpter.MyOrderAdapter;
import com.quarario.app.QuaraRioApplication;
import com.quarario.utils.Constants;
import com.quarario.utils.HttpHttpURLConnectionUtil;
import com.quarario.utils.URLUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {
	@Before
	public void setUp() {
		AppRun.begin();
		MyOrderAdapter.method = "weixin";
		MyOrderAdapter.password = "";
		Constants.WEIXIN_PAY_FLAG = Constants.APLIPAY_ZHI_FLAG = 0;
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	/** Opens the pay dialog of order row i and picks the method by its row id (0 keeps the current one). */
	private static Dialog payDialog(Activity a, int i, int method) {
		// Always acts on the latest dialog, so the pay button's click must be what showed it.
		row(a, i).findViewById(R.id.bt_pay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (method != 0) d.findViewById(method).performClick();
		return d;
	}

	/** Pays the order of row i with the balance, typing the password into the password dialog. */
	private static void payByBalance(Activity a, int i, String password) {
		// Choosing pay_hua and pressing btn_pay opens a second dialog for the password, whose hint
		// is checked so that a different dialog fails early. After ok_btn and settling, this
		// dialog must be closed whatever password was typed.
		payDialog(a, i, R.id.pay_hua).findViewById(R.id.btn_pay).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		assertEquals("请输入你的花集密码", ((EditText) p.findViewById(R.id.add_class)).getHint().toString());
		((EditText) p.findViewById(R.id.add_class)).setText(password);
		p.findViewById(R.id.ok_btn).performClick();
		AppRun.settle();
		assertFalse(p.isShowing());
	}

	/** Runs PayWeiXinActivity and the WeChat stand-in; paid turns the stand-in's cancelled answer into a paid one. */
	private static WXPayEntryActivity weChat(String body, int fee, boolean paid) {
		// peek leaves the start intent queued while its body and fee are checked. total_fee is in
		// fen, so an order of 116.00 gives 11600.
		Intent start = shadowOf(AppRun.app()).peekNextStartedActivity();
		assertEquals(body, start.getStringExtra("body"));
		assertEquals(fee, start.getIntExtra("total_fee", 0));
		// PayWeiXinActivity must finish itself once it has started the next screen.
		assertTrue(AppRun.open(PayWeiXinActivity.class).isFinishing());
		// get removes the next started intent, which must target WXPayEntryActivity.
		Intent answer = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Without this extra the answer gives the cancelled text; error code 0 turns it into the
		// success text.
		if (paid) answer.putExtra("_wxapi_baseresp_errcode", 0);
		return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
	}

	private static String balance() throws Exception {
		// Reads nmoney for QuaraRioApplication.Id as a two-decimal string, such as 500.00.
		String bill = new HttpHttpURLConnectionUtil().sendreq(URLUtil.URL + "/member-bill/" + QuaraRioApplication.Id + "/", null, 1).getResult();
		return new JSONObject(bill).getString("nmoney");
	}

	@Test
	public void balancePaysOnlyWithTheRightPayPassword() throws Exception {
		MainActivity main = ordersTab("13800138000");
		Dialog d = payDialog(main, 0, 0);
		assertEquals("116.00", text(d.getWindow().getDecorView(), R.id.pay_price));
		assertEquals("(500.00)", text(d.getWindow().getDecorView(), R.id.hua_balace));
		// The setpassword link stays hidden for an account that already has a pay password.
		assertEquals(View.GONE, d.findViewById(R.id.setpassword).getVisibility());
		AppRun.png(main, "pay_dialog");
		d.dismiss();

		// An empty password must not show any toast, so the toast count is compared before and
		// after.
		int toasts = ShadowToast.shownToastCount();
		payByBalance(main, 0, "");
		assertEquals(toasts, ShadowToast.shownToastCount());
		payByBalance(main, 0, "111111");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the balance untouched.
		assertEquals("500.00", balance());

		payByBalance(main, 0, "654321");
		// The right password takes 116.00 from 500.00, leaving 384.00. The list then reloads with
		// three rows, and row 0 still shows 116.00.
		assertEquals("384.00", balance());
		assertEquals("[等待发货, 等待发货, 配送中]", statuses(main).toString());
		assertEquals("￥116.00", text(row(main, 0), R.id.tv_moner));
	}

	@Test
	public void aPaidOrderListIsHeadedByItsGroup() throws Exception {
		MainActivity main = ordersTab("13800138000");
		payByBalance(main, 0, "654321");
		// After a balance payment from the Orders tab, the title names the group the list now
		// shows.
		assertEquals("待收货", text(main, R.id.myorder));
	}

	@Test
	public void anOrderPaidFromTheBalanceShowsOnTheMyTab() throws Exception {
		MainActivity main = AppRun.myPage();
		main.findViewById(R.id.ll_order).performClick();
		MyOrderActivity orders = AppRun.open(MyOrderActivity.class);
		payByBalance(orders, 0, "654321");
		assertEquals("384.00", balance());
		orders.finish();
		// Back on the main screen, both the My tab's account label and the balance screen must
		// show the reduced 384.00.
		AppRun.back(main);
		assertEquals("(384.00)", text(main, R.id.account));
		main.findViewById(R.id.ll_balance).performClick();
		assertEquals("￥384.00", text(AppRun.open(AccountBalanceActivity.class), R.id.tv_account_balance));
	}

	@Test
	public void withoutAPayPasswordTheBalanceLeadsToSettingOne() throws Exception {
		MainActivity main = ordersTab("13900139000");
		Dialog d = payDialog(main, 0, 0);
		// This account has a balance of 20.00 and no pay password, so the balance option is
		// disabled and its tick image is hidden.
		assertEquals("(20.00)", text(d.getWindow().getDecorView(), R.id.hua_balace));
		assertEquals(View.GONE, d.findViewById(R.id.pay_hua_imag).getVisibility());
		assertFalse(d.findViewById(R.id.pay_hua).isEnabled());
		// setpassword closes the dialog and starts SetHuaJiPayPassActivity with type 1.
		d.findViewById(R.id.setpassword).performClick();
		assertFalse(d.isShowing());
		Intent set = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(SetHuaJiPayPassActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(1, set.getIntExtra("type", 0));
	}

	@Test
	public void alipayAndWeChatAnswerUnpaidAndTheOrderStaysUnpaid() throws Exception {
		MainActivity main = ordersTab("13800138000");
		// Alipay answers with a cancel toast. For row 1, WeChat is asked for 594.00, that is 59400
		// fen, and answers cancelled.
		payDialog(main, 0, R.id.pay_zhi).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());

		payDialog(main, 1, R.id.pay_wei).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		WXPayEntryActivity wx = weChat("花集品类", 59400, false);
		assertEquals("第三方支付取消", text(wx, R.id.content));
		assertEquals(View.VISIBLE, wx.findViewById(R.id.wx_result).getVisibility());
		AppRun.png(wx, "wx_result");
		wx.findViewById(R.id.btn_confirm).performClick();
		assertTrue(wx.isFinishing());
		AppRun.settle();
		// After both cancelled answers the first two rows are still in their unpaid status.
		assertEquals("[等待支付, 等待支付]", statuses(main).subList(0, 2).toString());
	}

	@Test
	public void aNewPayDialogPaysTheWayItShowsTicked() throws Exception {
		MainActivity main = ordersTab("13800138000");
		payDialog(main, 0, R.id.pay_zhi).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		// Row 0's Alipay choice must not carry over: row 1's new dialog, with no method clicked,
		// pays by WeChat, the default set in setUp.
		payDialog(main, 1, 0).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		weChat("花集品类", 59400, false);
	}

	@Test
	public void aPaidWeChatAnswerRoutesByTheScreenThePaymentCameFrom() throws Exception {
		MainActivity main = ordersTab("13800138000");
		// Method 0 keeps the default, WeChat. After a paid answer is confirmed, the Orders tab
		// reloads and WEIXIN_PAY_FLAG is back to 0.
		payDialog(main, 0, 0).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		WXPayEntryActivity wx = weChat("花集品类", 11600, true);
		assertEquals("第三方支付成功", text(wx, R.id.content));
		wx.findViewById(R.id.btn_confirm).performClick();
		AppRun.settle();
		assertEquals("[等待发货, 配送中]", statuses(main).toString());
		assertEquals(0, Constants.WEIXIN_PAY_FLAG);

		main.findViewById(R.id.main_footbar_flower).performClick();
		AppRun.settle();
		main.findViewById(R.id.ll_order).performClick();
		// The started intent is built into a controller so the screen can be paused while
		// WXPayEntryActivity confirms and resumed afterwards. The resumed list must show the paid
		// statuses.
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class,
				shadowOf(AppRun.app()).getNextStartedActivity()).setup();
		AppRun.settle();
		payDialog(screen.get(), 1, 0).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		screen.pause();
		weChat("花集品类", 59400, true).findViewById(R.id.btn_confirm).performClick();
		screen.resume();
		AppRun.settle();
		assertEquals("[等待发货, 配送中]", statuses(screen.get()).toString());
		assertEquals(0, Constants.WEIXIN_PAY_FLAG);

		// This answer is built directly with command type 5 and code 0. Confirming it starts
		// MyOrderActivity with status 1, and code -1 gives the failure text.
		Intent paid = new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
		Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get().findViewById(R.id.btn_confirm).performClick();
		Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("status", 0));
		paid.putExtra("_wxapi_baseresp_errcode", -1);
		assertEquals("第三方支付失败", text(Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get(), R.id.content));
	}

	@Test
	public void weChatIsAskedForThePricesExactFen() throws Exception {
		// The order made here totals 19.60. The tab, MyOrderActivity and a top-up of 19.6 must
		// each ask WeChat for exactly 1960 fen, with no fen lost or added by rounding.
		MainActivity main = ordersTab("13800138000", "{\"sku\":202,\"supplier\":2,\"number\":2,\"location\":8}");
		payDialog(main, 0, R.id.pay_wei).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		weChat("花集品类", 1960, false);

		main.findViewById(R.id.main_footbar_flower).performClick();
		AppRun.settle();
		main.findViewById(R.id.ll_order).performClick();
		payDialog(AppRun.open(MyOrderActivity.class), 0, 0).findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		weChat("花集品类", 1960, false);
		main.findViewById(R.id.ll_balance).performClick();
		AccountBalanceActivity top = AppRun.open(AccountBalanceActivity.class);
		((EditText) top.findViewById(R.id.et_money)).setText("19.6");
		top.findViewById(R.id.rb_weixin).performClick();
		top.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		weChat("花集品类", 1960, false);
	}

	@Test
	public void leavingBeforeTheBalancePaymentAnswersIsQuiet() throws Exception {
		MainActivity main = ordersTab("13800138000");
		payDialog(main, 0, R.id.pay_hua).findViewById(R.id.btn_pay).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		((EditText) p.findViewById(R.id.add_class)).setText("654321");
		p.findViewById(R.id.ok_btn).performClick();
		// The main screen is closed after ok_btn and before AppRun.settle, so the reply comes back
		// with no screen open. The 116.00 charge must still go through and leave 384.00.
		AppRun.close(main);
		AppRun.settle();
		assertEquals("384.00", balance());
	}

	@Test
	public void balanceTopUpRefusesNoAmountAndStaysUnpaid() throws Exception {
		MainActivity main = AppRun.myPage();
		main.findViewById(R.id.ll_balance).performClick();
		AccountBalanceActivity top = AppRun.open(AccountBalanceActivity.class);
		assertEquals("￥500.00", text(top, R.id.tv_account_balance));
		AppRun.png(top, "account_balance");
		EditText money = (EditText) top.findViewById(R.id.et_money);
		// An empty amount and 0 are both refused with the same toast, and no screen is started.
		for (String wrong : new String[] { "", "0" }) {
			money.setText(wrong);
			top.findViewById(R.id.btn_pay).performClick();
			assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(AppRun.app()).peekNextStartedActivity());

		money.setText("50");
		// Alipay answers cancelled and APLIPAY_ZHI_FLAG stays 0.
		top.findViewById(R.id.rb_alipay).performClick();
		top.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Constants.APLIPAY_ZHI_FLAG);

		top.findViewById(R.id.rb_weixin).performClick();
		top.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		// WeChat is asked for 50, that is 5000 fen. A cancelled answer leaves the top-up screen
		// open and the balance at 500.00.
		weChat("花集品类", 5000, false).findViewById(R.id.btn_confirm).performClick();
		assertFalse(top.isFinishing());
		assertEquals("500.00", balance());

		top.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		// A paid answer finishes the top-up screen and sets APLIPAY_ZHI_FLAG to 1.
		weChat("花集品类", 5000, true).findViewById(R.id.btn_confirm).performClick();
		assertTrue(top.isFinishing());
		assertEquals(1, Constants.APLIPAY_ZHI_FLAG);
	}
}
