package com.quarario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.quarario.activity.GuidePageActiivty;
import com.quarario.activity.LoginActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.fragment.ClassificationFragment;
import com.quarario.fragment.HomePageFragment;
import com.quarario.fragment.MyFragment;
import com.quarario.fragment.OrderFragment;
import com.quarario.fragment.ShoppingCartFragment;
import com.quarario.service.QuaraRioService;
import com.quarario.utils.URLUtil;

import shopstub.ShopServer;

/** Plays the app's host under Robolectric: the replacement server, the clock, started services and activities. */
public final class AppRun {
	public static ShopServer server;
	private static final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	/** Starts a fresh replacement server, points the app at it and clears what a new process would not hold. */
	public static ShopServer begin() {
		// the native runtime looks its java.nio classes up on first use; a background thread doing so has aborted it
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		server = ShopServer.start(0);
		URLUtil.URL = server.baseUrl();
		URLUtil.UPLODIMAG_URL = server.baseUrl() + "/upload/image/";
		QuaraRioApplication.Id = QuaraRioApplication.name = QuaraRioApplication.token = null;
		QuaraRioApplication.phone = QuaraRioApplication.uniqueid = null;
		MainActivity.shopCartList = null;
		MainActivity.cityId = 0;
		HomePageFragment.homeHandler = null;
		ClassificationFragment.mHandler = null;
		ShoppingCartFragment.cartHandler = null;
		OrderFragment.orderHandler = null;
		MyFragment.myHandler = null;
		return server;
	}

	public static void end() {
		// image threads still decoding while the screens and the server go away have aborted the native runtime
		for (int i = 0; i < 500 && imagesBusy(); i++)
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		// destroys the shown screens, so that their timers (e.g. the flash-sale countdown) stop posting into the next test
		for (int i = shown.size() - 1; i >= 0; i--)
			try {
				shown.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		shown.clear();
		if (server != null) server.stop();
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (loader.isInited()) loader.destroy();
		// Picasso keeps its first context and threads as a singleton; the next test starts a new one
		try {
			java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			com.squareup.picasso.Picasso picasso = (com.squareup.picasso.Picasso) singleton.get(null);
			singleton.set(null, null);
			if (picasso != null) picasso.shutdown();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether an image thread (UIL, Picasso, the app's ImageLoader, an AsyncTask) is at work. */
	private static boolean imagesBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getState() == Thread.State.RUNNABLE && t.getName().matches("uil-pool-.*|Picasso-.*|ImageLoader|AsyncTask.*"))
				return true;
		return false;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the app's own background threads have answered and their messages are handled. */
	public static void settle() {
		for (int round = 0, quiet = 0; round < 300; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.isAlive() && t.getClass().getName().startsWith("com.quarario.")) {
					busy = true;
					try {
						t.join(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// two quiet rounds: the messages of threads that ended are handled and started no new thread
			// (isIdle locks the queue, so a message a thread posted just before it ended is seen)
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) quiet = 0;
			else if (++quiet == 2) return;
		}
	}

	/** Lets the clock run on, then settles. */
	public static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Starts the services the app asked for, as the system would. */
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (QuaraRioService.class.getName().equals(intent.getComponent().getClassName()))
				Robolectric.buildService(QuaraRioService.class, intent).create().startCommand(0, 1);
		}
		settle();
	}

	/** Launches the app from its launcher screen past the splash and returns the main screen. */
	public static MainActivity launch() {
		Robolectric.buildActivity(GuidePageActiivty.class).setup();
		runServices();
		wait(2000);
		return open(MainActivity.class);
	}

	/** Logs the seeded user in through the app's own login screen. */
	public static void signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", 5)).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		settle();
		if (QuaraRioApplication.Id == null) throw new AssertionError("sign-in failed");
	}

	/** Creates and shows the next activity the app started, as the system would. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shown.add(controller);
		T activity = controller.get();
		settle();
		return activity;
	}

	/** Returns to a shown activity as the system does when the screen above it closes: it pauses and resumes. */
	public static void back(Activity activity) {
		for (ActivityController<?> controller : shown)
			if (controller.get() == activity) controller.pause().resume();
		settle();
	}

	/** Destroys a shown activity, as the system does once the user has left it. */
	public static void close(Activity activity) {
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).get() == activity) shown.remove(i).pause().stop().destroy();
	}

	/** Runs a step while the server refuses the session, so its requests come back refused (-2). */
	public static void refused(Runnable step) {
		String token = QuaraRioApplication.token;
		QuaraRioApplication.token = "expired";
		step.run();
		QuaraRioApplication.token = token;
	}

	/** Runs a step while the server is out of reach, so its requests fail (-1). */
	public static void offline(Runnable step) {
		String url = URLUtil.URL;
		URLUtil.URL = "http://127.0.0.1:1";
		step.run();
		URLUtil.URL = url;
	}

	/** Points the app at a server that takes requests but answers none (a failure comes once the returned socket closes). */
	public static java.net.ServerSocket slowNetwork() throws java.io.IOException {
		java.net.ServerSocket slow = new java.net.ServerSocket(0);
		URLUtil.URL = "http://127.0.0.1:" + slow.getLocalPort();
		return slow;
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) out.add(text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws the activity's window into a PNG file. */
	public static File png(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps a tab that asks for login, logs the given user (password 123456) in there and hands the result back. */
	public static LoginActivity logInFrom(MainActivity main, int tab, String phone) {
		main.findViewById(tab).performClick();
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		settle();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(login).getResultCode(), null);
		settle();
		return login;
	}

	/** Launches the app, signs user 1 in and shows the My tab. */
	public static MainActivity myPage() {
		MainActivity main = launch();
		signIn();
		main.findViewById(R.id.main_footbar_flower).performClick();
		settle();
		return main;
	}

	/** One touch event at (x, y) of the view, at the given ms after now. */
	public static void touch(View view, int action, float x, float y, int after) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + after, action, x, y, 0));
	}

	/** A finger dragged up across the view, as a user scrolls a list down; then the list settles. */
	public static void drag(View view) {
		int h = view.getHeight(), x = view.getWidth() / 2;
		touch(view, android.view.MotionEvent.ACTION_DOWN, x, h - 20, 0);
		for (int i = 1; i <= 10; i++) touch(view, android.view.MotionEvent.ACTION_MOVE, x, h - 20 - i * (h - 40) / 10, i * 10);
		touch(view, android.view.MotionEvent.ACTION_UP, x, 20, 120);
		wait(3000);
	}

	/** Settles until the condition holds, for work on threads the app does not name (AsyncTask). */
	public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			settle();
			Thread.sleep(20);
		}
		settle();
	}
}
