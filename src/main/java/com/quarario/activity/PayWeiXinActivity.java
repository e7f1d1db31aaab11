/*
 * Builds a WeChat PayReq from the body, out_trade_no and total_fee extras, sends it through the
 * WeChat SDK and finishes at once without setting a layout. The nonce is a random UUID with its
 * dashes removed (32 hex characters), and the timestamp is the current Unix time in seconds.
 */
package com.quarario.activity;

import android.os.Bundle;

import com.quarario.utils.AppManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：把订单交给微信，结果由 wxapi.WXPayEntryActivity 显示
 */
public class PayWeiXinActivity extends BaseActivity {

	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 订单信息；没有商户密钥，不做签名
		req.packageValue = "body=" + getIntent().getStringExtra("body") + "&out_trade_no="
				+ getIntent().getStringExtra("out_trade_no") + "&total_fee=" + getIntent().getIntExtra("total_fee", 0);
		req.sign = "";
		api.sendReq(req);
		finish();
	}
}
