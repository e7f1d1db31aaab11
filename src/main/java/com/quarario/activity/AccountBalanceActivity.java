/*
 * Shows the balance passed in the "money" extra and tops it up. The pay button posts a recharge
 * request with the entered amount and the chosen method. The handler receives the reply on the
 * main thread: the trade number and price from reply 1 go to AlipayUtils or to PayWeiXinActivity,
 * depending on method. The method field is read when the reply arrives, not when the request was
 * sent, so both the click handler and the reply handler depend on its current value.
 */
package com.quarario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.alipay.util.PayResult;
import com.quarario.app.QuaraRioApplication;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AlipayUtils;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.Constants;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额: shows the balance and tops it up with WeChat or Alipay.
 */
public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_money;
	private ImageView rb_weixin_img, rb_alipay_img;
	/**
	 * Payment channel for the recharge. It starts as "weixin", so pressing pay without touching
	 * either option uses WeChat.
	 */
	private String method = "weixin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		((TextView) findViewById(R.id.tv_account_balance)).setText("￥" + getIntent().getStringExtra("money"));
		et_money = (EditText) findViewById(R.id.et_money);
		rb_weixin_img = (ImageView) findViewById(R.id.rb_weixin_img);
		rb_alipay_img = (ImageView) findViewById(R.id.rb_alipay_img);
		findViewById(R.id.ibt_back).setOnClickListener(this);
		findViewById(R.id.rb_weixin).setOnClickListener(this);
		findViewById(R.id.rb_alipay).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.rb_weixin:
			// The option just chosen gets image_no and the other gets image_yes; the Alipay case
			// uses the same pairing.
			rb_weixin_img.setImageResource(R.drawable.image_no);
			rb_alipay_img.setImageResource(R.drawable.image_yes);
			method = "weixin";
			break;
		case R.id.rb_alipay:
			rb_alipay_img.setImageResource(R.drawable.image_no);
			rb_weixin_img.setImageResource(R.drawable.image_yes);
			method = "alipay";
			break;
		case R.id.btn_pay:
			String money = et_money.getText().toString().trim();
			// An empty or non-numeric entry leaves value at 0, so "abc", "" and "0" all get the
			// same prompt. The trimmed text, not the parsed double, is what goes into the request.
			double value = 0;
			try {
				value = Double.parseDouble(money);
			} catch (NumberFormatException e) {
			}
			if (value <= 0) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("money", money);
			map.put("method", method);
			// The dialog is dismissed at the top of handleMessage, whatever the reply's what is.
			startProgressDialog(R.string.loading);
			/**生成充值单*/
			new NetworkConnectThread(handler, "/member-bill/" + QuaraRioApplication.Id + "/recharge/",
					JosnUtils.tojson(map), 1).start();
			break;
		}
	}

	// 1 充值单, 5 支付宝结果
	private Handler handler = new Handler() {
		// For -1, the toast depends on whether the device is connected. For -2, msg.obj is parsed
		// as a JSON error body, and the text from JosnUtils.JsonStrTrim is shown; empty or
		// unparsable bodies show nothing.
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case -1:
				if (!NetManager.instance().isNetworkConnected(getApplicationContext())) {
					AppUtils.toastNet(getApplicationContext());
				} else {
					AppUtils.toastData(getApplicationContext());
				}
				break;
			case -2:
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						String error = JosnUtils.JsonStrTrim(new JSONObject(msg.obj.toString()));
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				try {
					JSONObject object = new JSONObject(String.valueOf(msg.obj));
					String out_trade_no = object.getString("out_trade_no");
					double price = Double.parseDouble(object.getString("payment_price"));
					if ("alipay".equals(method)) {
						new AlipayUtils(this).payOfAli(AccountBalanceActivity.this, out_trade_no, price, "花集品类");
					} else {
						// WXPayEntryActivity 按 1 关闭本页
						Constants.WEIXIN_PAY_FLAG = 1;
						Intent intent = new Intent(AccountBalanceActivity.this, PayWeiXinActivity.class);
						intent.putExtra("body", "花集品类");
						// payment_price is in yuan and total_fee is sent in fen, rounded. For
						// example, 12.34 * 100 is 1233.9999999999998 in floating point, so a plain
						// cast would give 1233, while Math.round gives 1234.
						intent.putExtra("total_fee", (int) Math.round(price * 100));
						intent.putExtra("out_trade_no", out_trade_no);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// Only status 9000 counts as paid and closes the page. 8000 shows the pending
				// message, and any other status is reported as cancelled with the page left open.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AccountBalanceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// MyFragment 据此重新读取余额
					Constants.APLIPAY_ZHI_FLAG = 1;
					finish();
				} else {
					Toast.makeText(AccountBalanceActivity.this,
							TextUtils.equals(resultStatus, "8000") ? "支付结果确认中" : "交易取消", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
