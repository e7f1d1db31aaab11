/*
 * Robolectric tests of the after-sales complaint flow: the complaint list and its paging, the form
 * reached from an order, photo picking by folder, the camera, removing a chosen photo in the
 * viewer, and upload on submit. setUp writes five small single-colour JPEGs to external storage
 * and registers MediaStoreImages as the media store, so the app's picker lists exactly those
 * paths. It also resets the static CustomerListActivity.mCustomerHandler and
 * SelectPhotosActivity.mSelectedImage, since statics outlive a test. Screens the app starts are
 * built by hand through AppRun.open or Robolectric, and their results are passed back with
 * receiveResult, so each step opens a screen, acts on it and returns in that order.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.CustomerListActivity;
import com.quarario.activity.CustomerServiceActivity;
import com.quarario.activity.LargerPictureActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.MyOrderActivity;
import com.quarario.activity.R;
import com.quarario.activity.SelectPhotosActivity;
import com.quarario.bean.CustomerBean;
import com.quarario.bean.ResultBean;
import com.quarario.utils.HttpHttpURLConnectionUtil;
import com.quarario.utils.URLUtil;

/** J49 the complaint list; J50, J51, J25 filing a complaint with photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintTest {
	/** The device's pictures, as the media store lists them. */
	static final List<String> photos = new ArrayList<String>();

	/**
	 * Answers every query with one DATA column holding the paths in photos, in the order they were
	 * added, whatever the uri, selection or sort order. insert and getType return null, and delete
	 * and update report 0 rows.
	 */
	public static class MediaStoreImages extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String f : photos) c.addRow(new Object[] { f });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Set from AppRun.myPage in setUp.
	 */
	private MainActivity main;
	/**
	 * Set by complainAbout each time a complaint form is opened.
	 */
	private CustomerServiceActivity form;
	/**
	 * Set by openList; its controller is kept so a test can read the list after filing or destroy
	 * it.
	 */
	private ActivityController<CustomerListActivity> list;

	@Before
	public void setUp() throws Exception {
		AppRun.begin();
		CustomerListActivity.mCustomerHandler = null;
		SelectPhotosActivity.mSelectedImage.clear();
		photos.clear();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN };
		for (int i = 0; i < colors.length; i++)
			photos.add(picture(new File(Environment.getExternalStorageDirectory(), (i < 3 ? "DCIM/Camera/" : "Pictures/") + "p" + i + ".jpg"), colors[i]));
		// Registered before any screen is opened, so the first media query already sees these
		// files.
		Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
		main = AppRun.myPage();
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	private static String picture(File f, int color) throws Exception {
		// The parent folders are made first because FileOutputStream fails when they are missing.
		// The 40 by 30 bitmap is filled with one colour and saved as JPEG at quality 90.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	/** An intent as the system hands it over: parcelled, so lists in it are copies. */
	private static Intent sent(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds to the start of the written data; without it createFromParcel would read from
		// the end. The parcel is recycled once the copy has been made.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(AdapterView<?> list, int position) {
		// Settles first so the list's children exist, passes the child at that position as the
		// clicked view, then settles again so the click's work runs.
		AppRun.settle();
		list.performItemClick(list.getChildAt(position), position, position);
		AppRun.settle();
	}

	private static List<String> row(ListView lv, int n) {
		// n counts complaint rows from 0, past the header views; only rows laid out at this moment
		// can be read.
		return AppRun.texts(lv.getChildAt(lv.getHeaderViewsCount() + n));
	}

	private static GridView pictures(ListView lv, int n) {
		return (GridView) lv.getChildAt(lv.getHeaderViewsCount() + n).findViewById(R.id.customer_pic);
	}

	private static int complaints(ListView lv) {
		// Adapter count less headers and footers, which leaves only the complaint rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** From an order list (a screen or the Orders tab), filters 待收货 and applies for after-sales on its first order. */
	private void complainAbout(View orders) {
		orders.findViewById(R.id.myorder).performClick();
		// Item 2 of the status list filters 待收货; the wait lets the order reply arrive before
		// lv_order is read.
		click((ListView) orders.findViewById(R.id.listview), 2);
		AppRun.wait(100);
		ListView lv = (ListView) orders.findViewById(R.id.lv_order);
		// Child 1 of lv_order is taken as the first order's row, whose bt_pay button must read
		// 申请售后.
		TextView apply = (TextView) lv.getChildAt(1).findViewById(R.id.bt_pay);
		assertEquals("申请售后", apply.getText().toString());
		apply.performClick();
		form = AppRun.open(CustomerServiceActivity.class);
	}

	private CustomerListActivity openList() {
		main.findViewById(R.id.ll_anstin).performClick();
		// The tap starts CustomerListActivity, which is built from the started intent; its
		// controller is kept in list for later steps.
		list = Robolectric.buildActivity(CustomerListActivity.class, shadowOf(AppRun.app()).getNextStartedActivity()).setup();
		AppRun.settle();
		return list.get();
	}

	private void fromTheList() {
		// customer_add opens MyOrderActivity, and the complaint is filed from its first order
		// while the list stays open behind the form.
		openList().findViewById(R.id.customer_add).performClick();
		complainAbout(AppRun.open(MyOrderActivity.class).getWindow().getDecorView());
	}

	private static Button button(View v, String text) {
		// Depth-first search from v that returns the first Button whose text equals text, or null
		// when none matches.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	private void addPhoto(String way) {
		// service_img shows a popup; the popup button with the given label is tapped, 从手机选择 for
		// the picker or 拍照 for the camera.
		form.findViewById(R.id.service_img).performClick();
		button(shadowOf(AppRun.app()).getLatestPopupWindow().getContentView(), way).performClick();
	}

	private static void tick(GridView grid, int n) {
		grid.getChildAt(n).findViewById(R.id.id_item_image).performClick();
		AppRun.settle();
	}

	private GridView chosen() {
		return (GridView) form.findViewById(R.id.service_gridview);
	}

	/** Picks the first picture of each folder through the picker. */
	private void pickOnePerFolder() {
		addPhoto("从手机选择");
		SelectPhotosActivity picker = AppRun.open(SelectPhotosActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		tick(grid, 0);
		picker.findViewById(R.id.id_choose_dir).performClick();
		// Item 1 of the folder popup is Pictures. Ticking grid item 0 there picks that folder's
		// first file, so the form ends with photos 0 and 3.
		click((ListView) shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir), 1);
		tick(grid, 0);
		finishPicker(picker);
	}

	private void finishPicker(SelectPhotosActivity picker) {
		// complect ends the picker. Its result code and intent are passed to form as
		// onActivityResult would receive them, with the picker's own intent as the request.
		picker.findViewById(R.id.complect).performClick();
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppRun.settle();
	}

	/** Opens the n-th chosen photo full screen, deletes it there and closes the viewer. */
	private void removePhoto(int n) {
		chosen().getChildAt(n).findViewById(R.id.images).performClick();
		Intent shown = shadowOf(AppRun.app()).getNextStartedActivity();
		// The form opens the viewer with type 2, while the list opens it with type 1.
		assertEquals(2, shown.getIntExtra("type", 0));
		// The viewer is built from a parcelled copy of the intent, so whatever it changes in the
		// list it was given reaches the form only through its result.
		LargerPictureActivity big = Robolectric.buildActivity(LargerPictureActivity.class, sent(shown)).setup().get();
		big.findViewById(R.id.title_img).performClick();
		// After the delete the viewer gets 600 ms; whether it has already finished decides if a
		// tap is still sent.
		AppRun.wait(600);
		View pager = big.findViewById(R.id.viewpager);
		if (!big.isFinishing()) { // a tap on the picture closes the viewer
			AppRun.touch(pager, MotionEvent.ACTION_DOWN, 100, 200, 0);
			AppRun.touch(pager, MotionEvent.ACTION_UP, 100, 200, 50);
			AppRun.wait(500);
		}
		assertTrue(big.isFinishing());
		// The result intent is parcelled as well, the way it would be copied on its way back.
		shadowOf(form).receiveResult(shown, shadowOf(big).getResultCode(), sent(shadowOf(big).getResultIntent()));
		AppRun.settle();
	}

	private void submit(String description) throws Exception {
		((EditText) form.findViewById(R.id.service_desc)).setText(description);
		form.findViewById(R.id.service_sub).performClick();
		// A submit ends in one of two ways, the form finishing or a toast that starts with Upload,
		// so this waits for whichever comes first.
		AppRun.until(() -> form.isFinishing() || ShadowToast.getTextOfLatestToast().startsWith("Upload"));
	}

	@Test
	public void listShowsTheComplaintsWithTheirPhotosAndOpensOne() throws Exception {
		CustomerListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.customer_listview);
		AppRun.png(list, "complaints");
		// The stub serves two complaints. The first has no photos, so its picture grid is hidden.
		assertEquals(2, complaints(lv));
		assertEquals(Arrays.asList("1000000005", "产品质量"), row(lv, 0).subList(0, 2));
		assertEquals("有两枝花头受损。", row(lv, 0).get(3));
		assertEquals(Arrays.asList("1000000006", "处理中", "产品物流"), row(lv, 1).subList(0, 3));
		// The time varies, so only its format is checked.
		assertTrue(row(lv, 1).get(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(pictures(lv, 0).isShown());
		// A tap on the second complaint's photo starts the viewer with the full media URL in data
		// and type 1.
		pictures(lv, 1).getChildAt(0).findViewById(R.id.images).performClick();
		Intent big = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(LargerPictureActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(Arrays.asList(URLUtil.URL + "/media/complain.png"), big.getStringArrayListExtra("data"));
		assertEquals(1, big.getIntExtra("type", 0));
	}

	/** Files n complaints 第0条 to 第(n-1)条 through the server API, as the form would. */
	private static void file(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			String json = "{\"order_no\":\"1000000004\",\"complain_type\":\"2\",\"content\":\"第" + i + "条\",\"images\":\"\"}";
			ResultBean r = new HttpHttpURLConnectionUtil().sendreq(URLUtil.URL + "/complain/", json, 0);
			// Every request must get code 200, or the test stops before the list is opened.
			assertEquals(200, r.getCode());
		}
	}

	@Test
	public void listPagesByTenUntilTheCount() throws Exception {
		// The 2 served complaints plus 10 filed make 12. The first page shows 10, one drag loads
		// the other 2, and a further drag adds none. Row 11 holds a served complaint, so the list
		// runs newest first.
		file(10);
		ListView lv = (ListView) openList().findViewById(R.id.customer_listview);
		assertEquals(10, complaints(lv));
		AppRun.drag(lv);
		assertEquals(12, complaints(lv));
		assertEquals("配送比约定时间晚了两小时。", ((CustomerBean) lv.getItemAtPosition(lv.getHeaderViewsCount() + 11)).getContent());
		AppRun.drag(lv);
		assertEquals(12, complaints(lv));
	}

	@Test
	public void eachPageIsAskedOnceAndARefusedOneAgain() throws Exception {
		file(20);
		ListView lv = (ListView) openList().findViewById(R.id.customer_listview);
		// 20 filed plus 2 served make 22. A drag refused by AppRun.refused leaves 10. The next
		// drags must give 20, 22 and 22, so a refused page is asked for again and no page is
		// loaded twice.
		AppRun.refused(() -> AppRun.drag(lv));
		assertEquals(10, complaints(lv));
		for (int n : new int[] { 20, 22, 22 }) {
			AppRun.drag(lv);
			assertEquals(n, complaints(lv));
		}
		// Newest first, 第19条 is row 0 and 第10条 row 9, so row 10 holding 第9条 shows that page 2
		// starts right where page 1 ended.
		assertEquals("第9条", ((CustomerBean) lv.getItemAtPosition(lv.getHeaderViewsCount() + 10)).getContent());
	}

	@Test
	public void picturesArePickedByFolderUpToThree() throws Exception {
		fromTheList();
		// Zeroed so the next assertion proves that opening the picker from the form sets it to 3.
		SelectPhotosActivity.MAX_NUM = 0;
		addPhoto("从手机选择");
		assertEquals(3, SelectPhotosActivity.MAX_NUM);
		SelectPhotosActivity picker = AppRun.open(SelectPhotosActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		assertEquals(Arrays.asList("选择图片", "完成(0/3)", "Camera", "3张"), AppRun.texts(picker.findViewById(android.R.id.content)));
		// Ticking 0, 1 and 2 and then 1 again unticks photo 1, leaving 2 of 3.
		for (int n : new int[] { 0, 1, 2, 1 }) tick(grid, n);
		assertEquals("完成(2/3)", text(picker, R.id.complect));
		picker.findViewById(R.id.id_choose_dir).performClick();
		ListView dirs = (ListView) shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
		AppRun.settle();
		assertEquals(Arrays.asList("Pictures", "2张"), AppRun.texts(dirs.getChildAt(1)));
		click(dirs, 1);
		// In Pictures the first tick reaches 3 of 3, and the second is refused with a toast.
		tick(grid, 0);
		tick(grid, 1);
		assertEquals("你最多可以选择三张图片上传", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(3/3)", text(picker, R.id.complect));
		AppRun.png(picker, "select_photos");
		finishPicker(picker);
		// The form receives the picks in the order they were ticked across folders: photos 0 and 2
		// from Camera, then photo 3.
		assertEquals(Arrays.asList(photos.get(0), photos.get(2), photos.get(3)), Arrays.asList(chosen().getAdapter().getItem(0),
				chosen().getAdapter().getItem(1), chosen().getAdapter().getItem(2)));
		// Once the picker has handed over its choice, its static selection is empty, and the form
		// then refuses a fourth photo.
		assertTrue(SelectPhotosActivity.mSelectedImage.isEmpty());
		form.findViewById(R.id.service_img).performClick();
		assertEquals("你最多可以上传三张图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPickerLeftWithTheBackKeyStartsAnewWithNothingTicked() throws Exception {
		fromTheList();
		addPhoto("从手机选择");
		SelectPhotosActivity picker = AppRun.open(SelectPhotosActivity.class);
		for (int n = 0; n < 3; n++) tick((GridView) picker.findViewById(R.id.id_gridView), n);
		// Back leaves the picker with no result, and a new picker must start at 0 of 3.
		picker.onBackPressed();
		addPhoto("从手机选择");
		assertEquals("完成(0/3)", text(AppRun.open(SelectPhotosActivity.class), R.id.complect));
	}

	@Test
	public void aComplaintUploadsItsPhotosAndShowsInTheOpenList() throws Exception {
		fromTheList();
		assertEquals(Arrays.asList("1000000003", "斗南花卉", "60.00元"), Arrays.asList(text(form, R.id.service_order_no),
				text(form, R.id.service_name), text(form, R.id.service_price)));
		form.findViewById(R.id.service_choice).performClick();
		// The type popup also uses the id id_list_dir; its item 2 picks 产品物流.
		click((ListView) shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir), 2);
		assertEquals("产品物流", text(form, R.id.service_content));
		pickOnePerFolder();
		// Of photos 0 and 3 the first is removed, then a camera shot is added, leaving 2 chosen
		// photos.
		removePhoto(0);
		addPhoto("拍照");
		Intent camera = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Acts as the camera: writes a picture to the file the form named in EXTRA_OUTPUT, then
		// returns RESULT_OK with no data intent.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.MAGENTA);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		AppRun.settle();
		assertEquals(2, chosen().getCount());
		AppRun.png(form, "complaint_form");

		// An empty order number, then an empty description, are each refused by their own toast
		// before any upload.
		String[][] tries = { { "", "x", "请输入订单号" }, { "1000000003", "", "请输入问题描述" } };
		for (String[] t : tries) {
			((EditText) form.findViewById(R.id.service_order_no)).setText(t[0]);
			((EditText) form.findViewById(R.id.service_desc)).setText(t[1]);
			form.findViewById(R.id.service_sub).performClick();
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		submit("送到时花已经蔫了");
		assertTrue(form.isFinishing());
		// Filing starts no new screen; the list opened earlier is updated in place to 3
		// complaints, with the new one first.
		assertEquals(null, shadowOf(AppRun.app()).getNextStartedActivity());
		AppRun.settle();
		ListView lv = (ListView) list.get().findViewById(R.id.customer_listview);
		assertEquals(3, complaints(lv));
		assertEquals(Arrays.asList("1000000003", "处理中", "产品物流"), row(lv, 0).subList(0, 3));
		assertEquals("送到时花已经蔫了", row(lv, 0).get(4));
		GridView pics = pictures(lv, 0);
		assertEquals(2, pics.getCount());
		for (int i = 0; i < 2; i++) {
			// Each photo URL shown must serve more than 100 bytes, which shows the uploaded
			// pictures are stored and served.
			InputStream in = new URL((String) pics.getAdapter().getItem(i)).openStream();
			assertTrue(in.readAllBytes().length > 100);
			in.close();
		}
	}

	@Test
	public void viewedPhotosCanBeRemovedAndFilingOpensAClosedList() throws Exception {
		// The list is opened, left and destroyed first, so filing from the My tab must open a new
		// list afterwards.
		openList().findViewById(R.id.ibt_back).performClick();
		list.pause().stop().destroy();
		main.findViewById(R.id.main_my).performClick();
		AppRun.settle();
		complainAbout(main.getWindow().getDecorView());
		pickOnePerFolder();
		// Photo 3 is removed first and then photo 0, so the complaint is filed with no pictures
		// and its row hides the grid.
		removePhoto(1);
		assertEquals(Arrays.asList(photos.get(0)), Arrays.asList(chosen().getAdapter().getItem(0)));
		removePhoto(0);
		assertEquals(0, chosen().getCount());
		submit("花的数量少了两枝");
		assertTrue(form.isFinishing());
		ListView lv = (ListView) AppRun.open(CustomerListActivity.class).findViewById(R.id.customer_listview);
		assertEquals(3, complaints(lv));
		assertEquals(Arrays.asList("1000000003", "处理中", "产品质量", "花的数量少了两枝"), Arrays.asList(row(lv, 0).get(0),
				row(lv, 0).get(1), row(lv, 0).get(2), row(lv, 0).get(4)));
		assertFalse(pictures(lv, 0).isShown());
	}

	@Test
	public void aFailedUploadFilesNothing() throws Exception {
		main.findViewById(R.id.main_my).performClick();
		AppRun.settle();
		complainAbout(main.getWindow().getDecorView());
		pickOnePerFolder();
		// With the stub server stopped the photo upload fails: the form shows the failure toast
		// and stays open.
		AppRun.server.stop();
		submit("花的数量少了两枝");
		assertEquals("Upload photo failed!,网络无法访问或服务器出现错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
