/*
 * Lets the user set a payment password after proving, by SMS code, that they hold the stored
 * phone. Tapping get-code makes a five-digit number and sends it in an SMS on a background
 * NetworkConnectThread. On the handler's success message the code is recorded with CodeUtils and a
 * 60-second countdown starts. Confirm checks the typed code against CodeUtils' comma-separated
 * list for the phone, then checks for two matching 6–16 character passwords and posts them. One
 * handler, mHandler, receives both replies, telling them apart by what values 1 and 2, while -1
 * and -2 re-enable the code button.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.adpter.MyOrderAdapter;
import com.quarario.app.QuaraRioApplication;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppUtils;
import com.quarario.utils.CodeUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.MD5;
import com.quarario.utils.NetManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  设置华纪支付密码
 */
public class SetHuaJiPayPassActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onClick before sendSms starts the thread; mHandler reads it only when the send
	 * succeeds, so it must be assigned first.
	 */
	private	int native_checkcode;
	private EditText pass_one;
	private EditText pass_two;
	private EditText code;
	private RelativeLayout getCode;
	private QuaraRioApplication application;
	private MyCount myCount;
	private TextView tv_code;
	/**
	 * Read from the intent extra "type", defaulting to 0; it is checked only in mHandler's case 2.
	 */
	private int type=0;//0 直接修改华纪支付密码  1订单通知修改支付密码
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		this.setContentView(R.layout.diolag_setbanlacepass);
		application = (QuaraRioApplication) getApplication();
		type=getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		// One timer instance is reused: 60000 ms in total with a tick every 1000 ms. mHandler
		// starts it only after a successful send.
		myCount = new MyCount(60000, 1000);
		pass_one = (EditText) findViewById(R.id.onepass);
		pass_two = (EditText) findViewById(R.id.twopass);
		code = (EditText) findViewById(R.id.code);
		getCode = (RelativeLayout) findViewById(R.id.getcode);
		RelativeLayout cancel=(RelativeLayout) findViewById(R.id.cancel);
		RelativeLayout confirm = (RelativeLayout) findViewById(R.id.confirm);
		tv_code = (TextView) findViewById(R.id.code_tv);
		getCode.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	private void sendSms(String mobile,String content) {
		String token = "";
		try {
			// The token is the MD5 of mobile, content and a fixed suffix joined by '|'. If hashing
			// throws, the request still goes out with an empty token.
			token = MD5.getMD5(mobile + "|" + content + "|TOKEN_SALT_PLACEHOLDER");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("message", content);
		 map.put("token", token);
		String json = JosnUtils.tojson(map);
		// mHandler's case 1 handles a reply to this send as a success.
		NetworkConnectThread thread = new NetworkConnectThread(mHandler,
				"/sms/send/", json, 1);
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after the activity is gone.
		myCount.cancel();
	}

	private class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows "59s".
			tv_code.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			getCode.setEnabled(true);
			tv_code.setText("重新获取验证码");
			// The cancel matters when _submit calls onFinish directly while the countdown is still
			// running.
			myCount.cancel();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			// Disabled so repeat taps are ignored until a failure reply or the end of the
			// countdown re-enables it.
			getCode.setEnabled(false);
			tv_code.setText("正在发送中");
			AppUtils.closeSoftKeyboard(this);
			// nextInt(90000) yields 0..89999, so the code is always 10000..99999; for example 42
			// gives 10042.
			native_checkcode = 10000 + new SecureRandom().nextInt(90000);
			String messageString="亲爱的"+QuaraRioApplication.name+",您提交了设置支付密码的申请，验证码:"+native_checkcode+",30分钟内有效.";
			sendSms(QuaraRioApplication.phone,messageString);
			break;
		case R.id.cancel:
			AppUtils.closeSoftKeyboard(this);
			finish();
			myCount.cancel();
			break;
		case R.id.confirm:
			_submit();
			break;
		}
	}

	private void _submit() {
		AppUtils.closeSoftKeyboard(this);
		// A disabled button means a send or countdown is under way. Calling onFinish stops it and
		// re-enables the button, even if the checks below then fail.
		if (!getCode.isEnabled()) {
			myCount.onFinish();
		}
		String codeString = code.getText().toString();
		if (TextUtils.isEmpty(codeString)) {
			code.requestFocus();
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			CodeUtils utils = new CodeUtils();
			boolean codeflag = false;
			// The result is treated as a comma-separated list and any entry matches; for example
			// "12345,67890" accepts either code.
			String codeStr = utils.getCode(QuaraRioApplication.phone,application);
			if (!codeStr.equals("")) {
				String[] codes=codeStr.split(",");
				for(int i=0;i<codes.length;i++){
					if (codeString.equals(codes[i])) {
						codeflag = true;
						break;
					}
				}
				if (!codeflag) {
					code.requestFocus();
					Toast.makeText(this, "验证码不正确或者已过期,请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				// codeString is non-empty at this point, so an empty stored list always fails this
				// check.
				if (!codeStr.equals(codeString)) {
					code.requestFocus();
					Toast.makeText(this, "请重新获取验证码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String onepass = pass_one.getText().toString().trim();
			String twopass = pass_two.getText().toString().trim();
			if (TextUtils.isEmpty(onepass)) {
				pass_one.requestFocus();
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Length is counted after trim, and only 6 to 16 characters pass; for example
				// "abc12" (5) is rejected.
				if (onepass.length() < 6 || onepass.length() > 16) {
					pass_one.requestFocus();
					Toast.makeText(this, "您输入的密码必须长度大于5个或小于17个", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(twopass)) {
				pass_two.requestFocus();
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (twopass.length() < 6 || twopass.length() > 16) {
					pass_two.requestFocus();
					Toast.makeText(this, "您输入的密码必须长度大于5个或小于17个", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (!onepass.equals(twopass)) {
				pass_two.requestFocus();
				Toast.makeText(this, "请重新确认密码,两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("password", onepass);
			// old_password is sent empty, and the member is chosen by QuaraRioApplication.Id in
			// the path.
			map.put("old_password", "");
			String json = JosnUtils.tojson(map);
			NetworkConnectThread thread = new NetworkConnectThread(mHandler,
					"/member-bill/"+QuaraRioApplication.Id+"/password/", json, 2);
			thread.start();
		}
	}

	/**
	 * Created on the main thread, so replies from the worker threads run on the UI thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CodeUtils utils = new CodeUtils();
				// The generated code is recorded for the phone only after the SMS send succeeds;
				// that is also the point where the countdown starts.
				utils.addCode(QuaraRioApplication.phone,application,
						native_checkcode+"");
				myCount.start();
				break;
			case 2:
					// For type 0 the caller gets result code 9. Otherwise the static
					// MyOrderAdapter.password is set.
					if(type==0){
						setResult(9);
					}else{
						MyOrderAdapter.password="quarario";
					}
					finish();
				break;
			case -1:
				// Both failure cases restore the button so the user can request a new code.
				if (getCode != null) {
					getCode.setEnabled(true);
					tv_code.setText("发送验证码");
				}
				boolean flag = NetManager.instance()
						.isNetworkConnected(getApplicationContext());
				if (!flag) {
					AppUtils.toastNet(getApplicationContext());
				} else {
					AppUtils.toastData(getApplicationContext());
				}
				break;
			case -2:
				if (getCode != null) {
					getCode.setEnabled(true);
					tv_code.setText("发送验证码");
				}
				// The body is parsed as JSON and the text from JsonStrTrim is shown. A parse error
				// is only logged, and then no toast appears.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						String info = JosnUtils.JsonStrTrim(jsonObject);
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}
