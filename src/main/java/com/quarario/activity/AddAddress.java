/*
 * An activity with a form that creates or edits a delivery address, plus a three-wheel picker for
 * province, city and county. onCreate reads the "type" extra, and type 1 fills the form from an
 * Addr extra. Tapping the area field opens the picker: setAddr fills the wheels through getCity
 * and getTown, and the scroll listener reloads the child lists and records indices. A press on the
 * picker container copies those indices into names and region ids and hides it. Submit validates
 * the fields, sends JSON on a background thread, and the handler reacts to the result codes it
 * receives.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.R;
import com.quarario.bean.Addr;
import com.quarario.bean.ProvinceCityCounty;
import com.quarario.datepicker.wheelview.OnWheelScrollListener;
import com.quarario.datepicker.wheelview.WheelView;
import com.quarario.datepicker.wheelview.adapter.ArrayListCityWheelAdpter;
import com.quarario.thread.NetworkConnectPutThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.utils.ProvinceCityCountyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends BaseActivity implements View.OnClickListener {

	/**
	 * Defaults to 0 when the extra is missing. Only 1 prefills from an Addr, and submit uses the
	 * create thread only for 0.
	 */
	private int type;
	private TextView ibt_back;
	private EditText et_name;
	private EditText et_phone;
	private TextView et_area;
	private EditText et_detailed_address;
	private RelativeLayout submitLayout;

	/**
	 * Region ids as strings, sent as "province", "city" and "town" on submit. The m-prefixed names
	 * below hold display names, used to preselect wheel entries.
	 */
	private String province, city, town;

	private View ll; // 选择地址的容器
	private TextView choice;
	private WheelView townWheel, proviceWheel, cityWheel; // 省(区),市

	/**
	 * Citys and Towns are replaced each time getCity or getTown runs, so they match the current
	 * parent region.
	 */
	private List<ProvinceCityCounty> provinces;
	private List<ProvinceCityCounty> Citys; // 获得市
	private List<ProvinceCityCounty> Towns; // 获得(区)县

	private String mProvince;
	private String mCity;
	private String mTown;
	private Addr addr;

	/**
	 * Wheel positions recorded when the picker opens and after each scroll; the touch listener
	 * reads them to commit a choice.
	 */
	private int mIntProvince, mIntCity, mIntTown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		type = getIntent().getIntExtra("type", 0);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	public void initView() {
		ibt_back = (TextView) findViewById(R.id.ibt_back);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_area = (TextView) findViewById(R.id.et_place);
		et_detailed_address = (EditText) findViewById(R.id.et_detailPlace);
		submitLayout = (RelativeLayout) findViewById(R.id.submit);
		ll = findViewById(R.id.ll);
		choice = (TextView) ll.findViewById(R.id.choice);
		proviceWheel = (WheelView) ll.findViewById(R.id.year);
		cityWheel = (WheelView) ll.findViewById(R.id.month);
		townWheel = (WheelView) ll.findViewById(R.id.day);

		// Listeners are attached before any prefill, so they also exist for new addresses.
		setListener();
		if (type == 1) {
			addr = (Addr) getIntent().getSerializableExtra("addr");
			initData(addr);
		}

	}

	private void initData(Addr address) {
		mProvince = address.getChinese_province();
		mCity = address.getChinese_city();
		mTown = address.getChinese_town();
		et_name.setText(address.getConsignee());
		et_phone.setText(address.getPhone_mob());
		// An empty town gives a two-part label such as "province-city".
		if ("".equals(address.getChinese_town()))
			et_area.setText(address.getChinese_province() + "-" + address.getChinese_city());
		else
			et_area.setText(
					address.getChinese_province() + "-" + address.getChinese_city() + "-" + address.getChinese_town());
		et_detailed_address.setText(address.getAddress());
		// Copying the ids means an unchanged edit resubmits the same regions without opening the
		// picker.
		province = address.getProvince();
		city = address.getCity();
		town = address.getTown();
	}

	public void setListener() {
		et_area.setOnClickListener(this);
		ibt_back.setOnClickListener(this);
		submitLayout.setOnClickListener(this);

		ll.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, copies the last recorded wheel indices into the display names and
				// region ids, then closes the picker. The indices are recorded when the picker
				// opens and when a scroll finishes.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// ignore the touch while a selected index is out of range of its list
					if (Citys.size() <= mIntCity || (Towns.size() != 0 && Towns.size() <= mIntTown)
							|| provinces.size() <= mIntProvince) {
						return false;
					}

					mCity = Citys.get(mIntCity).getRegion_name();
					city = Citys.get(mIntCity).getRegion_id() + "";
					mProvince = provinces.get(mIntProvince).getRegion_name();
					province = provinces.get(mIntProvince).getRegion_id() + "";
					// With no towns, the area reads "province-city" and town is cleared.
					if (Towns.size() != 0) {
						mTown = Towns.get(mIntTown).getRegion_name();
						town = Towns.get(mIntTown).getRegion_id() + "";
						et_area.setText(mProvince + "-" + mCity + "-" + mTown);
					} else {
						// A null town is still put into the submit map under "town".
						town = null;
						et_area.setText(mProvince + "-" + mCity);
					}
					ll.setVisibility(View.GONE);
					choice.setVisibility(View.GONE);

				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.et_place:
			// Each opening rebuilds the wheels from the current names, so a new opening starts
			// from the last committed choice.
			choice.setText("选择地址");
			choice.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			setAddr();
			break;
		case R.id.submit:
			_submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure shows its toast, so at most one message
	 * appears. The request is sent only when every check passes.
	 */
	private void _submit() {

		String phone = et_phone.getText().toString();
		String name = et_name.getText().toString();
		String area = et_area.getText().toString();
		String detail = et_detailed_address.getText().toString();

		if (TextUtils.isEmpty(name)) {
			et_name.requestFocus();
			Toast.makeText(this, "请输入收件人", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			et_phone.requestFocus();
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("(\\+\\d+)?1[3-9]\\d{9}$")) {
			et_phone.requestFocus();
			Toast.makeText(this, "您输入的手机号码格式错误", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(area)) {
			Toast.makeText(this, "请选择所在地", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detail)) {
			et_detailed_address.requestFocus();
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("consignee", name);
			map.put("phone_mob", phone);
			map.put("address", detail);
			map.put("province", province);
			map.put("city", city);
			map.put("town", town);

			String json = JosnUtils.tojson(map);
			// Type 0 creates through NetworkConnectThread. Other types send to the path built from
			// the address id, for example "/member-address/<id>/".
			if (type == 0) {
				NetworkConnectThread thread = new NetworkConnectThread(handler, "/member-address/", json, 1);
				thread.start();
			} else {
				NetworkConnectPutThread thread = new NetworkConnectPutThread(handler,
						"/member-address/" + addr.getAddr_id() + "/", json, 1);
				thread.start();
			}
			// The dialog is closed in handleMessage whenever any message arrives.
			startProgressDialog(R.string.loading);
		}
	}

	/**
	 * The province index stays 0 when mProvince is null or matches no entry, so the first province
	 * is shown. If it matches the fifth entry, number becomes 4.
	 */
	private void setAddr() {
		int number = 0;
		provinces = ProvinceCityCountyUtil.getProvinceCityCountyList(this, 0);
		List<String> mProvinString = new ArrayList<String>();
		for (int i = 0; i < provinces.size(); i++) {
			if(mProvince != null && mProvince.equals(provinces.get(i).getRegion_name()))
				number = i;
			mProvinString.add(provinces.get(i).getRegion_name());
		}
		ArrayListCityWheelAdpter<String> proWheel = new ArrayListCityWheelAdpter<String>(this, mProvinString);
		proviceWheel.setViewAdapter(proWheel);
		proviceWheel.addScrollingListener(scrollLister);
		proviceWheel.setCyclic(true);
		proviceWheel.setVisibleItems(7);
		proviceWheel.setCurrentItem(number);

		// getCity must run before getTown, because the town lookup reads Citys at the returned
		// index.
		int cityNuber = getCity(provinces.get(number).getRegion_id());

		cityWheel.addScrollingListener(scrollLister);
		cityWheel.setCyclic(true);
		cityWheel.setVisibleItems(7);
		// Citys.get assumes the chosen province has at least one city.
		int townNumber = getTown(Citys.get(cityNuber).getRegion_id());

		townWheel.addScrollingListener(scrollLister);
		townWheel.setCyclic(true);
		townWheel.setVisibleItems(7);
		cityWheel.setCurrentItem(cityNuber);
		townWheel.setCurrentItem(townNumber);
		// Recording the indices here lets a press on the picker commit even if no wheel was
		// scrolled.
		mIntProvince = number;
		mIntCity = cityNuber;
		mIntTown = townNumber;
	}

	/**
	 * Loads the children of parent into Citys and returns the index whose name equals mCity, or 0.
	 * With duplicate names the last match wins. A single-entry list shows one visible row.
	 */
	private int getCity(int parent) {
		int number = 0;
		Citys = ProvinceCityCountyUtil.getProvinceCityCountyList(this, parent);
		List<String> mProvinString = new ArrayList<String>();
		for (int i = 0; i < Citys.size(); i++) {
			if(mCity != null && mCity.equals(Citys.get(i).getRegion_name()))
				number = i;
			mProvinString.add(Citys.get(i).getRegion_name());
		}
		ArrayListCityWheelAdpter<String> cityWheelApter = new ArrayListCityWheelAdpter<String>(this, mProvinString);

		if (mProvinString.size() == 1)
			cityWheel.setVisibleItems(1);
		else
			cityWheel.setVisibleItems(7);
		cityWheel.setViewAdapter(cityWheelApter);

		return number;
	}

	/**
	 * An empty result hides the town wheel and returns 0. The touch listener then treats the
	 * address as two-level and clears town.
	 */
	private int getTown(int parent) {

		int number = 0;
		Towns = ProvinceCityCountyUtil.getProvinceCityCountyList(this, parent);
		if (Towns.size() != 0) {
			townWheel.setVisibility(View.VISIBLE);
			List<String> mProvinString = new ArrayList<String>();
			for (int i = 0; i < Towns.size(); i++) {
				if(mTown != null && mTown.equals(Towns.get(i).getRegion_name()))
					number = i;
				mProvinString.add(Towns.get(i).getRegion_name());
			}
			ArrayListCityWheelAdpter<String> cityWheelApter = new ArrayListCityWheelAdpter<String>(this, mProvinString);
			townWheel.setViewAdapter(cityWheelApter);
			return number;
		} else {
			townWheel.setVisibility(View.GONE);
			return number;
		}
	}

	OnWheelScrollListener scrollLister = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		// Whichever wheel stopped, the city list is reloaded for the current province and the town
		// list for the current city. If the city wheel's index is past the new list's end, towns
		// of the first city are loaded instead. The indices recorded below are range-checked
		// before they are committed.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			int patrnt_id = provinces.get(proviceWheel.getCurrentItem()).getRegion_id();

			getCity(patrnt_id);
			if (Citys.size() <= cityWheel.getCurrentItem())
				getTown(Citys.get(0).getRegion_id());
			else
				getTown(Citys.get(cityWheel.getCurrentItem()).getRegion_id());

			mIntProvince = proviceWheel.getCurrentItem();
			mIntCity = cityWheel.getCurrentItem();
			mIntTown = townWheel.getCurrentItem();

		}
	};

	/**
	 * Runs on the thread that created the activity, and closes the progress dialog before handling
	 * any code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case -1:
				// For code -1, the toast depends on whether a network connection exists.
				if (!NetManager.instance().isNetworkConnected(getApplicationContext())) {
					AppUtils.toastNet(getApplicationContext());
					return;
				}
				AppUtils.toastData(getApplicationContext());
				break;
			case -2:
				// For code -2, a null or empty obj is ignored. A JSON parse failure is only
				// printed, so no toast appears.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						String data = JosnUtils.JsonStrTrim(json);
						Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// For code 1, AddressManageActivity.addrHandler is sent message 3 if it exists,
				// and this screen closes either way.
				if (AddressManageActivity.addrHandler != null) {
					AddressManageActivity.addrHandler.sendEmptyMessage(3);
				}
				finish();
				break;
			}

		}
	};
}
