/*
 * Robolectric tests of the coupon screen and the message center, both opened from the My page that
 * AppRun.myPage returns. They check the rows each list builds, the drawables chosen for each
 * coupon state, the read marker on messages, paging of the message list, and the empty state after
 * a refused token. AppRun.begin and AppRun.end wrap every test, and the helpers read text and
 * drawable resource ids from rows already laid out in the list.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.FlowerRedActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.MessageCenterActiv;
import com.quarario.activity.MessageDetailActivity;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.xlistview.XListView;

/** J45 coupons, J46 and J47 messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest {
	@Before
	public void setUp() {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the drawable was created from: the view's background when background
	 * is true, otherwise the ImageView's own drawable, so in that case the view must be an
	 * ImageView.
	 */
	private static int drawn(View v, int id, boolean background) {
		View view = v.findViewById(id);
		return shadowOf(background ? view.getBackground() : ((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** The list shows one coupon row per price, in this order. */
	private static void assertCoupons(ListView lv, String... prices) {
		// Counts the list's child views, not adapter items, so every expected row must be laid out
		// on screen.
		assertEquals(prices.length, lv.getChildCount());
		for (int i = 0; i < prices.length; i++) assertEquals(prices[i], text(lv.getChildAt(i), R.id.red_discount));
	}

	@Test
	public void couponTabsListTheirCouponsAndMarkUsedAndExpiredOnes() throws Exception {
		AppRun.myPage().findViewById(R.id.ll_ticket).performClick();
		FlowerRedActivity page = AppRun.open(FlowerRedActivity.class);
		ListView lv = (ListView) page.findViewById(R.id.lv_flower);
		AppRun.png(page, "coupons");
		assertCoupons(lv, "￥10.00", "￥5.00");
		assertEquals(Arrays.asList("￥10.00", "满100.00元使用"), AppRun.texts(lv.getChildAt(0)).subList(0, 2));
		assertTrue(text(lv.getChildAt(1), R.id.red_time).startsWith("有效期到:20"));
		assertFalse(lv.getChildAt(1).findViewById(R.id.red_price).isShown());
		assertEquals(R.drawable.red_no, drawn(lv.getChildAt(0), R.id.red_bg, true));
		assertFalse(lv.getChildAt(0).findViewById(R.id.red_flag).isShown());
		assertEquals("待使用(2)", text(page.findViewById(android.R.id.content), R.id.rb_wait));

		// Each entry holds the tab button, the expected row background and the expected flag
		// image, and prices[i] is the single coupon expected under tabs[i].
		int[][] tabs = { { R.id.rb_heli, R.drawable.red_use, R.drawable.hongbao_0 }, { R.id.rb_overdue, R.drawable.red_over, R.drawable.hongbao_1 } };
		String[] prices = { "￥20.00", "￥8.00" };
		for (int i = 0; i < tabs.length; i++) {
			page.findViewById(tabs[i][0]).performClick();
			AppRun.settle();
			assertCoupons(lv, prices[i]);
			assertEquals(tabs[i][1], drawn(lv.getChildAt(0), R.id.red_bg, true));
			assertTrue(lv.getChildAt(0).findViewById(R.id.red_flag).isShown());
			assertEquals(tabs[i][2], drawn(lv.getChildAt(0), R.id.red_flag, false));
			// The waiting tab's label keeps its count of 2 after switching to another tab.
			assertEquals("待使用(2)", text(page.findViewById(android.R.id.content), R.id.rb_wait));
		}
	}

	private static int items(XListView lv) {
		// Adapter count minus header and footer rows, so only message items are counted; with 12
		// messages, one header and one footer, getCount is 14 and this returns 12.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps the list's n-th shown message row and returns the detail screen it opens. */
	private static MessageDetailActivity tap(XListView lv, int n) {
		// When a header exists and the list is at the top, child 0 is the header, so message n
		// sits at child n + 1; tapping n = 0 uses child 1. Adding the first visible position maps
		// the child back to its adapter position for performItemClick.
		int child = lv.getHeaderViewsCount() > 0 && lv.getFirstVisiblePosition() == 0 ? n + 1 : n;
		List<String> row = AppRun.texts(lv.getChildAt(child));
		lv.performItemClick(lv.getChildAt(child), lv.getFirstVisiblePosition() + child, 0);
		MessageDetailActivity detail = AppRun.open(MessageDetailActivity.class);
		View shown = detail.findViewById(android.R.id.content);
		// The detail screen must show the same title and body, in the same order, that the tapped
		// row displayed.
		assertEquals(row, Arrays.asList(text(shown, R.id.title), text(shown, R.id.content)));
		return detail;
	}

	private MessageCenterActiv openMessages() {
		AppRun.myPage().findViewById(R.id.ll_message_center).performClick();
		return AppRun.open(MessageCenterActiv.class);
	}

	@Test
	public void openingAMessageShowsItAndMarksItRead() throws Exception {
		MessageCenterActiv page = openMessages();
		XListView lv = (XListView) page.findViewById(R.id.lv);
		AppRun.png(page, "messages");
		assertEquals(12, items(lv));
		// Child 0 is the header, so child 1 is the first message.
		View first = lv.getChildAt(1);
		assertEquals(Arrays.asList("秒杀开始", "红玫瑰秒杀进行中，数量有限。"), AppRun.texts(first));
		assertTrue(first.findViewById(R.id.iv).isShown());
		MessageDetailActivity detail = tap(lv, 0);
		AppRun.png(detail, "message_detail");
		detail.findViewById(R.id.ibt_back).performClick();
		assertTrue(detail.isFinishing());
		AppRun.settle();
		// After returning, only the opened message has lost its iv marker; the next row still
		// shows it.
		assertFalse(lv.getChildAt(1).findViewById(R.id.iv).isShown());
		assertTrue(lv.getChildAt(2).findViewById(R.id.iv).isShown());
	}

	@Test
	public void pagingStopsAtTheEndAndRowsStayInStepWithTheList() throws Exception {
		XListView lv = (XListView) openMessages().findViewById(R.id.lv);
		// The drag made inside AppRun.refused must leave the count at 12. The next drag loads the
		// second page and brings the list to 15.
		AppRun.refused(() -> AppRun.drag(lv));
		assertEquals(12, items(lv));
		AppRun.drag(lv);
		assertEquals(15, items(lv));
		tap(lv, 1);
		// After the wait the list is back to the 12 items of the first page.
		AppRun.wait(1100);
		assertEquals(12, items(lv));
		AppRun.drag(lv);
		// Two drags after that reload still stop at 15, so paging ends at the last item.
		AppRun.drag(lv);
		assertEquals(15, items(lv));
		assertTrue(lv.getPullRefreshEnable());
		tap(lv, 0);
	}

	@Test
	public void aServerRefusalIsShownAndLeavesTheListsEmpty() throws Exception {
		MainActivity main = AppRun.myPage();
		// An unaccepted token makes both screens show the same toast and their emptyView.
		QuaraRioApplication.token = "expired";
		int[] items = { R.id.ll_ticket, R.id.ll_message_center };
		Class<?>[] pages = { FlowerRedActivity.class, MessageCenterActiv.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			// asSubclass lets the Class<?> entries be passed to AppRun.open, which takes an
			// Activity class.
			android.app.Activity page = AppRun.open(pages[i].asSubclass(android.app.Activity.class));
			assertEquals("身份认证信息未提供或已失效，请重新登录", ShadowToast.getTextOfLatestToast());
			assertTrue(page.findViewById(R.id.emptyView).isShown());
		}
	}
}
