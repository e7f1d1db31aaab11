package com.quarario.utils;

import java.util.Locale;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * Pays a trade with Alipay and posts the raw answer to the handler as what 5 (read it with
 * PayResult). The order info is not signed: no signing key ships with the app.
 */
public class AlipayUtils {

	private Handler mHandler;

	public AlipayUtils(Handler handler) {
		this.mHandler = handler;
	}

	public void payOfAli(final Activity activity, String out_trade_no, double price, String subject) {
		final String orderInfo = "out_trade_no=\"" + out_trade_no + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", price)
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				mHandler.obtainMessage(5, result).sendToTarget();
			}
		}.start();
	}

}
