/*
 * Robolectric tests that drive the account page and profile editor through clicks, touch events
 * and dialogs. AppRun's environment is begun before and ended after each test, and AppRun.settle
 * or AppRun.wait lets queued work finish between steps. The account test checks the figures shown
 * and which screen each entry starts. The profile tests edit name, gender and birthday on wheel
 * pickers and read the saved record back over the network. The picture test feeds images through
 * the picker and crop screens, and the last test leaves the page while a request is still pending.
 */
package com.quarario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.quarario.activity.*;
import com.quarario.clipimage.ClipImageActivity;
import com.quarario.utils.NetworkConnectService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	/**
	 * Each test needs AppRun begun before it touches an activity; it is paired with AppRun.end in
	 * tearDown.
	 */
	@Before
	public void setUp() {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	/**
	 * Returns null instead of the text when the view is not shown, so asserting an expected string
	 * also fails for a hidden view.
	 */
	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v.isShown() ? v.getText().toString() : null;
	}

	/**
	 * Clicks the view, lets the resulting work run, then takes the next intent the activity
	 * started; Robolectric gives null when the click started none, so a caller reading it then
	 * fails.
	 */
	private static Intent clickFor(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRun.settle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void myPageShowsTheServersAccountAndOpensEachEntry() {
		MainActivity main = AppRun.myPage();
		assertEquals("hj_13800138000", text(main, R.id.tv_name));
		// The balance appears in brackets on screen but plain, as 500.00, in the balance intent's
		// money extra.
		assertEquals("(500.00)", text(main, R.id.account));
		assertEquals("2", text(main, R.id.tv_wait_pay));
		assertEquals("2", text(main, R.id.tv_wait_goods));
		assertEquals("1", text(main, R.id.tv_Refund));
		Object[][] entries = { { R.id.ll_userinfo, MyUserDetail.class }, { R.id.ll_order, MyOrderActivity.class },
				{ R.id.ll_address, AddressManageActivity.class }, { R.id.ll_ticket, FlowerRedActivity.class },
				{ R.id.ll_message_center, MessageCenterActiv.class }, { R.id.ll_anstin, CustomerListActivity.class } };
		// Each pair is a view id and the activity its click must start; names are compared because
		// the intent's component holds a class name.
		for (Object[] e : entries)
			assertEquals(((Class<?>) e[1]).getName(), clickFor(main, (Integer) e[0]).getComponent().getClassName());
		int[] badges = { R.id.wait_pay, R.id.wait_goods, R.id.Refund };
		// The three order badges pass their index as the status extra, 0, 1 and 2 in order; -1
		// here would mean the extra is missing.
		for (int i = 0; i < 3; i++)
			assertEquals(i, clickFor(main, badges[i]).getIntExtra("status", -1));
		Intent balance = clickFor(main, R.id.ll_balance);
		assertEquals(AccountBalanceActivity.class.getName(), balance.getComponent().getClassName());
		assertEquals("500.00", balance.getStringExtra("money"));
		Intent call = clickFor(main, R.id.ll_dial);
		// The dial entry starts a call intent directly rather than opening a dialler screen.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-00000000", call.getDataString());
	}

	/** Taps a view as a finger would, at the given share of its height from the top. */
	private static void tap(View view, float down) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates: the horizontal centre, and down times the height below the top edge,
		// so 0.05 lands near the top and 0.5 in the middle.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * down;
		long t = SystemClock.uptimeMillis();
		// Both events go to the root view so normal dispatch finds the target by position, as with
		// a real finger; the up follows 50 ms after the down, then a second is waited so handlers
		// and animations can finish.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.wait(1000);
	}

	/** Taps a seven-row wheel on the row items below (above when negative) its middle one. */
	private static void tapWheel(View wheel, int items) {
		// Row r of seven spans r/7 to (r+1)/7 of the height, so the middle row 3 is centred at
		// 3.5/7; items 1 gives 4.5/7, the centre of the row below, and -1 gives 2.5/7.
		tap(wheel, (3.5f + items) / 7);
	}

	/**
	 * Works on the most recent dialog, so the caller must have just opened the name dialog.
	 */
	private static void editName(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.add_class)).setText(name);
		d.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void profileEditsNameGenderAndBirthday() throws Exception {
		MainActivity main = AppRun.myPage();
		main.findViewById(R.id.ll_userinfo).performClick();
		MyUserDetail detail = AppRun.open(MyUserDetail.class);
		assertEquals("1", text(detail, R.id.tv_uid));
		assertEquals("张三", text(detail, R.id.tv_real_name));
		assertEquals("男", text(detail, R.id.tv_sex));
		assertEquals("1990-05-20", text(detail, R.id.tv_birthday));
		detail.findViewById(R.id.iv_real_name).performClick();
		// An empty name is confirmed but must be rejected: the label keeps the name first shown.
		editName("");
		assertEquals("张三", text(detail, R.id.tv_real_name));
		detail.findViewById(R.id.iv_real_name).performClick();
		editName("李雷");
		detail.findViewById(R.id.iv_sex).performClick();
		AppRun.settle();
		assertEquals("选择性别", text(detail, R.id.choice));
		// The gender wheel uses the month view id; one row below the current gender selects the
		// other one.
		tapWheel(detail.findViewById(R.id.month), 1);
		assertEquals("女", text(detail, R.id.tv_sex));
		// A tap near the top of the ll overlay, above the wheel, must hide it.
		tap(detail.findViewById(R.id.ll), 0.05f);
		assertFalse(detail.findViewById(R.id.ll).isShown());
		detail.findViewById(R.id.iv_birthday).performClick();
		AppRun.settle();
		// Two rows down on the day wheel moves day 20 to 22; one row up on the month wheel then
		// moves May to April while keeping the day.
		tapWheel(detail.findViewById(R.id.day), 2);
		assertEquals("1990-05-22", text(detail, R.id.tv_birthday));
		tapWheel(detail.findViewById(R.id.month), -1);
		assertEquals("1990-04-22", text(detail, R.id.tv_birthday));
		detail.findViewById(R.id.user_submit).performClick();
		AppRun.settle();
		// Reads the record back through the app's own GET helper, so this checks what was
		// submitted rather than the screen; gender is stored as 1 for the gender chosen here.
		JSONObject info = new JSONObject(new NetworkConnectService().NetworkConnectGet("/member-info/1/").getResult());
		assertEquals("李雷 1 1990-04-22", info.getString("real_name") + " " + info.getString("gender") + " " + info.getString("birthday"));
		detail.findViewById(R.id.ibt_back).performClick();
		// Reopening the detail screen must show the submitted values, not the ones first loaded.
		main.findViewById(R.id.ll_userinfo).performClick();
		MyUserDetail again = AppRun.open(MyUserDetail.class);
		assertEquals("李雷", text(again, R.id.tv_real_name));
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("1990-04-22", text(again, R.id.tv_birthday));
	}

	@Test
	public void theGenderWheelLeavesABirthdayPickedOnASecondOpening() {
		MainActivity main = AppRun.myPage();
		main.findViewById(R.id.ll_userinfo).performClick();
		MyUserDetail detail = AppRun.open(MyUserDetail.class);
		// The birthday picker is opened, closed, and opened again, so the day change happens on a
		// second opening; choosing a gender afterwards must not undo it.
		for (int i = 0; i < 2; i++) {
			detail.findViewById(R.id.iv_birthday).performClick();
			AppRun.settle();
			if (i == 0) tap(detail.findViewById(R.id.ll), 0.05f);
		}
		tapWheel(detail.findViewById(R.id.day), 2);
		tap(detail.findViewById(R.id.ll), 0.05f);
		detail.findViewById(R.id.iv_sex).performClick();
		AppRun.settle();
		tapWheel(detail.findViewById(R.id.month), 1);
		assertEquals("女", text(detail, R.id.tv_sex));
		assertEquals("1990-05-22", text(detail, R.id.tv_birthday));
	}

	private static File picture(File file, int w, int h, int color) throws Exception {
		// Parent folders are created because the camera path's directory may not exist yet; only
		// size and colour matter to the tests.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Picks the popup's button, answers the picker it starts, and crops with ok or cancel. */
	private static void newPicture(MyUserDetail detail, String choice, String action, Intent picked, int button) {
		detail.findViewById(R.id.tv_user).performClick();
		// The popup is reached through the application's shadow, and its button is picked by its
		// label text.
		ViewGroup popup = (ViewGroup) shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < popup.getChildCount(); i++)
			if (popup.getChildAt(i) instanceof TextView && choice.equals(((TextView) popup.getChildAt(i)).getText().toString()))
				popup.getChildAt(i).performClick();
		Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(action, picker.getAction());
		// Takes the same start off the application's queue too, so it is not left for later
		// lookups.
		shadowOf(AppRun.app()).getNextStartedActivity();
		// Returns the picker's result as if the user chose a picture; for the camera picked is
		// null and the picture is the file at MyUserDetail.path.
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The result starts ClipImageActivity for cropping; its ok or cancel button must finish
		// it, and its result code and intent are relayed back to detail.
		ClipImageActivity clip = AppRun.open(ClipImageActivity.class);
		clip.findViewById(button).performClick();
		assertTrue(clip.isFinishing());
		shadowOf(detail).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	private static Bitmap shownPicture(MyUserDetail detail) {
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_user)).getDrawable()).getBitmap();
	}

	/** A gallery app's provider: its rows name the picture before giving its file. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 1, "tall.jpg", new File(getContext().getCacheDir(), "tall.jpg").getPath() });
			return c;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void profilePictureFromGalleryOrCameraIsCroppedAndShown() throws Exception {
		AppRun.myPage().findViewById(R.id.ll_userinfo).performClick();
		MyUserDetail detail = AppRun.open(MyUserDetail.class);
		// A 300 by 200 picture must come back as a 200 by 200 square.
		File gallery = picture(new File(AppRun.app().getCacheDir(), "gallery.jpg"), 300, 200, Color.RED);
		newPicture(detail, "从手机选择", Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(gallery)), R.id.okBtn);
		Bitmap shown = shownPicture(detail);
		assertEquals(200, shown.getWidth());
		assertEquals(200, shown.getHeight());
		picture(new File(AppRun.app().getCacheDir(), "tall.jpg"), 150, 400, Color.BLUE);
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// The tall 150 by 400 picture is reached through the provider, not a file Uri, and must
		// come back 150 wide.
		newPicture(detail, "从手机选择", Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.parse("content://gallery/images/1")), R.id.okBtn);
		shown = shownPicture(detail);
		assertEquals(150, shown.getWidth());
		picture(new File(MyUserDetail.path), 120, 160, Color.GREEN);
		// Cancelling the crop must leave the very same Bitmap instance shown.
		newPicture(detail, "拍照", MediaStore.ACTION_IMAGE_CAPTURE, null, R.id.cancleBtn);
		assertSame(shown, shownPicture(detail));
		// Confirming the 120 by 160 camera picture must show a 120 by 120 square.
		newPicture(detail, "拍照", MediaStore.ACTION_IMAGE_CAPTURE, null, R.id.okBtn);
		assertEquals(120, shownPicture(detail).getWidth());
		assertEquals(120, shownPicture(detail).getHeight());
	}

	@Test
	public void aFailureThatArrivesAfterTheUserLeftIsQuiet() throws Exception {
		MainActivity main = AppRun.myPage();
		// The home tab is opened first, so the next tab click starts a fresh request.
		main.findViewById(R.id.main_home_page).performClick();
		AppRun.settle();
		java.net.ServerSocket slow = AppRun.slowNetwork();
		// The request goes to AppRun's slow socket; the looper is idled so it is under way, then
		// the activity closes before the socket does and the failure arrives.
		main.findViewById(R.id.main_footbar_flower).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppRun.close(main);
		slow.close();
		// The test passes if handling that late failure throws nothing.
		AppRun.settle();
	}
}
