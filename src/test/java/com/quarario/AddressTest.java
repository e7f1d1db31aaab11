/*
 * Drives the address screens end to end under Robolectric, against the replacement server that
 * AppRun.begin starts. It covers the list reached from the My tab, the list's choose mode opened
 * from ConfirmOrderActivity, and the AddAddress form for new and stored addresses. Helpers read
 * row labels and check marks straight from the views, tap the region wheels by position and
 * compare toasts. Each step therefore relies on AppRun.settle or AppRun.wait having let the
 * network replies reach the screen first.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.AddAddress;
import com.quarario.activity.AddressManageActivity;
import com.quarario.activity.ConfirmOrderActivity;
import com.quarario.activity.R;
import com.quarario.bean.ShopCart;
import com.quarario.datepicker.wheelview.WheelView;
import com.quarario.utils.DialogUtils;

/** J42-J44: the address list, choosing one for an order, adding and editing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressTest {
	private AddressManageActivity list;
	/**
	 * The list that row() reads; openList sets it, and the choose-mode test points it at the list
	 * of its own screen.
	 */
	private ListView lv;

	@Before
	public void setUp() {
		AppRun.begin();
		// AppRun.begin resets the app's other static handlers but not this one, so it is cleared
		// here before each test.
		AddressManageActivity.addrHandler = null;
	}

	@After
	public void tearDown() {
		// Also destroys the screens that AppRun.open built and stops the server, so no timer or
		// request reaches the next test.
		AppRun.end();
	}

	private void openList() {
		// myPage launches, signs in and shows the My tab; the tap only requests
		// AddressManageActivity, and AppRun.open builds it from that intent and settles until its
		// list has loaded.
		AppRun.myPage().findViewById(R.id.ll_address).performClick();
		list = AppRun.open(AddressManageActivity.class);
		lv = (ListView) list.findViewById(R.id.lv_address);
	}

	private View row(int i) {
		// getChildAt counts laid-out children only, so index i is the i-th address only while the
		// list sits at its top.
		return lv.getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int image(View v) {
		// Reads the resource the check mark's drawable was made from, so a test can tell
		// check_true from check_false.
		return shadowOf(((ImageView) v.findViewById(R.id.cb)).getDrawable()).getCreatedFromResId();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void save(Activity a, String toast) {
		a.findViewById(R.id.submit).performClick();
		// A failed form check answers with a toast, so the latest toast tells which check stopped
		// the save.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void openPicker(Activity a) {
		a.findViewById(R.id.et_place).performClick();
		// The 100 ms of clock plus settling lets the picker panel and its wheels show before they
		// are measured or tapped.
		AppRun.wait(100);
	}

	/** A tap on the wheel's row that lies the given number of rows below the centre scrolls it there. */
	private static void turn(Activity a, int wheel, int rows) {
		WheelView w = (WheelView) a.findViewById(wheel);
		// Treating the wheel as seven rows high, the centre is at height/2; for a 700 px wheel and
		// rows = 2, y = 350 + 2*700/7 = 550, the second row below the centre.
		float y = w.getHeight() / 2f + rows * w.getHeight() / 7f;
		AppRun.touch(w, MotionEvent.ACTION_DOWN, 10, y, 0);
		AppRun.touch(w, MotionEvent.ACTION_UP, 10, y, 50);
		// A full second of clock lets the scroll come to rest before the next wheel is read or
		// turned.
		AppRun.wait(1000);
	}

	private static String closePicker(Activity a) {
		// A touch at (10,10) on the panel closes it; once it is GONE, et_place holds the chosen
		// region.
		AppRun.touch(a.findViewById(R.id.ll), MotionEvent.ACTION_DOWN, 10, 10, 0);
		assertEquals(View.GONE, a.findViewById(R.id.ll).getVisibility());
		return text(a, R.id.et_place);
	}

	@Test
	public void listKeepsOneDefaultAndDeletesOnlyAfterConfirming() throws Exception {
		openList();
		AppRun.png(list, "address_list");
		// Row 0 is the default: its index, name and phone, then province, city, and district
		// joined with the detail, then the default label and the edit and delete buttons.
		assertEquals(Arrays.asList("1", "张三", "13800138000", "云南省", "昆明市", "盘龙区 北京路1号", "默认地址", "编辑", "删除"),
				AppRun.texts(row(0)));
		assertEquals(R.drawable.check_true, image(row(0)));
		assertEquals("设为默认地址", text(row(1), R.id.cb_addr));

		// Making row 1 the default moves both the label and the check mark off row 0, so only one
		// address is default.
		row(1).findViewById(R.id.cb_addr).performClick();
		AppRun.settle();
		assertEquals("设为默认地址", text(row(0), R.id.cb_addr));
		assertEquals(R.drawable.check_false, image(row(0)));
		assertEquals("默认地址", text(row(1), R.id.cb_addr));

		row(0).findViewById(R.id.tv_delete).performClick();
		assertEquals("您确定要删除地址?", DialogUtils.dialog_message.getText().toString());
		// Cancelling the confirm dialog must leave both rows.
		DialogUtils.cancel_btn.performClick();
		AppRun.settle();
		assertEquals(2, lv.getChildCount());
		// Each pass deletes row 0 through the dialog; after the first pass 李四 moves up and is
		// renumbered 1, and the null on the last pass skips the check because no row is left.
		for (String left : new String[] { "李四", null }) {
			row(0).findViewById(R.id.tv_delete).performClick();
			DialogUtils.confirm_btn.performClick();
			AppRun.settle();
			if (left != null) assertEquals(Arrays.asList("1", "李四"), AppRun.texts(row(0)).subList(0, 2));
		}
		assertEquals(0, lv.getChildCount());
		assertTrue(list.findViewById(R.id.emptyView).isShown());
	}

	@Test
	public void choosingForAnOrderHandsTheTappedAddressBack() throws Exception {
		// Only launches and signs user 1 in; the order screen is then built directly, with an
		// empty cart and a total of 120.0.
		AppRun.myPage();
		Intent cart = new Intent().putExtra("shop_list", new ArrayList<ShopCart>()).putExtra("total_price", 120.0);
		ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, cart).setup().get();
		AppRun.settle();
		assertEquals("张三", text(order, R.id.tv_name));
		order.findViewById(R.id.choice_addr).performClick();
		AddressManageActivity pick = AppRun.open(AddressManageActivity.class);
		lv = (ListView) pick.findViewById(R.id.lv_address);
		// In choose mode each row offers a choose label and an unchecked mark instead of the
		// default marker.
		assertEquals("选为收货地址", text(row(0), R.id.cb_addr));
		assertEquals(R.drawable.check_false, image(row(0)));
		row(1).findViewById(R.id.cb).performClick();
		assertTrue(pick.isFinishing());
		// Robolectric does not pass a finished screen's result back on its own, so it is handed to
		// the order screen here.
		shadowOf(order).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		String[] shown = { "李四", "13700137000", "北京市", "北京市", "朝阳区 建国路88号" };
		int[] ids = { R.id.tv_name, R.id.tv_phone, R.id.tv_city, R.id.tv_area, R.id.tv_minute };
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(order, ids[i]));
	}

	@Test
	public void newAddressIsCheckedThenSavedWithTheRegionOfTheWheels() throws Exception {
		openList();
		list.findViewById(R.id.btn_address).performClick();
		AddAddress add = AppRun.open(AddAddress.class);
		// Each try is name, phone and expected toast. Name is checked before phone, and an empty
		// phone before a malformed one. A valid phone (177 and 139 both pass) still fails until a
		// region is chosen.
		String[][] tries = { { "", "", "请输入收件人" }, { "王五", "", "请输入手机号" }, { "王五", "12345678901", "您输入的手机号码格式错误" },
				{ "王五", "17712345678", "请选择所在地" }, { "王五", "13912345678", "请选择所在地" } };
		for (String[] t : tries) {
			type(add, R.id.et_name, t[0]);
			type(add, R.id.et_phone, t[1]);
			save(add, t[2]);
		}
		openPicker(add);
		AppRun.png(add, "address_wheels");
		// Two rows down on the province wheel, then one on city and one on district, give
		// 广东省-深圳市-南山区.
		turn(add, R.id.year, 2);
		turn(add, R.id.month, 1);
		turn(add, R.id.day, 1);
		assertEquals("广东省-深圳市-南山区", closePicker(add));
		// With the region set, the detail address is the last check.
		save(add, "请输入详细地址");
		type(add, R.id.et_detailPlace, "科技园1栋");
		add.findViewById(R.id.submit).performClick();
		// Settled before and after checking the finish, so the list screen shows the new address
		// before row 2 is read.
		AppRun.settle();
		assertTrue(add.isFinishing());
		AppRun.settle();
		// The new address comes third, numbered 3, and is not the default.
		assertEquals(Arrays.asList("3", "王五", "13912345678", "广东省", "深圳市", "南山区 科技园1栋", "设为默认地址", "编辑", "删除"),
				AppRun.texts(row(2)));
	}

	@Test
	public void editingStartsOnTheStoredValuesAndMayDropTheDistrict() throws Exception {
		openList();
		row(1).findViewById(R.id.tv_compile).performClick();
		AddAddress edit = AppRun.open(AddAddress.class);
		// The first two texts of the content view are skipped; the form opens on the stored name,
		// phone, region and detail.
		assertEquals(Arrays.asList("李四", "13700137000", "北京市-北京市-朝阳区", "建国路88号"),
				AppRun.texts(edit.findViewById(android.R.id.content)).subList(2, 6));
		openPicker(edit);
		// The district wheel starts at item 2, the stored 朝阳区, and closing without a turn keeps
		// the region unchanged.
		assertEquals(2, ((WheelView) edit.findViewById(R.id.day)).getCurrentItem());
		assertEquals("北京市-北京市-朝阳区", closePicker(edit));
		openPicker(edit);
		turn(edit, R.id.year, 2);
		turn(edit, R.id.month, 2);
		// For this city the district wheel is hidden, so the region keeps only province and city.
		assertEquals(View.GONE, edit.findViewById(R.id.day).getVisibility());
		assertEquals("广东省-东莞市", closePicker(edit));
		edit.findViewById(R.id.submit).performClick();
		AppRun.settle();
		assertTrue(edit.isFinishing());
		AppRun.settle();
		// Saved without a district, the row shows the detail alone where district and detail were
		// joined before.
		assertEquals(Arrays.asList("2", "李四", "13700137000", "广东省", "东莞市", "建国路88号"), AppRun.texts(row(1)).subList(0, 6));
	}
}
