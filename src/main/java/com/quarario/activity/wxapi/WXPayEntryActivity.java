/*
 * Shows the result of a WeChat Pay request in a dialog-style screen and, when the user confirms a
 * successful payment, moves the app on according to the shared Constants.WEIXIN_PAY_FLAG. onCreate
 * sizes the result panel, builds the WeChat API object and passes the launching intent to it.
 * onNewIntent does the same for later intents. The API calls back into onResp, which fills in the
 * text and wires the confirm button. The button closes this screen and then applies the step
 * chosen by the flag.
 */
package com.quarario.activity.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarario.activity.AccountBalanceActivity;
import com.quarario.activity.ConfirmOrderActivity;
import com.quarario.activity.MyOrderActivity;
import com.quarario.activity.R;
import com.quarario.fragment.OrderFragment;
import com.quarario.utils.AppManager;
import com.quarario.utils.Constants;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private TextView content;
	private Button btn_cofirm;
	private LinearLayout layout;

	private int screenWidth;
	
    @Override
    @SuppressLint("NewApi") public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);    
    	this.setFinishOnTouchOutside(false); 
    	setContentView(R.layout.pay_result);
    	DisplayMetrics dm = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// screenWidth must be set before initView runs, because initView sizes the panel from it;
    	// if the order were swapped the panel would get width 0.
    	screenWidth = dm.widthPixels;
        initView();
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        // handleIntent hands the intent to the SDK, which calls back onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }
    
    private void initView(){
    	
    	content = (TextView) findViewById(R.id.content);
    	btn_cofirm = (Button)findViewById(R.id.btn_confirm);
    	layout = (LinearLayout)findViewById(R.id.wx_result);
    	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
    	// Sets the panel to 90% of the screen width, rounded to the nearest pixel: 1080 px gives
    	// 1080*0.9+0.5 = 972.5, cut to 972.
    	linearParams.width = (int) (screenWidth*0.9f+0.5f);
    	layout.setLayoutParams(linearParams);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent calls return the newest one, not the
		// one that first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.e("orion", "onPayFinish, errCode = "+resp.errCode);
		
		// Only payment responses change the screen. Any other response type leaves the panel as it
		// was and the button without a listener.
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			layout.setVisibility(View.VISIBLE);
			// An errCode other than 0, -1 or -2 leaves this empty, so the message shows blank
			// text.
			String result = "";
			
			if(resp.errCode == 0){
				result = "第三方支付成功";
			}else if(resp.errCode == -1){
				result = "第三方支付失败";
			}else if(resp.errCode == -2){
				result = "第三方支付取消";
			}
			
			content.setText(result);
			
			// The listener keeps the final resp, so the branch taken on click depends on the
			// errCode of the response that was shown.
			btn_cofirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
					// Only a successful payment triggers a follow-up step. A failure or cancel
					// just closes the screen.
					if(resp.errCode == 0){
						// Flag 0: drops ConfirmOrderActivity from the app's activity stack and
						// opens MyOrderActivity with status 1. Flag 1: sets APLIPAY_ZHI_FLAG to 1
						// and drops AccountBalanceActivity. Flag 2: sends message -10 to the order
						// fragment's handler if it exists. Flag 3: rewrites the flag to 5.
						if(Constants.WEIXIN_PAY_FLAG == 0){
							AppManager.getAppManager().removeActivity(ConfirmOrderActivity.class);
							// 跳转至我的订单
							Intent intent = new Intent(WXPayEntryActivity.this,MyOrderActivity.class);
							intent.putExtra("status", 1);
							startActivity(intent);
						} else if(Constants.WEIXIN_PAY_FLAG == 1){
							Constants.APLIPAY_ZHI_FLAG = 1;
							AppManager.getAppManager().removeActivity(AccountBalanceActivity.class);
						} else if(Constants.WEIXIN_PAY_FLAG == 2){  // 我的订单付款
							if(OrderFragment.orderHandler != null){
								OrderFragment.orderHandler.sendEmptyMessage(-10);
							}
						} else if(Constants.WEIXIN_PAY_FLAG == 3){
							Constants.WEIXIN_PAY_FLAG = 5;
						}
					}
				}
			});
		}
	}
}
