/*
 * Lists the member's coupons filtered by a status of "1", "2" or "3", chosen by three radio
 * buttons. Each tap sets the shared status field and calls initData, which sends a GET to
 * "/member-coupon/?status=" with that value. The handler parses the returned JSON array into
 * FlowerRedBean objects, refills mList, refreshes the adapter through bindList, and finally
 * switches the empty view on or off based on mList.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.adpter.FlowerRedAdapter;
import com.quarario.bean.FlowerRedBean;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的礼券
public class FlowerRedActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView ibt_back;
	private ListView lv_flower;
	private RadioButton rb_wait, rb_heli, rb_overdue;
	/**
	 * The one list given to the adapter. It is cleared and refilled, never replaced, so
	 * notifyDataSetChanged sees the new items.
	 */
	private List<FlowerRedBean> mList;
	private FlowerRedAdapter adapter;
	/**
	 * Starts at "1", the value the rb_wait button sets, so the first load shows that tab.
	 */
	private String status = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flower);
		initView();
		initData();
		setListener();
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		mList = new ArrayList<FlowerRedBean>();
		ibt_back = (TextView) findViewById(R.id.ibt_back);
		rb_wait = (RadioButton) findViewById(R.id.rb_wait);
		rb_heli = (RadioButton) findViewById(R.id.rb_heli);
		rb_overdue = (RadioButton) findViewById(R.id.rb_overdue);
		lv_flower = (ListView) findViewById(R.id.lv_flower);
	}

	private void initData() {
		// The handler dismisses this dialog for every result code.
		startProgressDialog(R.string.loading);
		NetworkConnectGetThread thread = new NetworkConnectGetThread(
				handler, "/member-coupon/?status=" + status, 1);
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case -2:// 服务器错误
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						String info = JosnUtils.JsonStrTrim(jsonObject);
						Toast.makeText(FlowerRedActivity.this, info,Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:// 超时or网络问题
				if (NetManager.instance().isNetworkConnected(FlowerRedActivity.this)) {
					AppUtils.toastData(FlowerRedActivity.this);
				} else {
					AppUtils.toastNet(FlowerRedActivity.this);
				}
				break;
			case 1:
				if (msg.obj != null && !"".equals(msg.obj)) {
					String info = msg.obj.toString();
					// Cleared before parsing, so a reply of "[]" leaves the list empty and the
					// empty view appears.
					mList.clear();
					// A parse error partway through keeps the beans added before it and still
					// binds them.
					if(!"[]".equals(info)){
					try {
						JSONArray jsonArray = new JSONArray(info);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							FlowerRedBean bean = new FlowerRedBean();
							bean.setBegin_time(object.getString("begin_time"));
							bean.setEnd_time(object.getString("end_time"));
							bean.setPrefer_no(object.getString("prefer_no"));
							bean.setPrefer_type(object.getString("prefer_type"));
							bean.setPrice(object.getString("price"));
							bean.setSoure(object.getString("soure"));
							bean.setStore_id(object.getString("store_id"));
							bean.setTerm(object.getString("term"));
							bean.setTerm_price(object.getString("term_price"));
							bean.setUniqueid(object.getString("uniqueid"));
							bean.setUse_time(object.getString("use_time"));
							bean.setUse_type(object.getString("use_type"));
							// The status comes from the current field value, not from the JSON.
							bean.setStatus(status);
							mList.add(bean);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}}
					bindList();
				}
				break;
			}
			// Runs after every message, including errors. After a failed request, the empty view
			// reflects whatever mList already held.
			setEmptyView();
		};
	};

	public void setListener() {
		ibt_back.setOnClickListener(this);
		rb_wait.setOnClickListener(this);
		rb_heli.setOnClickListener(this);
		rb_overdue.setOnClickListener(this);
	}
	
	private void setEmptyView(){
		LinearLayout  layout = (LinearLayout)findViewById(R.id.emptyView);
		if(mList.size()==0){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.rb_wait:
			status = "1";
			initData();
			break;
		case R.id.rb_heli:
			status = "2";
			initData();
			break;
		case R.id.rb_overdue:
			status = "3";
			initData();
			break;
		}
	}

	private void bindList() {
		// The adapter is built on the first successful load. Later loads only notify it.
		if (adapter == null) {
			adapter = new FlowerRedAdapter(this, mList);
			lv_flower.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The count is shown only on the status "1" tab. For example, 3 coupons set the label to
		// "待使用(3)". Loading other tabs leaves the label unchanged.
		if(mList.size()!=0 && "1".equals(status)){
			rb_wait.setText("待使用("+mList.size()+")");
		}else if("1".equals(status)){
			rb_wait.setText("待使用");
		}
	}
}
