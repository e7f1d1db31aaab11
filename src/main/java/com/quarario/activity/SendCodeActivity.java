/*
 * Second step of password recovery. It takes the phone and name from the starting Intent, shows
 * the phone masked, and on request sends a five-digit code made on the device by SMS. Only after
 * the server confirms the send does it record the code through CodeUtils under that phone and
 * start a 60-second countdown on the code button. Next checks the input against the stored codes
 * and opens SetPassActivity with the name.
 */
package com.quarario.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.app.QuaraRioApplication;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.CodeUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.MD5;
import com.quarario.utils.NetManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SendCodeActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView phone,code,back;
	private RelativeLayout submit;
	private EditText input_code;
	private String user_phone;
	private MyCount myCount;
	private String username;
	/**
	 * Stores sent codes per phone; written by the send reply and read by _submit.
	 */
	private CodeUtils utils;
	private QuaraRioApplication application;
	/**
	 * Code from the latest getCode; recorded only if that send succeeds.
	 */
	private int native_checkcode;
	private String codeStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcode);
		application = (QuaraRioApplication) getApplication();
		utils = new CodeUtils();
		initView();
		AppManager.getAppManager().addActivity(this);
	}
	
	private void initView(){
		myCount = new MyCount(60000, 1000);
		user_phone = getIntent().getStringExtra("phone");
		username= getIntent().getStringExtra("name");
		phone = (TextView)findViewById(R.id.phone);
		back = (TextView)findViewById(R.id.ibt_back);
		code = (TextView)findViewById(R.id.code);
		input_code = (EditText)findViewById(R.id.input_code);
		submit = (RelativeLayout)findViewById(R.id.submit_net);
		
		String mobil = user_phone;
		// "13812345678" becomes "1381" + "****" + "678" = "1381****678"; numbers shorter than 8
		// characters are shown whole.
		if (mobil.length() >= 8)
			mobil = mobil.substring(0, 4) + "****" + mobil.substring(8);
		phone.setText(mobil);
		code.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			myCount.cancel();
			finish();
			break;
		case R.id.code:
			getCode();
			code.setText("正在发送中");
			// Stays disabled until a send failure or the countdown's end re-enables it.
			code.setEnabled(false);
			break;
		case R.id.submit_net:
			_submit();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 下一步按键
	 */
	private void _submit(){
		String code_ = input_code.getText().toString();
		if(TextUtils.isEmpty(code_)){
			input_code.requestFocus();
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// The stored value is read as a comma-separated list of codes for this phone.
			codeStr = utils.getCode(user_phone, application);
			if(!codeStr.equals("")){
				String[] code_strs = codeStr.split(",");
				boolean codeflag = false;
				for (int i = 0; i < code_strs.length; i++) {
					if(code_.equals(code_strs[i])){
						codeflag = true;
						break;
					}
				}
				if(!codeflag){
					input_code.requestFocus();
					Toast.makeText(SendCodeActivity.this, "验证码不正确或者已过期,请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				// The input is non-empty here, so an empty stored list never equals it and every
				// entry is rejected.
				if(!codeStr.equals(code_)){
					input_code.requestFocus();
					Toast.makeText(SendCodeActivity.this, "验证码不正确或者已过期,请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Stops the countdown before leaving so its callbacks no longer change the button.
			myCount.cancel();
			Intent intent = new Intent(SendCodeActivity.this,SetPassActivity.class);
			intent.putExtra("name", username);
			startActivity(intent);
			finish();
		}
	}
	
	
	/**
	 * 获取验证码
	 */
	private void getCode(){
		// Always five digits, 10000..99999.
		native_checkcode = new SecureRandom().nextInt(90000) + 10000;
		String messageString = "亲爱的"+username+",您提交了找回登录密码申请,验证码:"+native_checkcode+"，30分钟内有效。";
		sendSms(user_phone, messageString);
	}
	/**
	 * 验证码请求
	 * @param mobile
	 * @param content
	 */
	private void sendSms(String mobile,String content) {

		String token = "";
		try {
			// MD5 of mobile|content|secret; a hashing failure leaves the token empty.
			token = MD5.getMD5(mobile+"|"+content+"|"+"YOUR_SMS_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile",mobile);
		map.put("message", content);
		map.put("token", token);
		String obstring = JosnUtils.tojson(map);

		// Handler private to this request; tag 1 is success, -1 and -2 are failures that stop the
		// timer and restore the button.
		NetworkConnectThread thread = new NetworkConnectThread(new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -2:
					myCount.cancel();
					code.setEnabled(true);
					code.setText("发送验证码");
					if (msg.obj != null && !"".equals(msg.obj)) {
						String obj = msg.obj.toString();
						Toast.makeText(SendCodeActivity.this, obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case -1:
					myCount.cancel();
					code.setEnabled(true);
					code.setText("发送验证码");
					if (!NetManager.instance().isNetworkConnected(SendCodeActivity.this)) {
						AppUtils.toastNet(SendCodeActivity.this);
					} else {
						AppUtils.toastData(SendCodeActivity.this);
					}
					break;
				case 1:
					// Saving the code only on confirmed send, then starting the timer, means a
					// failed send leaves no new valid code.
					utils.addCode(user_phone, application, String.valueOf(native_checkcode));
					myCount.start();
					break;

				default:
					break;
				}
			};
		}, "/sms/send/", obstring, 1);
		thread.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myCount.cancel();
	}

	/**
	 * onTick shows the remaining whole seconds in black, such as "42s"; onFinish restores the blue
	 * style and re-enables the button.
	 */
	private class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture,countDownInterval); 
		} 
		@Override 
		public void onFinish() { 
			// 计时完毕时触发 
			code.setEnabled(true);
			code.setBackgroundResource(R.drawable.login_et_bule);  
			code.setTextColor(getResources().getColor(R.color.class_left_text_bule));
			code.setText("重新获取验证码");
			myCount.cancel();
		} 
		@Override 
		public void onTick(long millisUntilFinished) { 
			// 计时过程显示 
			code.setBackgroundResource(R.drawable.login_et);    
			code.setTextColor(Color.BLACK);
			code.setText(millisUntilFinished /1000 + "s");
		} 
	}
}
