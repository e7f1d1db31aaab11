/*
 * Shows a form that sends either product feedback or a business-cooperation request to
 * "/feedback/" as a JSON body through NetworkConnectThread. The int extra "type" is read once in
 * onCreate and decides three things: the labels and visible fields set up in initView, the checks
 * and payload built in _submit, and the thank-you text the handler shows. The handler gets the
 * reply. On result 1 it shows the thank-you text and closes the screen, and on the other codes it
 * shows an error toast.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private TextView  back;
	private EditText desc,name,phone,mail,unit;
	private RelativeLayout submit;
	private TextView tv_name,tv_unit,tv_email;
	/**
	 * 0 (also the default when the extra is absent) selects feedback mode, and any other value
	 * selects cooperation mode.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Must be read before initView, because the labels and field visibility depend on it.
		type = getIntent().getIntExtra("type", 0);
		initView();
		AppManager.getAppManager().addActivity(this);
	}
	
	private void initView(){
	    closeKeyBoard(findViewById(R.id.all), this);
	    closeKeyBoard(findViewById(R.id.scrollview), this);
		back = (TextView)findViewById(R.id.ibt_back);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_email = (TextView)findViewById(R.id.e_mail_tv);
		tv_unit = (TextView)findViewById(R.id.tv_occupation);
		name = (EditText)findViewById(R.id.name);
		unit = (EditText)findViewById(R.id.et_occupation);
		phone = (EditText)findViewById(R.id.phone);
		mail = (EditText)findViewById(R.id.e_mail);
		desc = (EditText)findViewById(R.id.desc);
		submit = (RelativeLayout)findViewById(R.id.submit);
		TextView  tv_desc = (TextView)findViewById(R.id.tv_desc);
		TextView  title = (TextView)findViewById(R.id.title);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Feedback mode leaves the email and company fields as the layout defines them.
		// Cooperation mode shows them and marks the name as required with an asterisk.
		if(type==0){
			title.setText("意见反馈");
			tv_desc.setText("详细内容");
			tv_name.setText("姓名");
		}else{
			title.setText("商务合作");
			tv_desc.setText("其他信息");
			tv_name.setText("姓名*");
			tv_email.setVisibility(View.VISIBLE);
			tv_unit.setVisibility(View.VISIBLE);
			unit.setVisibility(View.VISIBLE);
			mail.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case -2://服务器错误
				// The error body must be a JSON object. JosnUtils.JsonStrTrim turns it into the
				// toast text, and a body that does not parse is only logged, so the user sees
				// nothing.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject jsonObject= new JSONObject(msg.obj.toString());
						String info=JosnUtils.JsonStrTrim(jsonObject);
						Toast.makeText(getApplicationContext(), info,Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1://超时or网络问题
				// Tells a device with no connection apart from one that is connected but still
				// failed, and shows a different toast for each.
				if (NetManager.instance().isNetworkConnected(getApplicationContext())) {
					AppUtils.toastData(getApplicationContext());
				} else {
					AppUtils.toastNet(getApplicationContext());
				}
				break;
			case 1:
				// Only a non-empty reply closes the screen, so an empty success body leaves the
				// form open.
				if (msg.obj != null && !"".equals(msg.obj)) {
					String con="";
					if(type==0){
						con = "感谢您对我们产品的反馈，我们会及时处理。再次感谢!!!";
					}else{
						con = "非常感谢您的来信，我们会尽快处理和联系您的，再次感谢!!!";
					}
					Toast.makeText(FeedbackActivity.this,con, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		};
	};
	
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
	
	private void _submit(){
		// A null or empty IP is treated as being offline. The same IP is sent in the payload under
		// "ip".
		String ip = NetManager.getPsdnIp();
		if(null != ip && !"".equals(ip)){
			if(type==0){
				if (TextUtils.isEmpty(phone.getText())) {
					phone.requestFocus();
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
				} else if (!phone.getText().toString().matches("(\\+\\d+)?1[3-9]\\d{9}$")) {
					phone.requestFocus();
					Toast.makeText(this, "您输入的手机号码格式错误", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(desc.getText())) {
					desc.requestFocus();
					Toast.makeText(this, "问题描述不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name.getText().toString().trim());
					map.put("mobile", phone.getText().toString().trim());
					map.put("content", desc.getText().toString().trim());
					// Feedback mode sends email and company as empty strings, with feedback_type
					// "1".
					map.put("email", "");
					map.put("company", "");
					map.put("feedback_type", "1");
					map.put("ip", ip);
					String json = JosnUtils.tojson(map);
					NetworkConnectThread thread = new NetworkConnectThread(handler, "/feedback/", json,1);
					thread.start();
				}
			}else{
				// Checks name, phone and email in that order, and stops at the first failure with
				// focus on that field. The description and company may be empty.
				if (TextUtils.isEmpty(name.getText())) {
					name.requestFocus();
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phone.getText())) {
					phone.requestFocus();
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
				} else if (!phone.getText().toString().matches("(\\+\\d+)?1[3-9]\\d{9}$")) {
					phone.requestFocus();
					Toast.makeText(this, "您输入的手机号码格式错误", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(mail.getText())) {
					mail.requestFocus();
					Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Pattern pattern = Pattern.compile(
							"^[A-Za-z0-9]([\\w\\.-]*[a-zA-Z0-9])?@([A-Za-z0-9-_]+\\.)+[A-Za-z]{2,}");
					Matcher matcher = pattern.matcher(mail.getText().toString());
					if (!matcher.matches()) {
						mail.requestFocus();
						Toast.makeText(this, "您输入的邮箱格式错误", Toast.LENGTH_SHORT).show();
					}else{
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", name.getText().toString().trim());
						map.put("mobile", phone.getText().toString().trim());
						map.put("content", desc.getText().toString().trim());
						map.put("email", mail.getText().toString().trim());
						map.put("company", unit.getText().toString().trim());
						map.put("feedback_type", "2");
						map.put("ip", ip);
						String json = JosnUtils.tojson(map);
						// Request tag 1 makes the success reply arrive as case 1 in the handler.
						NetworkConnectThread thread = new NetworkConnectThread(handler, "/feedback/", json,1);
						thread.start();
					}
				}
			}
		}else{
			Toast.makeText(this, "您未连接网络，请连接网络再提交信息", Toast.LENGTH_SHORT).show();
		}
	}
}
