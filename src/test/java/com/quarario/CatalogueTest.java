/*
 * Robolectric tests that drive MainActivity's category tab end to end against the app's stub shop.
 * Each test starts an app run in setUp and goes through category(), which sets the located city
 * through the system property location.city, launches, signs in and switches tabs. It then acts
 * through clicks, item clicks and drags, and checks goods names through HomeTest.goods. The
 * helpers rows, suppliers, tap, badge and footer find views by id or by their place in the view
 * tree. The last test builds ClassFlowerAdpter, ShopNameAdpter and MoreScreenAdpter directly to
 * check rows that are reused, with the static MainActivity.shopCartList standing for the cart.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.quarario.activity.LargerPictureActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.adpter.ClassFlowerAdpter;
import com.quarario.adpter.HorizontalAdpter;
import com.quarario.adpter.MoreScreenAdpter;
import com.quarario.adpter.ShopNameAdpter;
import com.quarario.bean.Price;
import com.quarario.bean.ProductName;
import com.quarario.bean.Props;
import com.quarario.bean.ShopCart;
import com.quarario.bean.SrceenName;
import com.quarario.widget.BadgeView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueTest {
	@Before
	public void setUp() {
		// Paired with AppRun.end in tearDown, so every test works on a fresh app run.
		AppRun.begin();
	}

	@After
	public void tearDown() {
		// Cleared before the run ends so a city set by category() cannot reach the next test;
		// category(null) depends on the property being unset.
		System.clearProperty("location.city");
		AppRun.end();
	}

	/** Launches with the located city, signs in and opens the Category tab. */
	static MainActivity category(String city) {
		// A null city leaves the property unset, which gives the launch no located city and makes
		// the tab ask for one.
		if (city != null) System.setProperty("location.city", city);
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		// The Category tab sits behind the view with id main_about_us; settle lets the tab's
		// requests and posted UI work finish before the caller asserts.
		main.findViewById(R.id.main_about_us).performClick();
		AppRun.settle();
		return main;
	}

	static ListView goodsList(MainActivity main) {
		return (ListView) main.findViewById(R.id.data_MyListView);
	}

	/** Texts of the shown rows of a list that hold the view id (goods or suppliers), in order. */
	static List<View> rows(View list, int id) {
		List<View> out = new ArrayList<View>();
		// Only the children laid out at this moment are checked, so rows scrolled out of view are
		// missed; the id filter drops headers, footers and other rows that lack that view.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			View row = ((ViewGroup) list).getChildAt(i);
			if (row.findViewById(id) != null) out.add(row);
		}
		return out;
	}

	/**
	 * Sends a down, then a move every 10 pixels from fromY toward toY, then an up, all within 20
	 * ms, so the list sees one quick drag. For 100 to 500 the moves land at 100, 110, and so on up
	 * to 490. The loop stops only when y equals toY exactly, so the gap between fromY and toY must
	 * be a multiple of 10.
	 */
	static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int y = fromY; y != toY; y += fromY < toY ? 10 : -10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
		AppRun.settle();
	}

	@Test
	public void categoryTabPagesTheChosenCategorysGoodsForTheCity() throws Exception {
		MainActivity main = category("昆明市");
		assertEquals("选择品类", main.title.getText().toString());
		ListView left = (ListView) main.findViewById(R.id.class_MyListView);
		// With 昆明市 located, the left list holds 9 categories and the first page of goods holds 10.
		assertEquals(9, left.getAdapter().getCount());
		ListView list = goodsList(main);
		assertEquals(10, HomeTest.goods(main).size());
		View first = rows(list, R.id.openImag).get(0);
		assertEquals(Arrays.asList("卡罗拉红玫瑰", "20/扎", "红色", "A级", "60cm", "￥46.00起", "商家"), AppRun.texts(first));
		AppRun.png(main, "goods");

		// A click on the footer loads the next page, so 10 goods become 15, and the footer's
		// content is collapsed to height 0 afterwards.
		footer(list).performClick();
		AppRun.settle();
		assertEquals(15, HomeTest.goods(main).size());
		assertEquals(0, footer(list).findViewById(R.id.xlistview_footer_content).getLayoutParams().height);
		// A pull down from y 100 to 500 refreshes the list and brings it back to one page of 10.
		drag(list, 100, 500);
		assertEquals(10, HomeTest.goods(main).size());

		// Position 2 with a null view picks the third category, whose two goods replace the list.
		left.performItemClick(null, 2, 2);
		AppRun.settle();
		assertEquals(Arrays.asList("康乃馨", "康乃馨"), HomeTest.goods(main));
		assertEquals(Arrays.asList("康乃馨", "20/扎", "红色", "A级", "50cm", "￥28.00", "商家"), AppRun.texts(rows(list, R.id.openImag).get(0)));
	}

	@Test
	public void aLoadMoreThatFailedLoadsTheSamePageOnTheNextTry() {
		MainActivity main = category("昆明市");
		ListView list = goodsList(main);
		// The first load-more runs while AppRun.offline keeps the network down. The retry
		// afterwards must still give 15 goods, so the failed try must not have moved the page on.
		AppRun.offline(() -> {
			footer(list).performClick();
			AppRun.settle();
		});
		footer(list).performClick();
		AppRun.settle();
		assertEquals(15, HomeTest.goods(main).size());
	}

	@Test
	public void theMoreFiltersListFitsEachCategorysGroups() {
		MainActivity main = category("昆明市");
		main.findViewById(R.id.more_chioce).performClick();
		AppRun.settle();
		View more = main.findViewById(R.id.choice_MyListView);
		// Height of the filter list for the first category, kept so the later heights can be
		// compared with it. Category 3 leaves one group and a shorter list, and category 4 leaves
		// none and height 0.
		int roses = more.getLayoutParams().height;
		((AdapterView<?>) main.findViewById(R.id.class_MyListView)).performItemClick(null, 3, 3);
		AppRun.settle();
		assertEquals(1, rows(more, R.id.color_horizontallist).size());
		assertTrue(more.getLayoutParams().height + " of " + roses, more.getLayoutParams().height < roses);
		((AdapterView<?>) main.findViewById(R.id.class_MyListView)).performItemClick(null, 4, 4);
		AppRun.settle();
		assertEquals(0, more.getLayoutParams().height);
	}

	@Test
	public void leavingBeforeTheGoodsArriveIsQuiet() {
		MainActivity main = category("昆明市");
		((AdapterView<?>) main.findViewById(R.id.class_MyListView)).performItemClick(null, 2, 2);
		AppRun.close(main);
		AppRun.settle();
	}

	private static View footer(ListView list) {
		// Builds the view at the adapter's last position with nothing to reuse; the tests click it
		// as the load-more footer, so they rely on the adapter putting the footer last.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void withoutACityTheCategoryTabAsksForOneAndListsItsGoods() {
		// With no city, the tab opens the city picker; picking index 1 sets cityId to 2 and loads
		// that city's goods, priced at ￥62.00 for the first row.
		MainActivity main = category(null);
		HomeTest.pick(main, 1);
		assertEquals(2, MainActivity.cityId);
		assertEquals(Arrays.asList("卡罗拉红玫瑰", "卡罗拉红玫瑰", "戴安娜粉玫瑰"), HomeTest.goods(main));
		assertEquals("￥62.00", ((TextView) rows(goodsList(main), R.id.openImag).get(0).findViewById(R.id.price)).getText().toString());

		((AdapterView<?>) main.findViewById(R.id.class_MyListView)).performItemClick(null, 4, 4);
		AppRun.settle();
		assertEquals(Arrays.asList("永生花礼盒"), HomeTest.goods(main));
		((AdapterView<?>) main.findViewById(R.id.class_MyListView)).performItemClick(null, 3, 3);
		AppRun.settle();
		assertEquals(0, HomeTest.goods(main).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void aCityChosenFromTheHeaderRefreshesTheGoods() {
		MainActivity main = category("昆明市");
		// The header's location view opens the same picker, and the result refreshes the goods
		// just as on first entry.
		main.findViewById(R.id.location_layout).performClick();
		HomeTest.pick(main, 1);
		assertEquals(2, MainActivity.cityId);
		assertEquals(Arrays.asList("卡罗拉红玫瑰", "卡罗拉红玫瑰", "戴安娜粉玫瑰"), HomeTest.goods(main));
	}

	@Test
	public void filtersNarrowTheGoodsAndClearingRestoresThem() {
		MainActivity main = category("昆明市");
		// The first filter group is 颜色, shown as 5 chips; chip 1 narrows the goods to a single
		// name.
		assertEquals("颜色", ((TextView) main.findViewById(R.id.chioce_name)).getText().toString());
		AdapterView<?> chips = (AdapterView<?>) main.findViewById(R.id.level_HorizontalListView);
		assertEquals(5, chips.getAdapter().getCount());
		chips.performItemClick(null, 1, 1);
		AppRun.settle();
		assertEquals(Arrays.asList("雪山白玫瑰", "雪山白玫瑰", "雪山白玫瑰", "雪山白玫瑰"), HomeTest.goods(main));

		TextView more = (TextView) main.findViewById(R.id.more_chioce);
		more.performClick();
		AppRun.settle();
		// Opening the panel switches the button to 收起筛选 and lists the extra groups; the first
		// group shows its header followed by three grades.
		assertEquals("收起筛选", more.getText().toString());
		List<View> groups = rows(main.findViewById(R.id.choice_MyListView), R.id.color_horizontallist);
		assertEquals(Arrays.asList("等级", "A级", "B级", "C级"), AppRun.texts(groups.get(0)));
		AdapterView<?> grade = (AdapterView<?>) groups.get(0).findViewById(R.id.color_horizontallist);
		// Grade chip 0 on top of colour chip 1 leaves 2 goods. Clicking colour chip 1 again clears
		// it, which leaves the 7 goods of that grade. Clicking grade 0 again clears that too and
		// brings back the full page of 10.
		grade.performItemClick(null, 0, 0);
		AppRun.settle();
		assertEquals(2, HomeTest.goods(main).size());
		chips.performItemClick(null, 1, 1);
		AppRun.settle();
		assertEquals(Arrays.asList("卡罗拉红玫瑰", "卡罗拉红玫瑰", "雪山白玫瑰", "雪山白玫瑰", "戴安娜粉玫瑰", "戴安娜粉玫瑰", "金辉黄玫瑰"), HomeTest.goods(main));
		grade.performItemClick(null, 0, 0);
		AppRun.settle();
		assertEquals(10, HomeTest.goods(main).size());
		// Closing the panel restores the button's text and hides color_layout.
		more.performClick();
		assertEquals("更多筛选", more.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.color_layout).getVisibility());
	}

	/** The badge that MainActivity puts over the cart tab's count view. */
	static TextView badge(MainActivity main) {
		// Walks from main_radio's parent to its second child, then takes the second child of that
		// child's first child. It depends on the exact nesting MainActivity builds, so a change to
		// the tab bar layout breaks this lookup.
		ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_radio).getParent()).getChildAt(1);
		return (BadgeView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1);
	}

	/** Opens the suppliers of the goods row at index and returns their rows. */
	static List<View> suppliers(MainActivity main, int index) {
		ListView list = goodsList(main);
		// setSelection brings the wanted row to the top, so after settle the first goods row shown
		// is the one at index. Header views count as list positions and are added.
		list.setSelection(index + list.getHeaderViewsCount());
		AppRun.settle();
		View row = rows(list, R.id.openImag).get(0);
		// Tapping openImag expands that row's supplier list; the supplier rows are the ones that
		// hold the plus button jia.
		row.findViewById(R.id.openImag).performClick();
		AppRun.settle();
		return rows(row.findViewById(R.id.shop_mylistView), R.id.jia);
	}

	static void tap(View row, int id, int times) {
		for (int i = 0; i < times; i++) {
			row.findViewById(id).performClick();
			AppRun.settle();
		}
	}

	@Test
	public void addingASuppliersGoodsFillsTheCartUpToTheStock() throws Exception {
		MainActivity main = category("昆明市");
		List<View> shops = suppliers(main, 0);
		assertEquals(Arrays.asList("斗南花卉", "￥48.00", "库存:500"), AppRun.texts(shops.get(0)).subList(0, 3));
		assertEquals(Arrays.asList("云花集团", "￥46.00", "库存:300"), AppRun.texts(shops.get(1)).subList(0, 3));
		// Two taps on the first supplier and one on the second make 3. The badge and the cart
		// tab's count both show the total over all suppliers, and one minus tap brings it to 2.
		tap(shops.get(0), R.id.jia, 2);
		tap(shops.get(1), R.id.jia, 1);
		assertEquals("3", badge(main).getText().toString());
		assertTrue(badge(main).isShown());
		assertEquals("3", ((TextView) main.findViewById(R.id.shopCrart).findViewById(R.id.number)).getText().toString());
		tap(shops.get(0), R.id.jian, 1);
		assertEquals("2", badge(main).getText().toString());
		AppRun.png(main, "suppliers");

		// The third goods row's second supplier has a stock of 5. Six taps stop at 5 with a toast,
		// so the badge reads 2 + 5 = 7. Five minus taps bring it back to 2 and hide that row's
		// count at zero.
		View small = suppliers(main, 2).get(1);
		assertEquals(Arrays.asList("云花集团", "￥30.00", "库存:5"), AppRun.texts(small).subList(0, 3));
		tap(small, R.id.jia, 6);
		assertEquals("当前产品最多可购买数量为5", ShadowToast.getTextOfLatestToast());
		assertEquals("7", badge(main).getText().toString());
		tap(small, R.id.jian, 5);
		assertEquals("2", badge(main).getText().toString());
		assertEquals(View.GONE, small.findViewById(R.id.number).getVisibility());

		// The cart opens as a tab of the same activity, which the title shows.
		main.findViewById(R.id.shopCrart).performClick();
		AppRun.settle();
		assertEquals("购物车", main.title.getText().toString());
	}

	@Test
	public void aProductsPictureOpensFullScreenAndATapClosesIt() {
		MainActivity main = category("昆明市");
		// A tap on a row's picture opens LargerPictureActivity with one page. A down and an up at
		// the same point 50 ms apart act as a tap, which finishes the viewer after a delay, hence
		// the 400 ms wait.
		rows(goodsList(main), R.id.openImag).get(1).findViewById(R.id.image).performClick();
		LargerPictureActivity big = AppRun.open(LargerPictureActivity.class);
		assertEquals("卡罗拉红玫瑰", ((TextView) big.findViewById(R.id.title_name)).getText().toString());
		ViewPager pager = (ViewPager) big.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		View picture = pager.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		AppRun.wait(400);
		assertTrue(big.isFinishing());
	}

	/** A product without picture and props, with a price of supplier 1 for each given value. */
	static ProductName product(String name, double... prices) {
		ProductName p = new ProductName();
		p.setGoods_name(name);
		p.setImage("");
		p.setmProps(new ArrayList<Props>());
		p.setPrice(new ArrayList<Price>());
		// Each price gets sku 1, supplier 1 and stock 5, so it matches the cart line for sku 1 and
		// supplier 1 built in aReusedRowShowsItsOwnPriceArrowCountAndFilter.
		for (double v : prices) {
			Price price = new Price();
			price.setPrice(v);
			price.setSku(1);
			price.setSupplier(1);
			price.setStocks(5);
			p.getPrice().add(price);
		}
		return p;
	}

	@Test
	public void aReusedRowShowsItsOwnPriceArrowCountAndFilter() {
		ClassFlowerAdpter goods = new ClassFlowerAdpter(Arrays.asList(product("康乃馨"), product("卡罗拉红玫瑰", 46)), AppRun.app());
		// Row 1, which has a price, is built first and then reused for row 0, which has none; the
		// price text must be reset to empty rather than keep ￥46.00.
		View row = goods.getView(0, goods.getView(1, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.price)).getText().toString());
		row = goods.getView(1, row, null);
		assertEquals("￥46.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.openImag).getVisibility());

		ShopCart line = new ShopCart();
		line.setSku_id(1);
		line.setSupplier_id(1);
		line.setNumber(3);
		// The cart is the static MainActivity.shopCartList. A line for sku 1 and supplier 1 with
		// count 3 shows as 3 in the supplier row. Once the cart is cleared, the reused row shows 0
		// and hides the count.
		MainActivity.shopCartList = new ArrayList<ShopCart>(Arrays.asList(line));
		ShopNameAdpter shops = new ShopNameAdpter(product("卡罗拉红玫瑰", 46).getPrice(), AppRun.app(), 0);
		View shop = shops.getView(0, null, null);
		assertEquals("3", ((TextView) shop.findViewById(R.id.number)).getText().toString());
		MainActivity.shopCartList.clear();
		shop = shops.getView(0, shop, null);
		assertEquals(View.GONE, shop.findViewById(R.id.number).getVisibility());
		assertEquals("0", ((TextView) shop.findViewById(R.id.number)).getText().toString());

		// One filter group parsed from JSON into SrceenName. Selecting chip 1 and then binding the
		// same group view again must keep select index 1.
		SrceenName grade = new Gson().fromJson("{\"name\":\"等级\",\"srceen\":[{\"id\":201,\"props\":2,\"aliasname\":\"A级\"},"
				+ "{\"id\":202,\"props\":2,\"aliasname\":\"B级\"}]}", SrceenName.class);
		MoreScreenAdpter more = new MoreScreenAdpter(Arrays.asList(grade), AppRun.app());
		View group = more.getView(0, null, null);
		AdapterView<?> chips = (AdapterView<?>) group.findViewById(R.id.color_horizontallist);
		chips.performItemClick(null, 1, 1);
		more.getView(0, group, null);
		assertEquals(1, ((HorizontalAdpter) chips.getAdapter()).getSelectIndex());
	}
}
