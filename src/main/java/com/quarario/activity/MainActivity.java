/*
 * Hosts the app's main screen: a bottom RadioGroup switches among five fragments that share one
 * container and are hidden and shown rather than recreated, under a header that shows a title and
 * the current city. Every tab except home first checks QuaraRioApplication.Id; when it is null or
 * empty, LoginActivity is started instead, and onActivityResult sends the returned result code to
 * the matching fragment. At creation a LocationClient takes one fix, and its listener posts either
 * the city or an error tip to the static MainHandler, which matches the city against known
 * locations and saves it with cityId in preferences. Other classes use mainHandler and the public
 * methods to switch tabs, update the cart badge or sign out, which removes the four login-gated
 * fragments and clears the session fields.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.LocationName;
import com.quarario.bean.ShopCart;
import com.quarario.fragment.ClassificationFragment;
import com.quarario.fragment.ClassificationFragment.onSearchProductListener;
import com.quarario.fragment.HomePageFragment;
import com.quarario.fragment.MyFragment;
import com.quarario.fragment.OrderFragment;
import com.quarario.fragment.ShoppingCartFragment;
import com.quarario.service.QuaraRioService;
import com.quarario.utils.AppManager;
import com.quarario.utils.CodeUtils;
import com.quarario.utils.DialogUtils;
import com.quarario.widget.BadgeView;
import com.quarario.widget.MyRadioButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class MainActivity extends FragmentActivity implements OnClickListener,OnCheckedChangeListener,onSearchProductListener{
	/**
	 * The fragment shown now; getFragment sets it and later hides it as the previous fragment.
	 */
	private Fragment con;
	/**
	 * One entry per SWITCH index below; true means that fragment has already been added to
	 * R.id.fragment, so getFragment only has to show it.
	 */
	private boolean[] flag = new boolean[5];
	private RadioGroup radioderGroup;// 导航按钮组
	private MyRadioButton rb_home;// 首页
	private HomePageFragment hf = new HomePageFragment();
	public MyRadioButton rb_class;// 分类
	private ClassificationFragment cf = new ClassificationFragment();
	public static List<ShopCart> shopCartList;
	private ShoppingCartFragment  sf = new ShoppingCartFragment();
	private MyFragment mf = new MyFragment();
	private OrderFragment of = new OrderFragment();
	private MyRadioButton rb_shopcart;
	public static MainHandler mainHandler;
	private QuaraRioApplication aplication;
	private BadgeView bad;
	private RelativeLayout layout;
	private View  view;
	public TextView loacation_name,title;
	/**
	 * Indexes into flag, one for each of the five fragments.
	 */
	private int SWITCHHOME = 0, SWITCHCLASS = 1,SWITCHORDER=2,SWITCHSHOP=3,SWITCHMY=4;
	/**
	 * Static, so other classes can read the selected city id; it is 0 when no city is stored or
	 * the located city is unknown.
	 */
	public static int cityId;
	// 声明LocationClient类
    public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		aplication = (QuaraRioApplication) getApplication();
		// Created before the location client starts, because the listener posts through this
		// static handler and needs it to exist.
		mainHandler = new MainHandler();
		_initView();
		// No previous fragment exists yet, so getFragment takes its add path and marks the home
		// entry in flag.
		getFragment(SWITCHHOME, null, hf);
		AppManager.getAppManager().addActivity(this);
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		initLocation();

		// Both image caches are emptied every time this activity is created.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	 /**
	  * Runs once per start of the client, because it stops the client at the end of the callback.
	  */
	 public class MyLocationListener implements BDLocationListener {

	        @Override
	        public void onReceiveLocation(BDLocation location) {
	        	String tip="";
	        	String city="";
	        	// Only GPS and network fixes read a city. An offline fix sets just a tip, so it
	        	// reaches the handler as a toast and not as a city.
	        	if (location.getLocType() == BDLocation.TypeGpsLocation){    //61
	        		city = location.getCity();    //获取城市
	        	}else if (location.getLocType() == BDLocation.TypeNetWorkLocation){    //161
	        		city = location.getCity();    //获取城市
	        	}else if (location.getLocType() == BDLocation.TypeOffLineLocation){//66
	            	tip="离线定位成功，离线定位结果也是有效的";
	            } else if (location.getLocType() == BDLocation.TypeServerError){//167
	            	tip="服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因";
	            } else if (location.getLocType() == BDLocation.TypeNetWorkException){//63
	            	tip="网络不同导致定位失败，请检查网络是否通畅";
	            } else if (location.getLocType() == BDLocation.TypeCriteriaException){//62
	            	tip ="无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
	            }
	        	// what=2 is the location message: arg1=1 carries the city, arg1=2 carries the tip.
	        	// Location types not listed, and a fix without a city, leave both empty, so an empty
	        	// tip is sent.
	        	Message   message = new Message();
	        	message.what=2;
	        	if(city != null && !"".equals(city)){
	        		message.arg1=1;
	        		message.obj = city;
	        	}else {
	        		message.arg1=2;
	        		message.obj = tip;
				}
	        	MainActivity.mainHandler.sendMessage(message);
	        	
	        	
	        	// Stopping here limits each start to one result; initLocation starts the client
	        	// only from onCreate.
	        	mLocationClient.stop();   //停止定位服务
	        }
	    }
	
	/**
	 * Looks up the header views and the tab buttons, wires the listeners and attaches the cart
	 * badge to the R.id.number text view. initData runs last because it writes into
	 * loacation_name.
	 */
	private void _initView() {
		TextView textView=(TextView) findViewById(R.id.number);
		view=findViewById(R.id.main_relativelayout_header);
		layout = (RelativeLayout) view.findViewById(R.id.location_layout);
		loacation_name = (TextView) view.findViewById(R.id.main_city);
		title =(TextView) view.findViewById(R.id.title);
		radioderGroup = (RadioGroup) findViewById(R.id.main_radio);
		rb_class = (MyRadioButton) findViewById(R.id.main_about_us); //分类
		rb_home = (MyRadioButton) findViewById(R.id.main_home_page); //首页
		rb_shopcart = (MyRadioButton) findViewById(R.id.main_footbar_radio);//购物车
		radioderGroup.setOnCheckedChangeListener(this);
		layout.setOnClickListener(this);
		bad = new BadgeView(this, textView);
		initData();
	
	}

	/**
	 * 默认城市
	 */
	private void initData() {
		// Falls back to the placeholder text and to id 0 when nothing has been saved yet, which is
		// the case until a fix or a manual pick is stored.
		loacation_name.setText(aplication.getPreferences().getString("city", "定位中"));
		cityId=aplication.getPreferences().getInt("city_id", 0);
	}
	
	/**
	 * 隐藏头部分栏
	 */
	public void setHideTitle(){
		view.setVisibility(View.GONE);
	}

	/**
	 * 设置头部分栏标题
	 */
	public void setTitle(String titles) {
		view.setVisibility(View.VISIBLE);
		// titles must not be null, because contains is called on it. The city selector shows only
		// for an empty title or one containing the category text.
		if("".equals(titles) ||titles.contains("选择品类")){
			layout.setVisibility(View.VISIBLE);
		}else {
			layout.setVisibility(View.GONE);
		}
		title.setText(titles);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The pick comes back through onActivityResult as result code 1, under request code 5.
		case R.id.location_layout:
			Intent intent=new Intent(this,LocationActivity.class);
			this.startActivityForResult(intent,5);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code the started activity sets, not on the request code. Code 1
		// is a city pick, and codes 2 to 6 match the flag values setResul passes.
		switch (resultCode) {
		case 1://定位选城市
			cityId = data.getIntExtra("id", 0);
			String name=data.getStringExtra("name");
			loacation_name.setText(name);
			//设置默认城市
			Editor editor=aplication.getPreferences().edit();
			editor.putString("city", name);
			editor.putInt("city_id", cityId);
			editor.putString("allowed_regions", data.getStringExtra("allowed_regions"));
			editor.putString("allowed_regions_name", data.getStringExtra("allowed_regions_name"));
			// The same four keys are written by setLocationData and cleared by showDialogLocation,
			// so all three must stay in step.
			editor.commit();
			// The classification list is refreshed for a pick from the header tap (request code 5)
			// and from showDialogLocation (request code 1) alike.
			if(ClassificationFragment.mHandler!=null){
				cf.getCity(cityId);
			}
			
			break;
		case 2://品类登录
			// A null cartHandler is taken to mean the cart fragment is not attached. It is added
			// hidden, and its flag entry is set, so that a later switch to the cart shows it
			// rather than adding it a second time.
			if(ShoppingCartFragment.cartHandler==null){
				sf.shopCart_flag=true;
				FragmentTransaction homefragment = getSupportFragmentManager().beginTransaction();
				homefragment.add(R.id.fragment, sf).hide(sf).commitAllowingStateLoss();
				flag[SWITCHSHOP] = true;
			    getFragment(SWITCHCLASS, con, cf);
			}else {
				getFragment(SWITCHCLASS, con, cf);
			}
			
			break;
		case 3://跳转到我的订单登录
			getFragment(SWITCHORDER, con, of);
			break;
		case 4://购物车登录
			getFragment(SWITCHSHOP, con, sf);
			
			break;
		case 5://我的登录
			getFragment(SWITCHMY, con, mf);
			break;
		case 6://首页用户登录
			rb_home.setChecked(true);
			break;
		default:
			break;
		}
	}
	/**
	 * 首页登录
	 */
	public void home_login(){
		// 6 is both the login flag and the request code, and result 6 checks the home button.
		setResul(6);
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_home_page:
			// Home needs no login. The handler, when present, gets message -10 before the switch.
			if(HomePageFragment.homeHandler!=null)
				HomePageFragment.homeHandler.sendEmptyMessage(-10);
			getFragment(SWITCHHOME, con, hf);
			break;
		case R.id.main_about_us:
			// Without a login id the tab does not switch; setResul(2) opens login, and result 2
			// later shows the classification fragment.
			if (QuaraRioApplication.Id==null || "".equals(QuaraRioApplication.Id)) {
				setResul(2);
			}else {
				if(ClassificationFragment.mHandler!=null)
					ClassificationFragment.mHandler.sendEmptyMessage(-10);
				
				// Same hidden pre-add of the cart fragment as in result case 2, so that both ways
				// into the classification tab leave the cart attached.
				if(ShoppingCartFragment.cartHandler==null){
					sf.shopCart_flag=true;
					FragmentTransaction homefragment = getSupportFragmentManager().beginTransaction();
					homefragment.add(R.id.fragment, sf).hide(sf).commitAllowingStateLoss();
					flag[SWITCHSHOP] = true;
				}
				 getFragment(SWITCHCLASS, con, cf);
			}
			
			break;
	      case R.id.main_my:
	    	  // The main_my button leads to the order fragment, index SWITCHORDER, and login
	    	  // result 3.
	    	  if (QuaraRioApplication.Id==null || "".equals(QuaraRioApplication.Id)) {
	    		  setResul(3);
			}else {
			    if(OrderFragment.orderHandler!=null)
				   OrderFragment.orderHandler.sendEmptyMessage(-10);
				    getFragment(SWITCHORDER, con, of);
		   }
			break;
	      case R.id.main_footbar_radio:
	    	  if (QuaraRioApplication.Id==null || "".equals(QuaraRioApplication.Id)) {
	    		  setResul(4);
			}else {
				 if(ShoppingCartFragment.cartHandler!=null)
					 ShoppingCartFragment.cartHandler.sendEmptyMessage(-10);
		         getFragment(SWITCHSHOP, con, sf);
		   }
			break;
	      // The main_footbar_flower button leads to MyFragment, index SWITCHMY, and login result
	      // 5.
	      case R.id.main_footbar_flower:
	    	  if (QuaraRioApplication.Id==null || "".equals(QuaraRioApplication.Id)) {
	    		  setResul(5);
			}else {
				if(MyFragment.myHandler!=null)
					MyFragment.myHandler.sendEmptyMessage(-10);
		        getFragment(SWITCHMY, con, mf);
		   }
			break;
			
		default:
			break;
		}

	}
	/**
	 * 登录
	 */
	private void setResul(int flag) {

		// The same number goes into the "flag" extra and the request code.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("flag", flag);
		this.startActivityForResult(intent,flag);
	}

	/**
	 * 显示fragment
	 * 
	 * @param i
	 *            用来判断fragment是否第一次启动
	 * @param form
	 *            前一个显示的fragment
	 * @param to
	 *            即将显示的fragment
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void getFragment(int i, Fragment form, Fragment to) {
		// con is updated before the transaction, so the next call hides this fragment. When to is
		// already con, hide and show act on the same fragment.
		con = to;
		FragmentTransaction homefragment = getSupportFragmentManager()
				.beginTransaction();
		if (flag[i]) {
			// Already added: hide the previous fragment and show the target in one transaction.
			homefragment.hide(form).show(to).commitAllowingStateLoss();
		} else {
			// form is null only on the first call from onCreate.
			if (form == null) {
				homefragment.add(R.id.fragment, to).commitAllowingStateLoss();
				flag[i] = true;
			} else {
				homefragment.hide(form).add(R.id.fragment, to)
						.commitAllowingStateLoss();
				flag[i] = true;
			}
		}
	}

	@Override
	public void onArticleSelected(int position, int selectNumber) {
		// A non-null mHandler means the classification fragment is live, so the selection is
		// passed straight to it after its tab is checked. Otherwise it goes in as arguments before
		// the tab adds the fragment.
		if(ClassificationFragment.mHandler!=null){
			rb_class.setChecked(true);
			cf.setProductList(position, selectNumber);
		}else {
		Bundle args=new Bundle();
		args.putInt("position", position);
		args.putInt("selectNumber", selectNumber);
		cf.setArguments(args);
		  rb_class.setChecked(true);
		}
	}

	/**
	 *跳转到购物车 重新购买
	 * @param order_number //订单编号
	 */
	public void intentShopCart(String order_number){
		 // Same pattern as onArticleSelected: a live cart fragment gets the order number directly,
		 // otherwise it gets it as the "order_no" argument before the tab adds it.
		 if(ShoppingCartFragment.cartHandler!=null){
			 rb_shopcart.setChecked(true);
			 sf.setAginBuy(order_number);
		 }else {
			 Bundle  args=new Bundle();
			 args.putString("order_no", order_number);
			 sf.setArguments(args);
			 rb_shopcart.setChecked(true);
		 }
		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event opens the exit dialog. The event is still handed to super
		// afterwards in every case.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			View view = DialogUtils.obtainAcquiesceView(this);
			final Dialog showDialog = DialogUtils.ShowDialog(this, view, true);
			DialogUtils.dialog_title.setText("友情提示");
			DialogUtils.dialog_message.setText("您是否退出?");
			DialogUtils.confirm_btn.setText("确定");
			DialogUtils.confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exiting clears the session fields and the fragments' static handlers before
					// AppManager closes the activities.
					QuaraRioApplication.Id = null;
					QuaraRioApplication.name = null;
					QuaraRioApplication.token = null;
					QuaraRioApplication.phone=null;
					MyFragment.myHandler = null;
					OrderFragment.orderHandler = null;
					ShoppingCartFragment.cartHandler = null;
					ClassificationFragment.mHandler = null;
					AppManager.getAppManager().AppExit(MainActivity.this);

				}
			});
			DialogUtils.cancel_btn.setText("取消");
			DialogUtils.cancel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog.dismiss();
				}
			});
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs on the thread that created it in onCreate. The location listener and other classes post
	 * to it through the static mainHandler.
	 */
	public class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what=1 carries an order number in obj and opens the cart to buy that order again.
			case 1:
				if(msg.obj!=null){
					intentShopCart(msg.obj.toString());
				}
				break;
			case 2://定位
				 // arg1=1 shows the city and looks it up; any other arg1 toasts obj, which can be
				 // an empty tip.
				 if(msg.arg1==1){
					 String name = msg.obj.toString();
					loacation_name.setText(name);
					setLocationData(name);
				 }else {
					 Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				
			
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 跳转到购物车
	 */
	public void shopcartIntent(){
		 rb_shopcart.setChecked(true);
	}
	
	/**
	 * 跳转到品类
	 */
	public void shopcartIntentClass() {
		rb_class.setChecked(true);
	}

	/**
	 * 退出登录
	 */
	public void signOut() {
		View view=DialogUtils.obtainAcquiesceView(this);
		final Dialog showDialog = DialogUtils.ShowDialog(this, view, true);
		DialogUtils.dialog_title.setText("友情提示");
		DialogUtils.dialog_message.setText("您是否要退出当前账号?");
		DialogUtils.confirm_btn.setText("确定");
		DialogUtils.confirm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking home first makes con the home fragment, so no later getFragment call
				// hides one of the fragments removed below.
				rb_home.setChecked(true);
				bad.setText("0");
				bad.hide();
				MyFragment.myHandler=null;
				OrderFragment.orderHandler=null;
				ShoppingCartFragment.cartHandler=null;
				ClassificationFragment.mHandler=null;
				// Starts at SWITCHCLASS, so only the home entry stays true, since the home
				// fragment is not removed.
				for(int i=SWITCHCLASS;i<flag.length;i++){
					flag[i]=false;
				}
				FragmentTransaction homefragment = getSupportFragmentManager().beginTransaction();
				// After removal, and with the handlers set to null above, the next visit to each
				// tab adds the fragment again.
				homefragment.remove(cf).remove(of).remove(sf).remove(mf)
				.commitAllowingStateLoss();
				
				QuaraRioApplication.Id = null;
		    	QuaraRioApplication.name = null;
		    	QuaraRioApplication.token = null;
		    	QuaraRioApplication.phone=null;
		    	
				
				 showDialog.dismiss();
			}
		});
		DialogUtils.cancel_btn.setText("取消");
		DialogUtils.cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog.dismiss();
				
			}
		});
		
		
	}
	
	/**
	 * 显示数量
	 * @param count 
	 */
	public void showcartNumber(int count){
		// A count above zero shows the badge with that number; zero or less hides it.
		if(count > 0){
			// show is called only when the badge is hidden; the text is updated either way.
			if(!bad.isShown()){
			    bad.show();
			}
			bad.setText(count+"");
		}else{
		   bad.hide();
		}
	}
	
	/**
	 * 根据城市名称设置默认城市
	 */
	private void setLocationData(String name){
		// The header shows the raw located name, while preferences store the name returned by the
		// lookup. A null result means the city has no service.
		LocationName locationName=CodeUtils.getLocationName(aplication, name);
		if(locationName==null){
			showDialogLocation();
		}else {
			cityId=locationName.getCode();
			//设置默认城市
			Editor editor=aplication.getPreferences().edit();
			editor.putString("city", locationName.getName());
			editor.putInt("city_id", cityId);
			editor.putString("allowed_regions", locationName.getAllowed_regions());
			editor.putString("allowed_regions_name", locationName.getAllowed_regions_name());
			editor.commit();
		}
		
	}
	
	/**
	 * Clears the stored city before asking, so cityId and preferences read as unset even if the
	 * user cancels.
	 */
	private void showDialogLocation(){
		cityId=0;
		//设置默认城市
		Editor editor=aplication.getPreferences().edit();
		editor.putString("city", "");
		editor.putInt("city_id", 0);
		editor.putString("allowed_regions", "");
		editor.putString("allowed_regions_name", "");
		editor.commit();
		
		View view=DialogUtils.obtainAcquiesceView(this);
		final Dialog showDialog = DialogUtils.ShowDialog(this, view, true);
		DialogUtils.dialog_title.setText("友情提示");
		DialogUtils.dialog_message.setText("你现在所在的城市，我们还没有开通服务,请问是否切换城市");
		DialogUtils.confirm_btn.setText("确定");
		DialogUtils.confirm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this,LocationActivity.class);
				// Request code 1 differs from the header's 5, but LocationActivity's result code 1
				// sends both to the same branch in onActivityResult.
				MainActivity.this.startActivityForResult(intent,1);
				showDialog.dismiss();
			}
		});
		DialogUtils.cancel_btn.setText("取消");
		DialogUtils.cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog.dismiss();
				
			}
		});
	}
	
	
	
	/**
	 * 经纬度定位
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		// Address output is enabled because the listener reads getCity from each fix.
		option.setLocationMode(LocationMode.Hight_Accuracy);//高精度定位模式
		option.setCoorType("bd09ll");//返回bd09ll坐标系
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		//GPS有效时输出GPS结果
		option.setLocationNotify(true);
		mLocationClient.setLocOption(option);
		// Must follow setLocOption so the client starts with these options; the listener's first
		// result stops it.
		mLocationClient.start();
	}
	
	@Override
	protected void onDestroy() {
		// Stops QuaraRioService and the location client when this activity is destroyed.
		Intent intent=new Intent(this,QuaraRioService.class);
		stopService(intent);
		mLocationClient.stop();
		super.onDestroy();
	}

}
