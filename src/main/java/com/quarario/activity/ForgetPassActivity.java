/*
 * First step of password recovery. It asks for an account name and the text of a captcha image
 * from the Code singleton. The captcha is checked only on the device against
 * Code.getInstance().getCode(), and the server request carries only the username. A successful
 * "/auth/queryUser/" reply passes the returned mobile_phone and username to SendCodeActivity, then
 * this screen closes.
 */
package com.quarario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.Code;
import com.quarario.utils.NetManager;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码
public class ForgetPassActivity extends BaseActivity implements View.OnClickListener{
    private TextView back;
    private EditText userName,code;
    private RelativeLayout submit;
    
    private ImageView image;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        initView();
        AppManager.getAppManager().addActivity(this);
    }
    
    private void initView(){
        closeKeyBoard(findViewById(R.id.all), this);
        userName = (EditText)findViewById(R.id.username);
        code=(EditText)findViewById(R.id.code);
        submit = (RelativeLayout)findViewById(R.id.submit_next);
        back = (TextView)findViewById(R.id.ibt_back);
        
        image = (ImageView)findViewById(R.id.codeimage);
        // The Code singleton supplies both the image shown here and the text that _submit compares
        // against.
        Bitmap bitmap = Code.getInstance().getBitmap();
        image.setImageBitmap(bitmap);
        
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibt_back:
            finish();
            break;
        case R.id.codeimage:
            // Tapping the image replaces it with a new bitmap from Code.
            image.setImageBitmap(Code.getInstance().getBitmap());
            break;
        case R.id.submit_next:
            _submit();
            break;
        }
    }

    private void _submit(){
    	// Neither input is trimmed, so a stray space makes the captcha check fail or goes into the
    	// query.
    	String codeString=code.getText().toString();
    	String userNameString=userName.getText().toString();
        
         if (TextUtils.isEmpty(userNameString)) {
             userName.requestFocus();
             Toast.makeText(this, "请输入会员名/邮箱/手机",
                     Toast.LENGTH_SHORT).show();
         }else if (TextUtils.isEmpty(codeString)) {
        	 code.requestFocus();
             Toast.makeText(this, "请输入左边的验证码",
                     Toast.LENGTH_SHORT).show();
         }else if (!Code.getInstance().getCode().equals(codeString)) {
    		 code.requestFocus();
             Toast.makeText(this, "验证码不正确,请重新输入",
                     Toast.LENGTH_SHORT).show();
        }else{
			NetworkConnectGetThread thread = new NetworkConnectGetThread(
					new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case -2:
								stopProgressDialog();
								if (msg.obj != null && !"".equals(msg.obj)) {
									// Unlike the other screens, the error body is shown raw, with
									// a hint appended instead of being parsed as JSON.
									Toast.makeText(ForgetPassActivity.this, msg.obj.toString()+"请检查下输入的用户账号是否正确",
											Toast.LENGTH_SHORT).show();
								}
								break;
							case -1:
								stopProgressDialog();
								if (NetManager.instance().isNetworkConnected(ForgetPassActivity.this)) {
									AppUtils.toastData(ForgetPassActivity.this);
								} else {
									AppUtils.toastNet(ForgetPassActivity.this);
								}
								break;
							case 1:
								stopProgressDialog();
								if (msg.obj != null && !"".equals(msg.obj)) {
									try {
										String info = msg.obj.toString();
										JSONObject jsonObject = new JSONObject(
												info);
										// If "mobile_phone" or "username" is missing, getString
										// throws, the exception is only logged, and the user stays
										// on this screen.
										String phone = jsonObject
												.getString("mobile_phone");
										String username = jsonObject
												.getString("username");
										Intent intent = new Intent(
												ForgetPassActivity.this,
												SendCodeActivity.class);
										intent.putExtra("phone", phone);
										intent.putExtra("name", username);
										startActivity(intent);
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								break;
							}
						};
					}, "/auth/queryUser/?username=" + Uri.encode(userNameString), 1);
			// The dialog is shown before the thread starts, so a fast reply cannot dismiss it
			// before it appears.
			startProgressDialog(R.string.loading);
			thread.start();
        }
    }
}
