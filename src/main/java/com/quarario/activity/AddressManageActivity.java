/*
 * Shows the member's saved delivery addresses and lets each one be edited, deleted, made the
 * default or, when the caller passes type 1, picked and returned. Network work runs on request
 * threads that report back as Messages to AddrListHandler. Its case 1 turns a JSON array into Addr
 * objects inside addrList and rebinds the adapter. Delete and set-default both use code 2, and a
 * "true" reply triggers a fresh load of the whole list. After every message the empty panel is
 * shown or hidden to match addrList.
 */
package com.quarario.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.bean.Addr;
import com.quarario.thread.NetworkConnectDeletThread;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectPutThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.DialogUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.widget.MyClickImageView;
import com.quarario.widget.MyClickImageView.OnViewClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增，管理收货地址
 */
public class AddressManageActivity extends BaseActivity implements
		OnClickListener {
	/** 新增地址 */
	private MyClickImageView btn_address;
	/** 列表 */
	private ListView lv_address;
	/** 上个界面传过来的类型，1 表示选择收货地址并返回 */
	private int type = 0;
	/** 地址列表 */
	private List<Addr> addrList;
	/**
	 * Created lazily in bindList and kept for the activity's life; it wraps the same addrList
	 * instance, so rows change only when that list is refilled in place.
	 */
	private AddressManageAdapter adapter;
	private TextView ibt_back;
	/**
	 * Static so the list can be refreshed through the class; each onCreate replaces it, so
	 * messages reach only the newest instance, and onDestroy clears it.
	 */
	public static AddrListHandler addrHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		// Created before initView because initView's first load hands addrHandler to the network
		// thread.
		addrHandler = new AddrListHandler();
		// Defaults to 0 when the extra is absent; only the value 1 puts the rows into
		// pick-and-return mode.
		type = getIntent().getIntExtra("type", 0);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		addrHandler = null;
	}

	public void initView() {
		// Created once here; the adapter and the handler both work on this same instance, which is
		// cleared and refilled rather than replaced.
		addrList = new ArrayList<Addr>();
		ibt_back = (TextView) findViewById(R.id.ibt_back);
		lv_address = (ListView) findViewById(R.id.lv_address);
		btn_address = (MyClickImageView) findViewById(R.id.btn_address);
		setListener();
		_initData();
	}

	/**
	 * 请求地址
	 */
	private void _initData(){
		startProgressDialog(R.string.loading);
		// The final argument 1 matches the handler case that parses a list reply; the progress
		// dialog opened just above is closed there.
		NetworkConnectGetThread thread = new NetworkConnectGetThread(addrHandler,"/member-address/",1);
		thread.start(); 
	}
	/** 当地址为空的时候显示暂无列表 */
	private void setEmptyView(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.emptyView);
		// Zero addresses shows the empty panel; any other count hides it.
		if(addrList.size() == 0){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
	}

	private void bindList() {
		// The first bind attaches the adapter; later binds only notify, since the adapter already
		// reads the refilled list.
		if (adapter == null) {
			adapter = new AddressManageAdapter(this, addrList); 
			lv_address.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** 设置监听 */
	public void setListener() {
		ibt_back.setOnClickListener(this);
		btn_address.setOnClickIntent(new OnViewClick() {
			@Override
			public void onClick() {
				// Opens the add screen with no extras, unlike the edit path, which passes the Addr
				// and type 1.
				Intent intent = new Intent(AddressManageActivity.this,AddAddress.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 地址管理适配器
	 */
	public class AddressManageAdapter extends BaseAdapter {

		List<Addr> list;
		Context context;
		public AddressManageAdapter(Context context, List<Addr> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null or empty list gives a count of 0.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressManageViewHolder viewHolder;
			// Inflation and view lookups happen only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				viewHolder = new AddressManageViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_manage_adapter, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
				viewHolder.tv_specific = (TextView) convertView.findViewById(R.id.tv_specific);
				viewHolder.tv_compile = (TextView) convertView.findViewById(R.id.tv_compile);
				viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				viewHolder.tv_cb = (TextView) convertView.findViewById(R.id.cb_addr);
				viewHolder.addr_num = (TextView) convertView.findViewById(R.id.addr_num);
				viewHolder.cb = (ImageView) convertView.findViewById(R.id.cb); 
				convertView.setTag(viewHolder);
			} else {
				 viewHolder = (AddressManageViewHolder) convertView.getTag();
			}
			// Final so each listener below captures this row's Addr; the listeners are set again
			// on every call, so a recycled row never acts on an earlier row's address.
			final Addr addr = list.get(position);
			viewHolder.tv_name.setText(addr.getConsignee());
			// One-based label: position 0 shows "1".
			viewHolder.addr_num.setText(position+1+"");
			viewHolder.tv_phone.setText(addr.getPhone_mob());
			viewHolder.tv_city.setText(addr.getChinese_province());
			viewHolder.tv_area.setText(addr.getChinese_city());
			viewHolder.tv_specific.setText(addr.getChinese_town()+" "+addr.getAddress());
			viewHolder.tv_compile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,AddAddress.class);
					intent.putExtra("addr", addr);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			viewHolder.tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 
					showDialog(addr);
				}
			});
			
			// Pick mode shows an unchecked box and the "choose as delivery address" label on every
			// row, whatever its default flag.
			if(type==1){
				viewHolder.cb.setImageResource(R.drawable.check_false);
				viewHolder.tv_cb.setText("选为收货地址");
			}else{
				// Only a default_flag of "1" shows the checked box and the "default address"
				// label.
				if("1".equals(addr.getDefault_flag())){
					viewHolder.cb.setImageResource(R.drawable.check_true);
					viewHolder.tv_cb.setText("默认地址");
				}else{
					viewHolder.cb.setImageResource(R.drawable.check_false);
					viewHolder.tv_cb.setText("设为默认地址");
				}
			}
			viewHolder.cb.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					// In pick mode the chosen Addr goes back under "addr" with result code 1, and
					// the screen closes.
					if(type==1){
						Intent intent = new Intent();
						intent.putExtra("addr", addr);
						setResult(1,intent);
						finish();
					}else{
						// Only a flag of exactly "0" sends the update; tapping a row that is
						// already default does nothing. For addr_id "42" the PUT goes to
						// "/member-address/42/" with a body built from default_flag set to "1".
						if("0".equals(addr.getDefault_flag())){
							Map<String, String> map = new HashMap<String, String>();
							map.put("default_flag","1");
							String str = JosnUtils.tojson(map);
							NetworkConnectPutThread thread = new NetworkConnectPutThread(addrHandler,"/member-address/"+addr.getAddr_id()+"/",str,2);
							startProgressDialog(R.string.loading);
							thread.start(); 
						} 
					}
				}
			});
			// The label repeats the checkbox's behaviour, so tapping either one has the same
			// effect.
			viewHolder.tv_cb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(type==1){
						Intent intent = new Intent();
						intent.putExtra("addr", addr);
						setResult(1,intent);
						finish();
					}else{
						if("0".equals(addr.getDefault_flag())){
							Map<String, String> map = new HashMap<String, String>();
							map.put("default_flag","1");
							String str = JosnUtils.tojson(map);
							NetworkConnectPutThread thread = new NetworkConnectPutThread(addrHandler,"/member-address/"+addr.getAddr_id()+"/",str,2);
							startProgressDialog(R.string.loading);
							thread.start(); 
						} 
					}
				}
			});
			return convertView;
		}

		private class AddressManageViewHolder {
			private TextView tv_name,tv_sex,tv_phone,tv_city,tv_area,tv_specific,tv_compile,tv_delete,addr_num,tv_cb;
			private ImageView cb;
		}
		
		/**
		 * 调出删除提示
		 * 
		 * @param addr
		 */
		private void showDialog(final Addr addr) {
			View outTimeView = DialogUtils.obtainAcquiesceView(AddressManageActivity.this);
			final Dialog showDialog =
					DialogUtils.ShowDialog(AddressManageActivity.this, outTimeView, true);
			DialogUtils.dialog_message.setText("您确定要删除地址?");
			// Confirm sends a DELETE for this row's address with code 2, the same code as the
			// default update, so a "true" reply reloads the list.
			DialogUtils.confirm_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String str="/member-address/"+addr.getAddr_id()+"/";
					NetworkConnectDeletThread thread = new NetworkConnectDeletThread(addrHandler,str,2);
					startProgressDialog(R.string.loading);
					thread.start();
					// The dialog closes right after the thread starts; the list changes only when
					// the reply arrives.
					showDialog.dismiss();
				}
			});
			DialogUtils.cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog and sends no request.
					showDialog.dismiss();
				}
			});
		}
	}
	
	public class AddrListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://数据请求成功
				stopProgressDialog();
				// A null or empty reply leaves addrList and the adapter as they were.
				if (msg.obj != null && !"".equals(msg.obj)) {
					String obj = msg.obj.toString();
					// A literal "[]" clears the list and rebinds, so deleting the last address
					// removes its row.
					if (!"[]".equals(obj)) {
						try { 
							// Cleared before parsing. If a JSONException stops the loop partway,
							// the entries parsed so far stay in the list and are still bound.
							addrList.clear();
							JSONArray array = new JSONArray(obj);
							for (int i = 0; i < array.length(); i++) {
								JSONObject json =  array.getJSONObject(i);
								Addr addr = new Addr();
								// getString throws when a key is missing, which ends parsing at
								// that element.
								addr.setAddress(json.getString("address"));
								addr.setPhone_mob(json.getString("phone_mob"));
								addr.setChinese_province(json.getString("chinese_province"));
								addr.setConsignee(json.getString("consignee"));
								addr.setChinese_city(json.getString("chinese_city"));
								addr.setDefault_flag(json.getString("default_flag"));
								addr.setChinese_town(json.getString("chinese_town"));
								addr.setAddr_id(json.getString("addr_id"));
								addr.setProvince(json.getString("province"));
								addr.setCity(json.getString("city"));
								addr.setTown(json.getString("town"));
								addrList.add(addr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						bindList();	
					} else {
						addrList.clear();
						bindList();
					}
				}
				break; 
			case -1://数据请求失败
				stopProgressDialog();
				// Separates having no connection from a failed or unusable reply, and shows a
				// different toast for each.
				if(!NetManager.instance().isNetworkConnected(getApplicationContext())){
					AppUtils.toastNet(getApplicationContext());
				}else{
					AppUtils.toastData(getApplicationContext());
				}
				break;
			case -2://服务器异常
				stopProgressDialog();
				// The error body is parsed as a JSON object and its trimmed text is toasted; a
				// body that is not JSON is only logged.
				if (msg.obj != null && !"".equals(msg.obj)) { 
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(msg.obj.toString());
						String str = JosnUtils.JsonStrTrim(jsonobj);
						Toast.makeText(getApplicationContext(), str , Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				break;
			case 2:
				stopProgressDialog();
				if (msg.obj != null && !"".equals(msg.obj)){
					String obj = msg.obj.toString();
					// Only the exact string "true" counts as success; it reloads the list, which
					// opens the progress dialog again.
					if("true".equals(obj)){
						_initData();
					}else{
						Toast.makeText(AddressManageActivity.this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(AddressManageActivity.this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
				} 
				break; 
			// Reloads without closing a dialog first, since nothing opened one for this code.
			case 3:
				//刷新当前列表
				_initData();
				break;
			default:
				break;
			}
			// Runs after every message, unknown codes included, so the empty panel always matches
			// the current list.
			setEmptyView();
		}

	}
}
