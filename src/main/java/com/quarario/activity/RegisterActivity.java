/*
 * Registers a new account by phone number. Tapping the code button first asks the server whether
 * the number is free. It then makes a five-digit code on the device, sends it by SMS, and keeps
 * every sent code with its phone in the application's shared preferences. One Handler takes all
 * network replies and branches on the tag each request was given, or on -1 and -2 for failures.
 * Submitting checks the input against the stored codes, the passwords and the agreement box. A
 * 60-second CountDownTimer drives the code button label and may resend once on its own.
 */
package com.quarario.activity;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.app.QuaraRioApplication;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.MD5;
import com.quarario.utils.NetManager;
import com.quarario.widget.ClearEditText;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends  BaseActivity implements View.OnClickListener{

	private QuaraRioApplication application;
	private TextView ibt_back,tv_code,tv_agreement;
	private RelativeLayout btn_register,btn_code;
	private CheckBox cb;
	private ClearEditText et_phone,et_code,et_password,et_affirm_password;
	/**
	 * Created in onCreate for 60 s in 1 s steps; cancelled on back, on successful registration and
	 * in onDestroy so its callbacks stop touching views or resending.
	 */
	private MyCount myCount;
	/**
	 * Last code made by getCode; the what 3 branch appends this value when the send reply arrives,
	 * so it is the code of the most recent send.
	 */
	private int native_checkcode;
	/**
	 * Comma-separated list of sent codes; grown on each SMS reply and replaced from preferences in
	 * _submit, so codes from earlier visits stay valid.
	 */
	private String code_str = "";
	private ImageView code_imag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		application = (QuaraRioApplication) getApplication();
		myCount = new MyCount(60000, 1000);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	public void initView(){
		ibt_back = (TextView)findViewById(R.id.ibt_back);
		et_phone = (ClearEditText)findViewById(R.id.et_phone);
		btn_code = (RelativeLayout)findViewById(R.id.code);
		et_code =(ClearEditText) findViewById(R.id.et_code);
		et_password = (ClearEditText)findViewById(R.id.et_password);
		et_affirm_password = (ClearEditText)findViewById(R.id.et_affirm_password);
		cb = (CheckBox)findViewById(R.id.cb);
		btn_register = (RelativeLayout)findViewById(R.id.btn_register);
		tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		tv_code = (TextView)findViewById(R.id.code_text);
		code_imag = (ImageView)findViewById(R.id.code_img);
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_agreement.getPaint().setAntiAlias(true);// 抗锯齿

		setListener();
	}

	private void setListener() {
		closeKeyBoard(findViewById(R.id.main_relativelayout_header), this);
		closeKeyBoard(findViewById(R.id.MyScrollView), this);
		ibt_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		AppUtils.closeSoftKeyboard(this);
		switch (v.getId()) {
		case R.id.ibt_back:
			// Cancelling before finish keeps onFinish from resending a code after the screen is
			// gone.
			myCount.cancel();
			finish();
			break;
		case R.id.code:
			if(TextUtils.isEmpty(et_phone.getText())){
				et_phone.requestFocus();
				Toast.makeText(this, "请输入手机号" , Toast.LENGTH_SHORT).show();
				return;
			}else{
				// An optional +digits prefix, then 1, a digit 3-9 and nine more digits:
				// "13812345678" and "+8613812345678" pass, "12812345678" fails.
				boolean is = et_phone.getText().toString().matches("(\\+\\d+)?1[3-9]\\d{9}$");
				if(!is){
					et_phone.requestFocus();
					Toast.makeText(this, "您输入的手机号码格式错误" , Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The number is URL-encoded so a leading + survives in the query string.
			String url = "/auth/checkUser/?username="+Uri.encode(et_phone.getText().toString());
			NetworkConnectGetThread thread = new NetworkConnectGetThread(handler, url, 2);
			thread.start();
			// Disabling blocks repeat checks; an error reply, an "already registered" reply, the
			// same-phone case or the timer's end enables it again.
			btn_code.setEnabled(false);
			break;
		case R.id.btn_register:
			_submit();
			break;
		default:
			break;
		}
	}

	private void getCode(){
		String phone = et_phone.getText().toString().trim();
		// nextInt(90000) yields 0..89999, so the code is always five digits, 10000..99999.
		native_checkcode = new SecureRandom().nextInt(90000) + 10000;
		String messageString = "欢迎您注册示例商城会员。注册验证码:"+native_checkcode+"，三十分钟内有效。";
		sendSms(phone, messageString);
		// The countdown starts as soon as the send is queued, not when the server confirms it.
		myCount.start();

	}
	/**
	 * 验证码请求
	 * @param mobile
	 * @param content
	 */
	private void sendSms(String mobile,String content) {

		String token = "";
		try {
			// The token is the MD5 of mobile|content|secret; if hashing throws, the token stays
			// empty and the request is still sent.
			token = MD5.getMD5(mobile+"|"+content+"|"+"YOUR_SMS_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile",mobile);
		map.put("message", content);
		map.put("token", token);
		String obstring = JosnUtils.tojson(map);

		NetworkConnectThread thread = new NetworkConnectThread(handler, "/sms/send/", obstring, 3);
		thread.start();
	}
	/**
	 * Shared by the checkUser (tag 2), SMS (tag 3) and register (tag 1) requests.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Failure with a server message; the dialog is closed every time, but the button is
			// re-enabled and the text shown only when the message is non-empty.
			case -2:
				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)) {
					String obj = msg.obj.toString();
					btn_code.setEnabled(true);
					Toast.makeText(getApplicationContext(), obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				stopProgressDialog();
				btn_code.setEnabled(true);
				if (!NetManager.instance().isNetworkConnected(getApplicationContext())) {
					AppUtils.toastNet(getApplicationContext());
				} else {
					AppUtils.toastData(getApplicationContext());
				}
				break;
			// Register success: saves the phone and the confirmed password in preferences, stops
			// the timer and closes the screen.
			case 1:

				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)) {
					SharedPreferences.Editor editor = application.getPreferences().edit();
					editor.putString("username",et_phone.getText().toString());
					editor.putString("password",et_affirm_password.getText().toString());
					editor.commit();
					
					myCount.cancel();
					finish();
				}
				break;
			case 2:
				if (msg.obj != null && !"".equals(msg.obj)) {
					String obj = msg.obj.toString();
					// "1" means the number is not yet registered; any other non-empty value takes
					// the "already registered" path.
					if("1".equals(obj)){
						// No stored code phone, or a different one, sends a new code; the same
						// phone means a code was already sent, so none is sent again.
						if(application.getPreferences().getString("eode_phone", "").equals("")){
							getCode();
							return;
						}
						if(application.getPreferences().getString("eode_phone", "").equals(et_phone.getText().toString())){
							btn_code.setEnabled(true);
							Toast.makeText(RegisterActivity.this, "您的验证码已发送到你的手机，请稍等片刻...", Toast.LENGTH_SHORT).show();
						}else{
							getCode();
							return;
						}
					}else{
						btn_code.setEnabled(true);
						Toast.makeText(RegisterActivity.this, "您的手机号已注册", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				// 记录已发送的所有验证码，以逗号分隔
				code_str +=native_checkcode+",";
				// This branch runs on the reply whatever msg.obj holds. After codes 12345 and
				// 67890 the list reads "12345,67890,"; split in _submit drops the trailing empty
				// entry.
				SharedPreferences.Editor editor = application.getPreferences().edit();
				editor.putString("code", code_str);
				editor.putLong("code_long", System.currentTimeMillis());
				// Records which phone the stored codes belong to; _submit and the timer compare it
				// with the current input.
				editor.putString("eode_phone", et_phone.getText().toString());
				editor.commit();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 用户注册
	 */
	private void _submit() {
		// Checks run in order and stop at the first failure with a toast, mostly also focusing the
		// faulty field.
		if(TextUtils.isEmpty(et_phone.getText())){
			et_phone.requestFocus();
			Toast.makeText(this, "请输入手机号" , Toast.LENGTH_SHORT).show();
			return;
		}
		else{
			boolean is = et_phone.getText().toString().matches("(\\+\\d+)?1[3-9]\\d{9}$");
			if(!is){
				et_phone.requestFocus();
				Toast.makeText(this, "您输入的手机号码格式错误" , Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(TextUtils.isEmpty(et_code.getText())){
			et_code.requestFocus();
			Toast.makeText(this, "请输入验证码" , Toast.LENGTH_SHORT).show();
			return;
		}else{
			// A code only counts for the phone it was sent to, so editing the number after
			// requesting a code blocks submission.
			if(!application.getPreferences().getString("eode_phone", "").equals(et_phone.getText().toString())){
				Toast.makeText(this, "您现在的手机号和你获取验证码的手机号不一致" , Toast.LENGTH_SHORT).show();
				return;
			}
			// "12345,67890," splits into two entries; input "67890" matches the second. An empty
			// stored list always fails.
			code_str = application.getPreferences().getString("code", "");
			if(!code_str.equals("")){
				String[] code_strs = code_str.split(",");
				boolean codeflag = false;
				for (int i = 0; i < code_strs.length; i++) {
					if(et_code.getText().toString().equals(code_strs[i])){
						codeflag = true;
						break;
					}
				}
				if(!codeflag){
					et_code.requestFocus();
					Toast.makeText(this, "验证码输入错误" , Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				et_code.requestFocus();
				Toast.makeText(this, "验证码输入错误" , Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(TextUtils.isEmpty(et_password.getText())){
			et_password.requestFocus();
			Toast.makeText(this, "请输入密码" , Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(et_affirm_password.getText())){
			et_affirm_password.requestFocus();
			Toast.makeText(this, "请输入确认密码" , Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(!et_affirm_password.getText().toString().equals(et_password.getText().toString())){
				et_affirm_password.requestFocus();
				Toast.makeText(this, "您两次输入的密码不一样，请重新输入" , Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(!cb.isChecked()){
			Toast.makeText(this, "您还未同意示例商城用户协议" , Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		// The server username is the phone with an "hj_" prefix, while mobile carries the bare
		// number.
		map.put("username", "hj_"+et_phone.getText().toString());
		map.put("password", et_password.getText().toString());
		map.put("mobile", et_phone.getText().toString());
		map.put("reg_ip", "");
		String obstring = JosnUtils.tojson(map);

		// The dialog is closed by the handler's 1, -1 and -2 branches.
		startProgressDialog(R.string.loading_reg);
		NetworkConnectThread thread = new NetworkConnectThread(handler, "/auth/register/", obstring, 1);
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myCount.cancel();
	}

	/**
	 * On its first finish (isOnclik false) it resends through getCode, which restarts this timer,
	 * if the phone is unchanged, or else resets the button. On a later finish it re-enables the
	 * button and shows a hint. The flag is never reset, so at most one automatic resend per
	 * screen.
	 */
	private class MyCount extends CountDownTimer { 
		private boolean isOnclik = false;
		public MyCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture,countDownInterval); 
		} 
		@Override 
		public void onFinish() { 
			// 计时完毕时触发 
			
			if(!isOnclik){
				if(application.getPreferences().getString("eode_phone", "").equals(et_phone.getText().toString())){
					getCode();
				}else{
					myCount.cancel();
					btn_code.setEnabled(true);
					Toast.makeText(getApplicationContext(), "手机号码发生改变请重新获取", Toast.LENGTH_SHORT).show();
					code_imag.setBackgroundResource(R.drawable.sing_in);
					tv_code.setText("重新获取验证码");
				}
				
				isOnclik = true;
			}else{
				btn_code.setEnabled(true);
				code_imag.setBackgroundResource(R.drawable.sing_in);
				tv_code.setText("重新获取验证码");
				Toast.makeText(getApplicationContext(),"尊敬的客户您好!"
						+" 如果您还没有收到我们的验证码，请你检查下你的号码和网络连接", Toast.LENGTH_SHORT).show();
				myCount.cancel();
			}

		} 
		@Override 
		public void onTick(long millisUntilFinished) { 
			// 计时过程显示 
			code_imag.setBackgroundResource(R.drawable.grayy_btn_one);  
			// Integer division truncates: 42900 ms left shows "42s".
			tv_code.setText(millisUntilFinished /1000 + "s后将重新发送");
		} 
	}

}
