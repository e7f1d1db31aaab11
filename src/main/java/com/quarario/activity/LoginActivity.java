/*
 * Signs the user in with a two-step request chain. _submit validates the fields and posts the
 * credentials to /api-token-auth/. The handler's case 1 stores the returned token in a static
 * field and starts a GET for that user's details. Case 2 copies those details into static fields
 * of QuaraRioApplication, saves the username and password to preferences and finishes with the
 * result code from the "flag" extra. Leaving by the back button or back key finishes with result
 * code 6 instead.
 */
package com.quarario.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.app.QuaraRioApplication;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView ibt_back;
	private TextView forgetpass;
	private RelativeLayout tv_register;
	private ClearEditText et_phone;
	private ClearEditText et_password;
	private RelativeLayout btn_login;
	private QuaraRioApplication application;
	/**
	 * Result code reported after a successful login, taken from the "flag" extra and defaulting to
	 * 0.
	 */
	private int result;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		result = getIntent().getIntExtra("flag", 0);
		application = (QuaraRioApplication) getApplication();
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 初始化控件，获取控件
	 */
	public void initView() {
		ibt_back = (TextView) findViewById(R.id.ibt_back);
		forgetpass = (TextView) findViewById(R.id.forgetpass);
		tv_register = (RelativeLayout) findViewById(R.id.tv_register);
		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		btn_login = (RelativeLayout) findViewById(R.id.btn_login);
		initData();
		setListener();
	}

	private void initData() {
		// Prefills the phone field with the last saved username and puts the cursor after its last
		// character.
		if (!application.getPreferences().getString("username", "").equals("")) {
			et_phone.setText(application.getPreferences()
					.getString("username", ""));
			et_phone.setSelection(application.getPreferences().getString(
					"username", "").length());
		}
	}

	public void setListener() {// 对控件进行监听
		closeKeyBoard(findViewById(R.id.main_relativelayout_header), this);
		ibt_back.setOnClickListener(this);
		forgetpass.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(6);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is closed before any action, including those that leave the screen.
		AppUtils.closeSoftKeyboard(LoginActivity.this);
		switch (v.getId()) {
		case R.id.ibt_back:
			setResult(6);
			finish();
			break;
		case R.id.forgetpass:
			startActivity(new Intent(LoginActivity.this,
					ForgetPassActivity.class));
			break;
		case R.id.btn_login:
			_submit();
			break;
		case R.id.tv_register:
			startActivity(new Intent(LoginActivity.this,
					RegisterActivity.class));
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 成功
				// The progress dialog opened by _submit stays up through this step and is closed
				// once the user details or an error arrive.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						String result = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(result);
						String token = jsonObject.getString("token");
						// The token is stored before the user-info request starts; the username is
						// URI-encoded so characters such as spaces or + survive in the query
						// string.
						if (token != null && !"".equals(token)) {
							// 获取用户信息
							QuaraRioApplication.token = token;
							NetworkConnectGetThread thread = new NetworkConnectGetThread(
									handler,
									"/users/userinfo/?username="
											+ Uri.encode(et_phone.getText().toString()
													.trim()), 2);
							thread.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)) {
					String userIfo = msg.obj.toString();
					try {
						JSONObject obj = new JSONObject(userIfo);
						QuaraRioApplication.Id = obj.getString("id");
						QuaraRioApplication.name = obj.getString("username");
						QuaraRioApplication.uniqueid = obj
								.getString("uniqueid");
						QuaraRioApplication.phone = obj.getString("mobile");
						// The result code, saved credentials and finish happen only after every
						// field parsed; a missing field makes getString throw JSONException, and
						// the screen stays open.
						setResult(result);
						SharedPreferences.Editor editor = application.getPreferences().edit();
						// The raw field text is saved, not the trimmed value that was sent.
						editor.putString("username", et_phone.getText()
								.toString());
						editor.putString("password", et_password.getText()
								.toString());
						editor.commit();
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:// 连接超时
				stopProgressDialog();
				if (!NetManager.instance()
						.isNetworkConnected(LoginActivity.this)) {
					AppUtils.toastNet(LoginActivity.this);
				} else {
					AppUtils.toastData(LoginActivity.this);
				}
				break;
			case -2:// 失败
				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)) {
					JSONObject obj;
					try {
						obj = new JSONObject(msg.obj.toString());
						String errInfo = JosnUtils.JsonStrTrim(obj);
						Toast.makeText(LoginActivity.this, errInfo,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}

		};
	};

	private void _submit() {
		// validate
		if (TextUtils.isEmpty(et_phone.getText())) {
			et_phone.requestFocus();
			Toast.makeText(this, "请输入帐户名", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both fields must be non-empty; whitespace-only input passes this check and is then sent
		// trimmed to an empty string.
		if (TextUtils.isEmpty(et_password.getText())) {
			et_password.requestFocus();
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			startProgressDialog(R.string.loading_login);
			Map<String, String> keyValues = new HashMap<String, String>();
			keyValues.put("username", et_phone.getText().toString().trim());
			keyValues.put("password", et_password.getText().toString().trim());
			// The credentials become a JSON object with username and password keys, posted on a
			// background thread that reports back through handler.
			String json = JosnUtils.tojson(keyValues);
			NetworkConnectThread networkConnectThread = new NetworkConnectThread(
					handler, "/api-token-auth/", json, 1);
			networkConnectThread.start();
		}
	}
}
