/*
 * Sets a new account password for the username passed in the intent extra "name". _submit requires
 * both fields to hold the same trimmed text of 6–16 characters. It then posts username, password,
 * a seconds timestamp and an MD5 token to /auth/password/ on a NetworkConnectThread while a
 * progress dialog shows. The anonymous handler closes the dialog on every reply. On success it
 * saves the returned username and password into the application's preferences and finishes.
 */
package com.quarario.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quarario.utils.JosnUtils;
import com.quarario.utils.MD5;
import com.quarario.utils.NetManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class SetPassActivity extends BaseActivity implements View.OnClickListener {
	private TextView back;
	private EditText newPass;
	private EditText aginPass;
	private RelativeLayout submit;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpass);
		// If the extra is missing this is null, and string concatenation then puts "null" into the
		// token.
		username = getIntent().getStringExtra("name");
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		closeKeyBoard(findViewById(R.id.all), this);
		back = (TextView) findViewById(R.id.ibt_back);
		newPass = (EditText) findViewById(R.id.new_pass);
		aginPass = (EditText) findViewById(R.id.agin_psss);
		submit = (RelativeLayout) findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.submit:
			_submit();
			break;
		}
	}

	private void _submit() {
		String onepass = newPass.getText().toString().trim();
		String twopass = aginPass.getText().toString().trim();
		if (TextUtils.isEmpty(onepass)) {
			newPass.requestFocus();
			Toast.makeText(SetPassActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Trimmed lengths of 6 to 16 pass; for example "12345" is rejected and "123456"
			// accepted.
			if (onepass.length() < 6 || onepass.length() > 16) {
				newPass.requestFocus();
				Toast.makeText(SetPassActivity.this, "您输入的密码必须长度大于5个或小于17个",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(twopass)) {
			aginPass.requestFocus();
			Toast.makeText(SetPassActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (twopass.length() < 6 || twopass.length() > 16) {
				aginPass.requestFocus();
				Toast.makeText(SetPassActivity.this, "您输入的密码必须长度大于5个或小于17个",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (!onepass.equals(twopass)) {
			aginPass.requestFocus();
			Toast.makeText(SetPassActivity.this, "请重新确认密码,两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}

		// Whole seconds since the epoch; for example 12345678 ms becomes 12345.
		long time = System.currentTimeMillis() / 1000;
		String token = "";
		try {
			// The same time value is also sent as "time". If hashing throws, the token stays empty
			// and the request is still made.
			token = MD5.getMD5(username + "|" + time + "|TOKEN_SALT_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", onepass);
		map.put("time", time + "");
		map.put("token", token);
		String json = JosnUtils.tojson(map);
		// The handler is created on the main thread inside onClick, so replies run only after
		// _submit returns. That means startProgressDialog always runs before any
		// stopProgressDialog.
		NetworkConnectThread thread = new NetworkConnectThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed before the switch, so every reply closes it, including
				// what values not handled below.
				stopProgressDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (msg.obj != null && !"".equals(msg.obj)) {
						try {
							JSONObject jsonObject = new JSONObject(msg.obj
									.toString());
							// getString throws if a key is absent. The catch then skips saving,
							// and the activity stays open.
							String userName = jsonObject.getString("username");
							String password = jsonObject.getString("password");
							QuaraRioApplication applicton = (QuaraRioApplication) getApplication();
							SharedPreferences.Editor editor = applicton.getPreferences().edit();
							editor.putString("username", userName);
							editor.putString("password", password);
							// commit writes synchronously, so the new credentials are stored
							// before finish.
							editor.commit();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case -1:
					// Tells a missing connection apart from a bad server reply and shows a
					// different toast for each.
					boolean flag = NetManager.instance().isNetworkConnected(
							SetPassActivity.this);
					if (!flag) {
						AppUtils.toastNet(SetPassActivity.this);
					} else {
						AppUtils.toastData(SetPassActivity.this);
					}
					break;
				case -2:
					// The raw body text is shown as-is, without JSON parsing.
					if (msg.obj != null && !"".equals(msg.obj)) {
						Toast.makeText(SetPassActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		}, "/auth/password/", json, 1);
		thread.start();
		startProgressDialog(R.string.loading);
	}
}
