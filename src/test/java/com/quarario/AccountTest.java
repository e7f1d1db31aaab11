/*
 * Robolectric tests that drive the account screens the way a user would: they type into fields,
 * tap enabled views, and read the latest toast, dialog text or shown fragment. Each test begins
 * and ends a run through AppRun, and smsCode reads the messages collected by AppRun.server. The
 * click helpers settle the app after each tap, so assertions can follow directly. After a tap
 * starts a screen, the test fetches that screen with AppRun.open. Session state is read from
 * static fields of QuaraRioApplication, and saved credentials from its preferences.
 */
package com.quarario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.ForgetPassActivity;
import com.quarario.activity.GuidePageActiivty;
import com.quarario.activity.LoginActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.activity.RegisterActivity;
import com.quarario.activity.SendCodeActivity;
import com.quarario.activity.SetPassActivity;
import com.quarario.activity.SetHuaJiPayPassActivity;
import com.quarario.adpter.MyOrderAdapter;
import com.quarario.utils.NetworkConnectService;
import com.quarario.app.QuaraRioApplication;
import com.quarario.fragment.HomePageFragment;
import com.quarario.fragment.MyFragment;
import com.quarario.utils.Code;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	@Before
	public void setUp() {
		AppRun.begin();
		// Static payment fields on the order adapter are reset before each test, so one test's
		// values do not carry into the next.
		MyOrderAdapter.password = "";
		MyOrderAdapter.method = "weixin";
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps a view as a user can: only when it is enabled. */
	static void click(View v) {
		assertTrue("enabled", v.isEnabled());
		v.performClick();
		// Settling after each tap lets callers assert straight away on toasts, dialogs and opened
		// screens.
		AppRun.settle();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static String toast() {
		// Reads only the latest toast, so each check must come directly after the tap that should
		// show it.
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences prefs() {
		return ((QuaraRioApplication) AppRun.app()).getPreferences();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest SMS code the server sent. */
	static String smsCode() {
		List<String> sms = AppRun.server.sms();
		// Takes the last message and finds the first colon followed by five digits. For example, a
		// message holding ":12345" yields 12345. A message with no such match fails the assert.
		Matcher m = Pattern.compile(":(\\d{5})").matcher(sms.get(sms.size() - 1));
		assertTrue(m.find());
		return m.group(1);
	}

	/** The tab fragment added last, which must be the one shown. */
	static Fragment shown(MainActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Asserting visibility makes a hidden fragment in the container fail the check rather than
		// pass it.
		assertTrue(f.isVisible());
		return f;
	}

	static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
	}

	/** Starts the app again from its launcher and returns the guide page once it has handed on. */
	static GuidePageActiivty start() {
		GuidePageActiivty guide = Robolectric.buildActivity(GuidePageActiivty.class).setup().get();
		AppRun.settle();
		// The guide page must have started MainActivity and must be finishing.
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		return guide;
	}

	@Test
	public void startLogsTheSavedAccountInSilently() {
		prefs().edit().putString("username", "13800138000").putString("password", "123456").commit();
		Robolectric.buildActivity(GuidePageActiivty.class).setup();
		// Saved credentials make the guide page start a service with type 200. Running services
		// completes the login and fills in the session fields.
		assertEquals(200, shadowOf(AppRun.app()).peekNextStartedService().getIntExtra("type", 0));
		AppRun.runServices();
		assertEquals("1", QuaraRioApplication.Id);
		assertEquals("13800138000", QuaraRioApplication.phone);
		assertNotNull(QuaraRioApplication.token);
		AppRun.open(MainActivity.class);

		// Changing the saved password and clearing Id shows that the next start fails the silent
		// login and leaves no session.
		prefs().edit().putString("password", "654321").commit();
		QuaraRioApplication.Id = null;
		start();
		assertEquals("用户名或密码错误", toast());
		assertNull(QuaraRioApplication.Id);
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.main_footbar_flower).performClick();
		LoginActivity login = AppRun.open(LoginActivity.class);
		// The checks run in order: account first, then password, then the server's answer. Only
		// the correct password finishes the login screen.
		click(login, R.id.btn_login);
		assertEquals("请输入帐户名", toast());
		type(login, R.id.et_phone, "13800138000");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		logIn(login, "13800138000", "111111");
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		logIn(login, "13800138000", "123456");
		assertTrue(login.isFinishing());
		assertEquals("1", QuaraRioApplication.Id);
		assertEquals("hj_13800138000", QuaraRioApplication.name);
		assertEquals("13800138000/123456", prefs().getString("username", "") + "/" + prefs().getString("password", ""));
		// The login result is handed back to main by hand, using its request intent and the
		// login's result code, so main reacts as it would after a real return.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(login).getResultCode(), null);
		AppRun.settle();
		assertTrue(shown(main) instanceof MyFragment);
	}

	@Test
	public void backKeyAsksBeforeEndingTheApp() {
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否退出?", text(dialog, R.id.dialog_message));
		click(dialog.findViewById(R.id.cancel_btn));
		// Cancel keeps both the activity and the session. The confirm below finishes main and
		// clears Id and token.
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertEquals("1", QuaraRioApplication.Id);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		assertTrue(main.isFinishing());
		assertNull(QuaraRioApplication.Id);
		assertNull(QuaraRioApplication.token);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void signOutClearsTheSessionSoTheNextUserLogsIn() throws Exception {
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		// Adds two of one item to the cart directly through the network service, so the cart badge
		// has a count to show.
		new NetworkConnectService().NetworkConnect("/cart/", "{\"sku\":101,\"supplier\":1,\"number\":2,\"location\":8}");
		main.findViewById(R.id.main_footbar_radio).performClick();
		AppRun.settle();
		// Finds the number view inside the cart tab's parent, then takes the second child of that
		// view's parent as the badge.
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.main_radio).getParent()).findViewById(R.id.number);
		badge = (TextView) ((ViewGroup) badge.getParent()).getChildAt(1);
		assertTrue(badge.isShown());
		assertEquals("2", badge.getText().toString());
		main.findViewById(R.id.main_footbar_flower).performClick();
		AppRun.settle();
		click(main, R.id.btn_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否要退出当前账号?", text(dialog, R.id.dialog_message));
		click(dialog.findViewById(R.id.confirm_btn));
		// After sign-out the home tab shows and the badge hides. A second account then logs in,
		// and its own name, balance and order counts appear.
		assertTrue(shown(main) instanceof HomePageFragment);
		assertFalse(badge.isShown());
		assertNull(QuaraRioApplication.Id);
		AppRun.logInFrom(main, R.id.main_footbar_flower, "13900139000");
		assertTrue(shown(main) instanceof MyFragment);
		assertEquals("hj_13900139000", text(main, R.id.tv_name));
		assertEquals("(20.00)", text(main, R.id.account));
		assertEquals("1", text(main, R.id.tv_wait_pay));
		assertFalse(main.findViewById(R.id.tv_wait_goods).isShown());
	}

	@Test
	public void registerChecksTheFormThenTheNextStartLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		RegisterActivity reg = AppRun.open(RegisterActivity.class);
		// The validation order is traced toast by toast: empty phone, bad format, a number already
		// registered, and finally a new number that gets a code.
		click(reg, R.id.code);
		assertEquals("请输入手机号", toast());
		type(reg, R.id.et_phone, "1230013800");
		click(reg, R.id.code);
		assertEquals("您输入的手机号码格式错误", toast());
		type(reg, R.id.et_phone, "13800138000");
		click(reg, R.id.code);
		assertEquals("您的手机号已注册", toast());
		type(reg, R.id.et_phone, "13700137000");
		click(reg, R.id.code);
		String code = smsCode();
		assertTrue(AppRun.server.sms().get(0).contains("注册验证码"));
		AppRun.wait(5000);
		// After 5 s of clock time, the code label ends with the asserted countdown suffix.
		assertTrue(text(reg, R.id.code_text).endsWith("s后将重新发送"));
		click(reg, R.id.btn_register);
		assertEquals("请输入验证码", toast());
		// Prefixing 1 makes the code wrong. The phone is also changed, so the phone-mismatch check
		// shows first; restoring the phone then reaches the code check.
		type(reg, R.id.et_code, "1" + code);
		type(reg, R.id.et_phone, "13700137001");
		click(reg, R.id.btn_register);
		assertEquals("您现在的手机号和你获取验证码的手机号不一致", toast());
		type(reg, R.id.et_phone, "13700137000");
		click(reg, R.id.btn_register);
		assertEquals("验证码输入错误", toast());
		type(reg, R.id.et_code, code);
		// Mismatched passwords, and then the unchecked agreement box, each block registration
		// before it finishes.
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_affirm_password, "abc124");
		click(reg, R.id.btn_register);
		assertEquals("您两次输入的密码不一样，请重新输入", toast());
		type(reg, R.id.et_affirm_password, "abc123");
		click(reg, R.id.btn_register);
		assertEquals("您还未同意示例商城用户协议", toast());
		((CheckBox) reg.findViewById(R.id.cb)).setChecked(true);
		click(reg, R.id.btn_register);
		assertTrue(reg.isFinishing());
		// A fresh start then logs in with the new account, whose name is built from its phone.
		start();
		assertEquals("hj_13700137000", QuaraRioApplication.name);
	}

	@Test
	public void aClosedRegisterScreenSendsNoMoreCodesAndTheNextOneCanAskAgain() {
		org.robolectric.android.controller.ActivityController<RegisterActivity> first = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(first.get(), R.id.et_phone, "17700177000");
		click(first.get(), R.id.code);
		// Destroying the first screen mid-countdown and then waiting 61 s must not send a second
		// SMS.
		first.pause().stop().destroy();
		AppRun.wait(61000);
		assertEquals(1, AppRun.server.sms().size());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone, "17700177000");
		click(reg, R.id.code);
		// A new screen for the same phone gets the asserted toast, and its code button stays
		// enabled.
		assertEquals("您的验证码已发送到你的手机，请稍等片刻...", toast());
		assertTrue(reg.findViewById(R.id.code).isEnabled());
	}

	@Test
	public void passwordRecoveryChecksTheCodesAndSetsTheNewPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetpass);
		ForgetPassActivity forget = AppRun.open(ForgetPassActivity.class);
		// The form checks the user field first, then the image code, which the test reads from the
		// Code singleton, and then whether the user exists.
		click(forget, R.id.submit_next);
		assertEquals("请输入会员名/邮箱/手机", toast());
		type(forget, R.id.username, "13900139000");
		click(forget, R.id.submit_next);
		assertEquals("请输入左边的验证码", toast());
		type(forget, R.id.code, "0000");
		click(forget, R.id.submit_next);
		assertEquals("验证码不正确,请重新输入", toast());
		type(forget, R.id.username, "13600136000");
		type(forget, R.id.code, Code.getInstance().getCode());
		click(forget, R.id.submit_next);
		assertTrue(toast(), toast().contains("用户不存在"));
		type(forget, R.id.username, "13900139000");
		click(forget, R.id.submit_next);
		SendCodeActivity send = AppRun.open(SendCodeActivity.class);
		click(send, R.id.code);
		String code = smsCode();
		// A wrong SMS code is refused before the right one opens the new-password screen.
		type(send, R.id.input_code, "1" + code);
		click(send, R.id.submit_net);
		assertEquals("验证码不正确或者已过期,请重新输入", toast());
		type(send, R.id.input_code, code);
		click(send, R.id.submit_net);
		SetPassActivity set = AppRun.open(SetPassActivity.class);
		// Four characters fail the length check and six pass; after that, the two fields must
		// match.
		type(set, R.id.new_pass, "abcd");
		click(set, R.id.submit);
		assertEquals("您输入的密码必须长度大于5个或小于17个", toast());
		type(set, R.id.new_pass, "abcdef");
		type(set, R.id.agin_psss, "abcdeg");
		click(set, R.id.submit);
		assertEquals("请重新确认密码,两次输入的密码不一致", toast());
		type(set, R.id.agin_psss, "abcdef");
		click(set, R.id.submit);
		assertTrue(set.isFinishing());
		// A fresh start logs in a user with Id 2, and the old password then fails on the earlier
		// login screen.
		start();
		assertEquals("2", QuaraRioApplication.Id);
		logIn(login, "13900139000", "123456");
		assertEquals("用户名或密码错误", toast());
	}

	@Test
	public void payPasswordSetBySmsCodeLetsTheBalancePay() throws Exception {
		MainActivity main = AppRun.launch();
		AppRun.logInFrom(main, R.id.main_footbar_flower, "13900139000");
		main.findViewById(R.id.main_my).performClick();
		AppRun.settle();
		click(main, R.id.bt_pay);
		Dialog pay = ShadowDialog.getLatestDialog();
		// Before a pay password exists, the balance option in the pay dialog is hidden.
		assertFalse(pay.findViewById(R.id.pay_hua_imag).isShown());
		click(pay.findViewById(R.id.setpassword));
		SetHuaJiPayPassActivity set = AppRun.open(SetHuaJiPayPassActivity.class);
		// The code is checked for presence, then for having been requested, then for its value. A
		// wrong value leaves the get-code button enabled.
		click(set, R.id.confirm);
		assertEquals("请输入验证码", toast());
		type(set, R.id.code, "12345");
		click(set, R.id.confirm);
		assertEquals("请重新获取验证码", toast());
		click(set, R.id.getcode);
		String code = smsCode();
		type(set, R.id.code, "1" + code);
		click(set, R.id.confirm);
		assertEquals("验证码不正确或者已过期,请重新输入", toast());
		assertTrue(set.findViewById(R.id.getcode).isEnabled());
		type(set, R.id.code, code);
		type(set, R.id.onepass, "246800");
		type(set, R.id.twopass, "246801");
		click(set, R.id.confirm);
		assertEquals("请重新确认密码,两次输入的密码不一致", toast());
		type(set, R.id.twopass, "246800");
		click(set, R.id.confirm);
		assertTrue(set.isFinishing());
		// Once a pay password is set, the dialog shows the balance option and amount. Paying by
		// balance then asks for the password in a second dialog.
		click(main, R.id.bt_pay);
		pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.findViewById(R.id.pay_hua_imag).isShown());
		assertEquals("(20.00)", text(pay, R.id.hua_balace));
		click(pay.findViewById(R.id.pay_hua));
		click(pay.findViewById(R.id.btn_pay));
		Dialog pass = ShadowDialog.getLatestDialog();
		((EditText) pass.findViewById(R.id.add_class)).setText("246800");
		click(pass.findViewById(R.id.ok_btn));
		assertEquals("余额不足", toast());
	}
}
