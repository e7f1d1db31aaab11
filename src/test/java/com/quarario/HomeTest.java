/*
 * Robolectric tests of app start and the home tab: city location and choice, banners, the notice
 * ticker, the category grid, the flash-sale countdown, leaving before replies arrive, and the
 * feedback and business forms. Location is steered by the system property location.city, set
 * before AppRun.launch and cleared in tearDown. The resulting city is read from the header, from
 * the static MainActivity.cityId and from the application's preferences. pick and goods are shared
 * with CatalogueTest. Some tests reach into app internals directly: the location listener,
 * HomePageFragment.homeHandler and, by reflection, the stub server's data.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import com.baidu.location.BDLocation;
import com.quarario.activity.FeedbackActivity;
import com.quarario.activity.GuidePageActiivty;
import com.quarario.activity.HuaJiNoticeActivity;
import com.quarario.activity.LocationActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.ProtocolActivity;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.ProductName;
import com.quarario.datepicker.wheelview.WheelView;
import com.quarario.fragment.HomePageFragment;
import com.quarario.utils.DialogUtils;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	@Before
	public void setUp() {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		System.clearProperty("location.city");
		AppRun.end();
	}

	private static SharedPreferences prefs() {
		// The application's own preferences, where the chosen city and its regions are saved.
		return ((QuaraRioApplication) AppRun.app()).getPreferences();
	}

	private static String header(MainActivity main) {
		return ((TextView) main.findViewById(R.id.main_city)).getText().toString();
	}

	/** Taps the city at index in LocationActivity and hands its result back to the caller. */
	static LocationActivity pick(Activity caller, int index) {
		LocationActivity loc = AppRun.open(LocationActivity.class);
		GridView grid = (GridView) loc.findViewById(R.id.hot_gridView);
		// populateItems lays out the grid's children so getChildAt(index) returns a view to click.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(index), index, index);
		assertTrue(loc.isFinishing());
		// Passes the picker's result to caller as onActivityResult would receive it, with the
		// picker's own intent as the request.
		shadowOf(caller).receiveResult(loc.getIntent(), shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		AppRun.settle();
		return loc;
	}

	@Test
	public void locatedServedCityBecomesTheDefaultCity() throws Exception {
		// 广州市 is served: id 17 and its three regions are saved as comma-joined ids and names.
		System.setProperty("location.city", "广州市");
		MainActivity main = AppRun.launch();
		assertEquals("广州市", header(main));
		assertEquals(17, MainActivity.cityId);
		assertEquals(17, prefs().getInt("city_id", 0));
		assertEquals("18,19,20", prefs().getString("allowed_regions", ""));
		assertEquals("天河区,越秀区,海珠区", prefs().getString("allowed_regions_name", ""));
		AppRun.png(main, "home");
	}

	@Test
	public void unservedCityAsksToSwitchToAServedOne() throws Exception {
		// 深圳市 is not served. A dialog offers to switch and cityId stays 0; confirming opens the
		// picker, where index 3 gives 上海市 with id 27.
		System.setProperty("location.city", "深圳市");
		MainActivity main = AppRun.launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("你现在所在的城市，我们还没有开通服务,请问是否切换城市", DialogUtils.dialog_message.getText().toString());
		assertEquals(0, MainActivity.cityId);
		DialogUtils.confirm_btn.performClick();
		pick(main, 3);
		assertEquals("上海市", header(main));
		assertEquals(27, MainActivity.cityId);
		assertEquals("上海市", prefs().getString("city", ""));
	}

	@Test
	public void locationFailureToastsItsTip() {
		// With location.city unset, location fails and the start of the failure tip is toasted.
		AppRun.launch();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取有效定位依据导致定位失败"));
	}

	@Test
	public void aFixWithoutACityIsTakenAsNoCity() throws Exception {
		MainActivity main = AppRun.launch();
		String shown = header(main);
		// A GPS fix with a null city is built through BDLocation's declared (int, String)
		// constructor, made accessible by reflection. It must leave the header as it was and
		// cityId at 0.
		Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(int.class, String.class);
		fix.setAccessible(true);
		main.myListener.onReceiveLocation(fix.newInstance(BDLocation.TypeGpsLocation, null));
		AppRun.settle();
		assertEquals(shown, header(main));
		assertEquals(0, MainActivity.cityId);
	}

	@Test
	public void chooseTheCityFromTheServerThenFromTheLocalTable() {
		// Starting from the guide page and waiting 2 s leads into MainActivity.
		Robolectric.buildActivity(GuidePageActiivty.class).setup();
		AppRun.wait(2000);
		MainActivity main = AppRun.open(MainActivity.class);
		main.findViewById(R.id.location_layout).performClick();
		pick(main, 1);
		assertEquals("北京市", header(main));
		assertEquals(2, MainActivity.cityId);
		assertEquals("东城区,西城区,朝阳区,海淀区", prefs().getString("allowed_regions_name", ""));

		// With the server stopped, the picker lists cities from its local table, read here from
		// text 2 on; picking index 2 still gives 广州市 with id 17.
		AppRun.server.stop();
		main.findViewById(R.id.location_layout).performClick();
		LocationActivity loc = pick(main, 2);
		assertEquals(Arrays.asList("北京市", "昆明市", "北京市", "广州市", "上海市"), AppRun.texts(loc.findViewById(android.R.id.content)).subList(2, 7));
		assertEquals("广州市", header(main));
		assertEquals(17, prefs().getInt("city_id", 0));
	}

	@Test
	public void bannersRollAndATapOpensTheBannersPage() throws Exception {
		MainActivity main = AppRun.launch();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, ((GridView) main.findViewById(R.id.pagerpointgridView)).getAdapter().getCount());
		// Waits up to 100 × 50 ms for the banner pager to roll off page 0. The page then shown
		// decides which URL, banner1 to banner3, must load.
		for (int i = 0; i < 100 && vp.getCurrentItem() == 0; i++) {
			Thread.sleep(50);
			AppRun.settle();
		}
		int page = vp.getCurrentItem();
		assertTrue(page > 0);
		ProtocolActivity web = tapBanner(vp);
		assertEquals(AppRun.server.baseUrl() + "/media/banner" + (page + 1) + ".png", shadowOf((WebView) web.findViewById(R.id.strategywebview)).getLastLoadedUrl());
	}

	/** Taps the banner shown and checks that its page opens. */
	private static ProtocolActivity tapBanner(ViewPager vp) {
		int page = vp.getCurrentItem();
		// Clicks the pager child whose left edge equals page times the pager width, the one on
		// screen; titles maps pages 0 to 2 to their expected titles.
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == page * vp.getWidth()) vp.getChildAt(i).performClick();
		ProtocolActivity web = AppRun.open(ProtocolActivity.class);
		String[] titles = { "春季鲜花节", "永生花新品", "包装资材特惠" };
		assertEquals(titles[page], ((TextView) web.findViewById(R.id.texttitle)).getText().toString());
		return web;
	}

	@Test
	public void theBannerShownFirstOpensItsPage() {
		// A tap before any roll must open the first banner's page.
		tapBanner((ViewPager) AppRun.launch().findViewById(R.id.vp));
	}

	@Test
	public void noticesTickAndATapOpensTheNotice() {
		MainActivity main = AppRun.launch();
		WheelView wheel = (WheelView) main.findViewById(R.id.scroll_textview);
		assertEquals(0, wheel.getCurrentItem());
		// The ticker moves from item 0 to 1 within 3.5 s; a down and an up in its middle open the
		// notice for that item.
		AppRun.wait(3500);
		assertEquals(1, wheel.getCurrentItem());
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, wheel.getHeight() / 2, 0));
		HuaJiNoticeActivity notice = AppRun.open(HuaJiNoticeActivity.class);
		List<String> shown = AppRun.texts(notice.findViewById(android.R.id.content));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("上海市开通配送", "作者:运营部", "即日起上海市黄浦、徐汇、浦东新区可以下单。")));
		assertTrue(shown.toString(), shown.toString().matches(".*发布日期:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
		notice.findViewById(R.id.ibt_back).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void homeGridOpensTheCategoryTabOnThatCategory() throws Exception {
		System.setProperty("location.city", "昆明市");
		MainActivity main = AppRun.launch();
		GridView grid = (GridView) main.findViewById(R.id.homepage_class);
		assertEquals(8, grid.getAdapter().getCount());
		// Signed out, a tap starts sign-in with flag 6. Signed in, item 1 opens the category tab
		// on its category, and after returning home item 7 opens a different one.
		grid.performItemClick(null, 1, 1);
		assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("flag", 0));
		AppRun.signIn();
		grid.performItemClick(null, 1, 1);
		AppRun.settle();
		assertTrue(goods(main).toString(), goods(main).contains("西伯利亚百合"));
		main.findViewById(R.id.main_home_page).performClick();
		grid.performItemClick(null, 7, 7);
		AppRun.settle();
		assertTrue(goods(main).toString(), goods(main).containsAll(Arrays.asList("韩式包装纸", "缎带", "花束说明卡")));
		assertTrue(AppRun.png(main, "category").exists());
	}

	/** The texts of the category tab's goods list. */
	static List<String> goods(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.data_MyListView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only ProductName items are kept, so the footer and any other non-product item are
			// skipped.
			if (item instanceof ProductName) out.add(((ProductName) item).getGoods_name());
		}
		return out;
	}

	@Test
	public void flashSaleCountsDownThenOpensTheSale() {
		System.setProperty("location.city", "昆明市");
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		View seckill = main.findViewById(R.id.seckill);
		// The sale is 5:59 away, so seckill is disabled and buyLayout hidden.
		assertEquals("05", ((TextView) main.findViewById(R.id.hour)).getText().toString());
		assertEquals("59", ((TextView) main.findViewById(R.id.minute)).getText().toString());
		assertFalse(seckill.isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.buyLayout).getVisibility());
		// 6 × 3600 messages of -20, six hours counted in seconds, are sent to homeHandler. After
		// they run, seckill is enabled and buyLayout replaces timeLayout.
		for (int i = 0; i < 6 * 3600; i++) HomePageFragment.homeHandler.sendEmptyMessage(-20);
		AppRun.settle();
		assertTrue(seckill.isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buyLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.timeLayout).getVisibility());
		seckill.performClick();
		AppRun.settle();
		assertEquals("秒杀", main.title.getText().toString());
		assertEquals(Arrays.asList("秒杀·红玫瑰", "秒杀·白百合"), goods(main));
	}

	@Test
	public void aNewFlashSaleRestartsTheCountdown() throws Exception {
		System.setProperty("location.city", "昆明市");
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		assertEquals("05", ((TextView) main.findViewById(R.id.hour)).getText().toString());
		// the shop moves the sale two hours on while the app runs
		Field seed = ShopServer.class.getDeclaredField("s");
		seed.setAccessible(true);
		Field banners = seed.get(AppRun.server).getClass().getDeclaredField("banners");
		banners.setAccessible(true);
		Object promotion = ((List<?>) banners.get(seed.get(AppRun.server))).get(3);
		Field deadline = promotion.getClass().getDeclaredField("deadline");
		deadline.setAccessible(true);
		deadline.set(promotion, 8);
		main.findViewById(R.id.main_about_us).performClick();
		AppRun.settle();
		main.findViewById(R.id.main_home_page).performClick();
		AppRun.settle();
		assertEquals("07", ((TextView) main.findViewById(R.id.hour)).getText().toString());
	}

	@Test
	public void leavingBeforeTheHomeRepliesArriveIsQuiet() throws Exception {
		Robolectric.buildActivity(GuidePageActiivty.class).setup();
		AppRun.wait(2000);
		// slowNetwork holds the replies back. The activity is destroyed before they arrive, then
		// the socket is closed and settle runs what is left, which must not throw.
		java.net.ServerSocket slow = AppRun.slowNetwork();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(AppRun.app()).getNextStartedActivity()).setup();
		main.pause().stop().destroy();
		slow.close();
		AppRun.settle();
	}

	@Test
	public void feedbackRefusesEmptyFieldsThenThanksAndCloses() {
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.ll_feedback).performClick();
		// Signed out, feedback starts sign-in with flag 6.
		assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("flag", 0));
		AppRun.signIn();
		main.findViewById(R.id.ll_feedback).performClick();
		FeedbackActivity fb = AppRun.open(FeedbackActivity.class);
		assertEquals("意见反馈", ((TextView) fb.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, fb.findViewById(R.id.e_mail).getVisibility());
		// Checks come in order: empty phone, phone format (the 10-digit number is refused), then
		// empty description; numbers starting 138 and 177 both pass the format check.
		submit(fb, "", "", "", "", "电话不能为空");
		submit(fb, "", "1380013800", "", "", "您输入的手机号码格式错误");
		submit(fb, "", "13800138000", "", "", "问题描述不能为空");
		submit(fb, "", "17712345678", "", "", "问题描述不能为空");
		submit(fb, "", "13800138000", "", "花头有损伤", "感谢您对我们产品的反馈，我们会及时处理。再次感谢!!!");
		assertTrue(fb.isFinishing());

		main.findViewById(R.id.ll_cooperation).performClick();
		fb = AppRun.open(FeedbackActivity.class);
		assertEquals("商务合作", ((TextView) fb.findViewById(R.id.title)).getText().toString());
		// On the business form the name is checked first, then an empty e-mail, then its format,
		// where a@b is refused.
		submit(fb, "", "13800138000", "a@b.cn", "", "姓名不能为空");
		submit(fb, "李四", "13800138000", "", "", "邮箱不能为空");
		submit(fb, "李四", "13800138000", "a@b", "", "您输入的邮箱格式错误");
		submit(fb, "李四", "13800138000", "lisi@huaji.cn", "", "非常感谢您的来信，我们会尽快处理和联系您的，再次感谢!!!");
		assertTrue(fb.isFinishing());
		// Addresses with a one-letter name, a dotted name with nested domains, and a long
		// top-level part must all be accepted.
		for (String mail : new String[] { "a@huaji.cn", "li.si@mail.huaji.com.cn", "lisi@huaji.online" }) {
			main.findViewById(R.id.ll_cooperation).performClick();
			submit(AppRun.open(FeedbackActivity.class), "李四", "19912345678", mail, "", "非常感谢您的来信，我们会尽快处理和联系您的，再次感谢!!!");
		}
	}

	private static void submit(FeedbackActivity fb, String name, String phone, String mail, String desc, String toast) {
		// Fills name, phone, e-mail and description in that order, including e_mail when it is
		// hidden, then submits and compares the latest toast.
		int[] ids = { R.id.name, R.id.phone, R.id.e_mail, R.id.desc };
		String[] values = { name, phone, mail, desc };
		for (int i = 0; i < ids.length; i++) ((EditText) fb.findViewById(ids[i])).setText(values[i]);
		fb.findViewById(R.id.submit).performClick();
		AppRun.settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
