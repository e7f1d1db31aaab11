/*
 * Robolectric tests for the app's building blocks: four network thread classes that post their
 * answer to a Handler, and small helpers for hashing, time parsing, payment results, money
 * formatting, SMS code storage, error texts, region lookups and a dialog. The network test points
 * URLUtil.URL at a local JDK HttpServer that records each request's method, Authorization header
 * and body, so the threads' wire format and answer codes are checked together.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.quarario.alipay.util.PayResult;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.ProvinceCityCounty;
import com.quarario.thread.NetworkConnectDeletThread;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectPutThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppUtils;
import com.quarario.utils.CodeUtils;
import com.quarario.utils.DialogUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.MD5;
import com.quarario.utils.ProvinceCityCountyUtil;
import com.quarario.utils.SystemTime;
import com.quarario.utils.URLUtil;

/** The rules the jobs rest on: the network threads' answer codes, and the small utilities. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Every message the handler receives, in arrival order.
	 */
	private final List<Message> answers = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles the original once handleMessage returns.
			answers.add(Message.obtain(msg));
		}
	};

	/**
	 * Runs the thread to the end, then settles the main looper so the posted message is handled;
	 * the latest answer is removed, so each call expects the thread to post at least one message.
	 */
	private Message answer(Thread thread) throws Exception {
		thread.start();
		thread.join();
		AppRun.settle();
		return answers.remove(answers.size() - 1);
	}

	@Test
	public void threadsPostTheirCodeOnSuccessMinusTwoOnAnErrorStatusAndMinusOneWithoutAnswer() throws Exception {
		List<String> seen = new ArrayList<String>();
		// Port 0 lets the system choose a free port, read back through server.getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
			// Paths starting with /bad get status 400 with a detail body; all others get 200 with
			// an empty JSON array.
			boolean bad = exchange.getRequestURI().getPath().startsWith("/bad");
			byte[] out = (bad ? "{\"detail\":\"错误\"}" : "[]").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(bad ? 400 : 200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		URLUtil.URL = "http://127.0.0.1:" + server.getAddress().getPort();
		QuaraRioApplication.token = "t1";
		try {
			Message ok = answer(new NetworkConnectThread(handler, "/ok/", "{\"a\":\"值\"}", 7));
			assertEquals(7, ok.what);
			assertEquals("[]", ok.obj);
			// The token goes out as "Token t1" in the Authorization header and the body keeps its
			// non-ASCII text.
			assertEquals("POST Token t1 {\"a\":\"值\"}", seen.get(0));
			Message bad = answer(new NetworkConnectGetThread(handler, "/bad/", 3));
			// An error status posts -2 with the server's body as the object, not the requested
			// code.
			assertEquals(-2, bad.what);
			assertEquals("{\"detail\":\"错误\"}", bad.obj);
			assertEquals(4, answer(new NetworkConnectPutThread(handler, "/ok/", "{}", 4)).what);
			assertEquals(5, answer(new NetworkConnectDeletThread(handler, "/ok/", 5)).what);
			assertEquals("GET Token t1 ", seen.get(1));
			assertEquals("PUT Token t1 {}", seen.get(2));
			assertEquals("DELETE Token t1 ", seen.get(3));
			// With no token the header carries the text null.
			QuaraRioApplication.token = null;
			answer(new NetworkConnectGetThread(handler, "/ok/", 1));
			assertEquals("GET null ", seen.get(4));
		} finally {
			server.stop(0);
		}
		// After the server stops nothing answers, so the thread posts -1 with no object.
		Message none = answer(new NetworkConnectGetThread(handler, "/ok/", 1));
		assertEquals(-1, none.what);
		assertNull(none.obj);
	}

	@Test
	public void smallUtilities() throws Exception {
		// The standard digest of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));

		// Both the T-separated and space-separated forms parse in the system zone; the text null
		// gives 0.
		long ms = LocalDateTime.of(2026, 12, 1, 8, 30, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(ms, SystemTime.timeSecondLong("2026-12-01T08:30:05"));
		assertEquals(ms, SystemTime.timeSecondLong("2026-12-01 08:30:05"));
		assertEquals(0, SystemTime.timeSecondLong("null"));
		assertEquals("2026-12-01", SystemTime.getCurrentDateInt(ms));

		// PayResult takes each value from inside its braces.
		PayResult paid = new PayResult("resultStatus={9000};memo={成功};result={out_trade_no=1}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=1", paid.getResult());

		assertEquals("12.50", AppUtils.getDouble(12.5));
		// 0.125 rounds up to 0.13, whole numbers gain two decimals, and unparsable text gives
		// 0.00.
		assertEquals("0.13", AppUtils.getDouble(0.125));
		assertEquals("116.00", AppUtils.getDouble("116"));
		assertEquals("0.00", AppUtils.getDouble("abc"));
	}

	@Test
	public void smsCodesAreKeptPerPhoneForThirtyMinutes() {
		QuaraRioApplication app = (QuaraRioApplication) AppRun.app();
		CodeUtils codes = new CodeUtils();
		// An unknown phone gives an empty string; one phone's codes join with commas in insertion
		// order, apart from other phones.
		assertEquals("", codes.getCode("13800138000", app));
		codes.addCode("13800138000", app, "11111");
		codes.addCode("13800138000", app, "22222");
		codes.addCode("13900139000", app, "33333");
		assertEquals("11111,22222", codes.getCode("13800138000", app));
		// Moving a send time back 1800001 ms, one past thirty minutes, drops that code from the
		// result.
		app.helper.getWritableDatabase().execSQL("update send_code set send_time=send_time-1800001 where code='11111'");
		assertEquals("22222", codes.getCode("13800138000", app));
	}

	@Test
	public void errorTextsRegionNamesTheApplicationAndAFixedDialog() throws Exception {
		// JsonStrTrim returns the first element of an array value, or a plain detail string as it
		// is.
		assertEquals("数量至少为1", JosnUtils.JsonStrTrim(new JSONObject("{\"number\":[\"数量至少为1\"]}")));
		assertEquals("1", JosnUtils.JsonStrTrim(new JSONObject("{\"number\":[1]}")));
		assertEquals("库存不足[玫瑰]", JosnUtils.JsonStrTrim(new JSONObject("{\"detail\":\"库存不足[玫瑰]\"}")));

		assertEquals("昆明市", ProvinceCityCountyUtil.getRegionNameById(8));
		List<String> names = new ArrayList<String>();
		for (ProvinceCityCounty region : ProvinceCityCountyUtil.getProvinceCityCountyListWithAll(AppRun.app(), 7, 2))
			names.add(region.getRegion_name());
		// The list begins with an all entry ahead of the region names.
		assertEquals(Arrays.asList("全部", "昆明市", "玉溪市"), names);

		assertSame(AppRun.app(), QuaraRioApplication.getInstance());
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = DialogUtils.ShowDialog(screen, new View(screen), false);
		// With false passed, a back press must leave the dialog showing.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}
}
