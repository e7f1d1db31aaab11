/*
 * Runs a shop's category screen: a left list of categories, a horizontal row holding the first
 * filter group, a foldable list of the other filter groups, and a paged product list on the right.
 * Choosing a category sets category_id, then asks at once for its filter groups and for its first
 * product page. Chosen filters build up in props as "key:id" pairs that show() turns into repeated
 * props parameters of the search URL. Every request runs on a NetworkConnectGetThread that answers
 * through classHandler, whose message code picks the reply parser. Those parsers, the click
 * handlers and show() all share page, props and the list fields.
 */
package com.quarario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarario.activity.LocationActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.adpter.ClassFlowerAdpter;
import com.quarario.adpter.FlowerNameAdpter;
import com.quarario.adpter.HorizontalAdpter;
import com.quarario.adpter.MoreScreenAdpter;
import com.quarario.bean.FlowerName;
import com.quarario.bean.Price;
import com.quarario.bean.ProductName;
import com.quarario.bean.Props;
import com.quarario.bean.SrceenBean;
import com.quarario.bean.SrceenName;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.LoadingDialog;
import com.quarario.utils.NetManager;
import com.quarario.utils.SystemTime;
import com.quarario.widget.HorizontalListView;
import com.quarario.widget.RoundImageView;
import com.quarario.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the category screen; the host activity must be a MainActivity that also implements
 * onSearchProductListener.
 */
public class ClassificationFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener
{
	private ListView left_listView;//左边listview
	private HorizontalAdpter mScreenAdpter;//横向适配器
	private HorizontalListView screen_listView;//横向筛选ListView
	private XListView right_listView;//右边数据ListView
	private FlowerNameAdpter mLeftrAdpter;//左边适配器
	private ClassFlowerAdpter mRightAdpter;//右边适配器
	private onSearchProductListener mCallback;
	private TextView screen_name;
	private List<FlowerName> mLeftList;
	private List<ProductName> mRightList;
	private List<SrceenName> mMoreList;
	private List<SrceenBean> mSrceenList;
	private SrceenName srceenName;
	/**
	 * Static and replaced on every onViewCreated, so replies always reach the handler of the
	 * current view.
	 */
	public static classHandler mHandler;
	private Gson gson;
	private LoadingDialog progressDialog;
	/**
	 * 1-based page of the product search; page 1 means the product list is rebuilt from scratch.
	 */
	private int page=1;
	private int page_size=10;
	/**
	 * City id sent as the location parameter; 0 means no city yet, so show() opens
	 * LocationActivity instead of searching.
	 */
	private int location;
	private FrameLayout shopCart;
	private TextView number,more_screen;
	/**
	 * Cart quantity shown in the badge; message codes 1 and 8 change it.
	 */
	private int mNumber;
	/**
	 * Category of the current search, set by setScreenData before both of its requests go out.
	 */
	private int category_id;
	private boolean right_adpter;
	/**
	 * Chosen filters as "key:id" pairs joined by commas, e.g. "5:7,3:15"; an empty string means no
	 * filter.
	 */
	private String props="";
	private MoreScreenAdpter mMoreAdpter;
	private ListView more_listView;
	private LinearLayout choice_layout,screen_layout,layout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		((MainActivity)getActivity()).setTitle("\u9009\u62e9\u54c1\u7c7b");
		// Gson is built here, before onViewCreated starts the category request whose reply it
		// parses.
		gson = new Gson();
		View view = inflater.inflate(R.layout.fragment_class, container, false);
		return view;
	}
	//绑定findviewbyid方法和设置事件监听
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The handler must exist before _findView, because _initData hands it to the category
		// thread; replies are handled only after this method returns, so layout is set by then.
		mHandler = new classHandler();
		_findView(view);
		layout=(LinearLayout) view.findViewById(R.id.emptyView);
	}
	private void setEmptyView()
	{
		// Nothing is decided until categories exist; after that the empty view shows exactly when
		// the product list is empty.
		if(mLeftList.size() != 0)
		{
			if(mRightList.size() == 0)
			{
				layout.setVisibility(View.VISIBLE);
			}
			else
			{
				layout.setVisibility(View.GONE);
			}
		}
	}
	private void _findView(View view){
		left_listView = (ListView) view.findViewById(R.id.class_MyListView);
		more_listView = (ListView) view.findViewById(R.id.choice_MyListView);
		choice_layout = (LinearLayout) view.findViewById(R.id.color_layout);
		screen_layout = (LinearLayout) view.findViewById(R.id.screen_layout);
		right_listView = (XListView) view.findViewById(R.id.data_MyListView);
		screen_name = (TextView) view.findViewById(R.id.chioce_name);
		screen_listView = (HorizontalListView) view.findViewById(R.id.level_HorizontalListView);
		shopCart = (FrameLayout) view.findViewById(R.id.shopCrart);
		number = (TextView) view.findViewById(R.id.number);
		more_screen = (TextView) view.findViewById(R.id.more_chioce);
		// Listeners go on before _initData, so rows bound from the first reply are already
		// clickable.
		setLister();
		_initData();
	}
	/**
	 * 停止刷新加载动画,刷新时间
	 */
	private void onLoad()
	{
		// Stops both the pull-down and load-more indicators, since either one may have started the
		// request.
		right_listView.stopRefresh();
		right_listView.stopLoadMore();
		right_listView.setRefreshTime(SystemTime.getCurrentTime());
	}
	private void setLister(){
		right_listView.setXListViewListener(this);
		more_screen.setOnClickListener(this);
		shopCart.setOnClickListener(this);
		left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A new category drops every filter and starts again at page 1.
				props="";
				page=1;
				setScreenData(mLeftList.get(position).getId());
				startProgressDialog(R.string.loading);
				mLeftrAdpter.setSelctIndex(position);
				mLeftrAdpter.notifyDataSetChanged();
			}
		});
		screen_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				SrceenBean bean=mSrceenList.get(position);
				int key =bean.getProps();
				String beanProps=bean.getProps()+":"+bean.getId();
				// Tapping the selected chip again clears the selection and removes its key from
				// props; tapping another chip sets that chip's key to its id.
				if(position==mScreenAdpter.getSelectIndex())
				{
					mScreenAdpter.setSelectIndex(-1);
					getPro(bean,key,"");
				}else
				{
					mScreenAdpter.setSelectIndex(position);
					getPro(bean,key,beanProps);
				}
			}
		});
	}
	/**
	 * 点击筛选产生的获取prop筛选的字符串的方法
	 * @param bean 筛选类
	 * @param key 筛选的key
	 * @param beanProps 筛选的key:id
	 */
	private void getPro(SrceenBean bean,int key,String beanProps)
	{
		// Keeps every pair whose key differs from the given key and then appends beanProps, so
		// each key holds at most one value. Example: props "3:12,5:7", key 3, beanProps "3:15"
		// gives "5:7,3:15"; with beanProps "" it gives "5:7,". When props is empty, a non-empty
		// beanProps gives "3:15,".
		if(!"".equals(props))
		{
			String[] propArray=props.split(",");
			props="";
			for(int i=0;i<propArray.length;i++)
			{
				String propKey=propArray[i].split(":")[0];
				if(!propKey.equals(key+""))
				{
					props=props+propArray[i]+",";
				}
			}
			props=props+beanProps;
		}else{
			if(!"".equals(beanProps))
			{
				props=bean.getProps()+":"+bean.getId()+",";
			}
		}
		// Any filter change reloads from page 1.
		startProgressDialog(R.string.loading);
		page=1;
		show();
		mScreenAdpter.notifyDataSetChanged();
	}
	private void _initData(){
		// The city comes from MainActivity.cityId at load time; getCity can change it later.
		location=MainActivity.cityId;
		mLeftList=new ArrayList<FlowerName>();
		mMoreList=new ArrayList<SrceenName>();
		mRightList=new ArrayList<ProductName>();
		startProgressDialog(R.string.loading);
		// Code 3 routes the reply to the category parser in classHandler, which then chooses the
		// first category to load.
		NetworkConnectGetThread getClass=new NetworkConnectGetThread(mHandler,"/goods-categories/", 3);
		getClass.start();
		// The badge starts from the quantities already in MainActivity.shopCartList.
		mNumber = getCount();
		number.setText(mNumber + "");
	}
	@Override
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.shopCrart:
				((MainActivity)getActivity()).shopcartIntent();
				break;
			case R.id.more_chioce:
				// The same button folds and unfolds the extra filter groups and swaps its text to
				// match.
				if(choice_layout.getVisibility()==View.GONE)
				{
					more_screen.setText("\u6536\u8d77\u7b5b\u9009");
					choice_layout.setVisibility(View.VISIBLE);
				}else
				{
					more_screen.setText("\u66f4\u591a\u7b5b\u9009");
					choice_layout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onRefresh()
	{
		page=1;
		show();
	}
	private void show()
	{
		// Dropping the adapter makes bindRightList build a new one for the fresh first page.
		if(page==1)
		{
			mRightAdpter=null;
		}
		if(location==0)
		{
			Intent intent = new Intent(getActivity(),LocationActivity.class);
			startActivityForResult(intent, 1);
		}
		else
		{
			String url;
			if(!"".equals(props))
			{
				// Each non-empty pair becomes its own props parameter. Example: category 4,
				// location 2, props "5:7,3:15", page 1 gives
				// "/goods/search/?category_id=4&location=2&props=5:7&props=3:15&page=1&page_size=10".
				StringBuffer buffer=new StringBuffer();
				String[] pro=props.split(",");
				for(int i=0;i<pro.length;i++)
				{
					if(!"".equals(pro[i]))
					buffer.append("&props="+pro[i]);
				}
				url="/goods/search/?category_id="+category_id+"&location="+location+buffer.toString()+"&page="+page+"&page_size="+page_size;
			}
			else
			{
				url="/goods/search/?category_id="+category_id+"&location="+location+"&page="+page+"&page_size="+page_size;
			}
			// Code 5 routes the reply to the product parser.
			NetworkConnectGetThread thread=new NetworkConnectGetThread(mHandler, url, 5);
			thread.start();
		}
	}
	public void getCity(int city)
	{
		page = 1;
		location = city;
		show();
	}
	@Override
	public void onLoadMore()
	{
		right_adpter = true;
		// page moves forward before the request; the -1 failure case moves it back when that page
		// never arrived.
		page++;
		show();
	}
	/**
	 * Sets the list height to the sum of its measured rows plus the dividers, so every row shows
	 * without the list scrolling. Example: 3 rows of 40px with 1px dividers give 122, and no rows
	 * give 0.
	 */
	public void setListViewHeight(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++)
		{
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);// 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * 得到购物车数量
	 * @return
	 */
	private int getCount(){
		// Adds up getNumber() of every cart entry, so two entries of 2 and 3 give 5; a null or
		// empty list gives 0.
		int count = 0;
		if(MainActivity.shopCartList != null && MainActivity.shopCartList.size() > 0){
			for (int i = 0; i < MainActivity.shopCartList.size(); i++) {
				count += MainActivity.shopCartList.get(i).getNumber();
			}
			return count;
		}
		return count;
	}
	
	/**
	 * 绑定右边界面listview
	 */
	private void bindRightList(int count){
		// count is the server's total: with a total of 23, loading stops once the pages of 10, 10
		// and 3 have filled the list to 23.
		if(mRightList.size() == count)
		{
			right_listView.setPullLoadEnable(false);
		}
		else
		{
			right_listView.setPullLoadEnable(true);
			right_listView.setPullRefreshEnable(true);
		}
		if(mRightAdpter==null){
			mRightAdpter=new ClassFlowerAdpter(mRightList, getActivity());
			right_listView.setAdapter(mRightAdpter);
		}else{
			mRightAdpter.notifyDataSetChanged();
		}
		// Image loading pauses while the list scrolls or flings.
		right_listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	private void bindMoreHorzionView()
	{
		if(mMoreAdpter==null)
		{
			mMoreAdpter=new MoreScreenAdpter(mMoreList, getActivity());
			more_listView.setAdapter(mMoreAdpter);
			// The list's height is set to the sum of its rows, so every filter group shows without
			// the list scrolling.
			setListViewHeight(more_listView);
		}
		else
		{
			mMoreAdpter.notifyDataSetChanged();
			// Another category may bring a different number of filter groups.
			setListViewHeight(more_listView);
		}
	}
	private void bindHorzionView(){
		if(srceenName!=null)
		{
			// A new adapter is built for every reply rather than reused, and the row shows the
			// first group's name and values.
			mSrceenList=srceenName.getSrceen();
			mScreenAdpter=null;
			mScreenAdpter=new HorizontalAdpter(mSrceenList, getActivity());
			screen_listView.setAdapter(mScreenAdpter);
			screen_name.setText(srceenName.getName());
			mScreenAdpter.notifyDataSetInvalidated();
		}
	}
	private SrceenName getScreenData(JSONObject object) throws JSONException
	{
		List<SrceenBean> list_bean=new ArrayList<SrceenBean>();
		SrceenName name=new SrceenName();
		name.setId(object.getInt("id"));
		name.setName(object.getString("name"));
		String json=object.getString("prop_value");
		// prop_value is read as the text of its JSON; anything but exactly "[]" is parsed by Gson
		// into a LinkedList, otherwise the group keeps an empty list.
		if(!"[]".equals(json))
		{
			Type type = new TypeToken<LinkedList<SrceenBean>>(){}.getType();
			list_bean = gson.fromJson(json, type);
		}
		name.setSrceen(list_bean);
		return name;
	}
	private void setScreenData(int id){
		category_id = id;
		// Code 4 routes the filter-group reply to its parser; show() follows at once, so the two
		// replies may arrive in either order.
		String url="/goods-categories/"+id+"/props/";
		NetworkConnectGetThread getScreen=new NetworkConnectGetThread(mHandler,url, 4);
		getScreen.start();
		show();
	}
	private void bindLeftView(){
		// Only the first bind creates the adapter; onDestroyView clears it, so a new view gets a
		// new adapter.
		if(mLeftrAdpter==null){
			mLeftrAdpter=new FlowerNameAdpter(getActivity(), mLeftList);
			left_listView.setAdapter(mLeftrAdpter);
		}else{
			mLeftrAdpter.notifyDataSetChanged();
		}
	}
	private void setAnmation(int x,int y,final int index){
		final RoundImageView buyImg =new RoundImageView(getActivity());
		buyImg.setImageResource(R.drawable.index_hei);
		// Each flight gets its own full-window layer on the decor view, removed when the flight
		// ends.
		final ViewGroup anim_mask_layout = createAnimLayout();//动画层；
		anim_mask_layout.addView(buyImg); //把动画小球添加到动画层
		View view = addViewToAnimLayout(anim_mask_layout, buyImg, x, y);
		int[] end_location = new int[2];//存储动画结束位置的X、Y坐标
		((MainActivity)getActivity()).rb_class.getLocationInWindow(end_location);

		// X moves by minus the target's window X and Y by the target's Y minus the start y; from
		// (300, 500) to a target at (180, 1200) this gives endX -180 and endY 700.
		int endX = 0- end_location[0];//动画位移的X坐标
		int endY = end_location[1] - y;//动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX,0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY =new TranslateAnimation(0,0,0,endY);
		// X runs linear while Y speeds up, so the ball falls along a curve.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each translation keep its own interpolator, while the set's 500 ms duration
		// applies to both.
		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);//动画的执行时间
		view.startAnimation(set);
		//动画监听事件
		set.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				//动画开始的时候，显示小球
				buyImg.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//动画结束后，小球隐藏，刷新购物车数量
				buyImg.setVisibility(View.GONE);
				// The layer goes once the ball lands, after this drawing pass.
				anim_mask_layout.post(new Runnable() {
					public void run() {
						((ViewGroup) anim_mask_layout.getParent()).removeView(anim_mask_layout);
					}
				});
				// The badge catches up with mNumber, which code 1 raised before the flight
				// started, only once the ball lands.
				number.setText(mNumber + "");
			}
		});
	}
	/**
	 * @Description: 创建动画层
	 * @return 动画层
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView=(ViewGroup)getActivity().getWindow().getDecorView();
		LinearLayout animLayout =new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// The layer spans the whole window with a transparent background, so the ball can fly over
		// any view.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 按坐标x,y设置小球的位置
	 * @return 返回设置好位置的小球view
	 */
	private View addViewToAnimLayout(final ViewGroup animLayout,final  View view, int x, int y) {
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins inside the full-window layer put the ball at the given window coordinates.
		lp.leftMargin = x;
		lp.topMargin= y;
		view.setLayoutParams(lp);

		return view;
	}
	/**
	 * StartProgressDialog显示一个加载对话框
	 * @param mDlgMsg
	 */
	public void startProgressDialog(int mDlgMsg) {
		// The title is set only when the dialog is created, so a later call with another message
		// id keeps the old title while the dialog exists.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity());
			progressDialog.setTitle(mDlgMsg);
		}
		if(!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	} 
	/** 
	 * 结束进度条对话框 
	 */  
	public void stopProgressDialog() {  
	    if (progressDialog != null) {  
	        // The dialog is dropped after dismissing, so the next start builds a new one.
	        progressDialog.dismiss();  
	        progressDialog = null;  
	    }  
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {  
		    // A host that does not implement the listener fails at once with a message naming the
		    // activity.
		    mCallback = (onSearchProductListener) activity;  
		} catch (ClassCastException e) {  
		    throw new ClassCastException(activity.toString() + " must implement onSearchProductListener");  
		}  
	}
	//按分类id加载右边的商品数据，并选中左边对应条目
	public void setProductList(int postion,int select)
	{
		// postion is used as the category id to load, and select is the left-list row to
		// highlight.
		page=1;
		props="";
		setScreenData(postion);
		// Before the category reply has bound the left list, only the products load and no row is
		// highlighted.
		if(mLeftrAdpter != null)
		{
			mLeftrAdpter.setSelctIndex(select);
			mLeftrAdpter.notifyDataSetChanged();
		}
	}  
	@Override  
	public void onDestroyView() {  
	    super.onDestroyView();  
	    // Clearing the adapters makes each bind method build new ones for the next view instead of
	    // notifying adapters tied to views that are gone.
	    mLeftrAdpter=null;
	    mScreenAdpter=null;
		mMoreAdpter=null;
		mRightAdpter=null;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 搜索商品Listener，由宿主Activity实现
	 */
	public interface onSearchProductListener  
    {
        public void onArticleSelected(int postion,int select);  
    }
	/**
	 * Handles every network reply and message on the main thread, picking the action by msg.what.
	 */
	public class classHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A reply that arrives after the fragment left its activity has nothing to show.
			if(getActivity() == null)
			{
				return;
			}
			JSONObject object = null;
			JSONArray array = null;
			switch(msg.what)
			{
				case -1:
					stopProgressDialog();
					// A failed search stops the list's indicators, and a failed later page is asked
					// for again by the next load-more.
					onLoad();
					// Example: page 3 with 20 products in the list and a page size of 10 means
					// page 3 never arrived, so page goes back to 2.
					if(page > 1 && mRightList.size() <= (page - 1) * page_size)
					{
						page--;
					}
					// With no connection a network toast shows, otherwise a data toast.
					if(!NetManager.instance().isNetworkConnected(getActivity()))
					{
						AppUtils.toastNet(getActivity());
					} else
					{
						AppUtils.toastData(getActivity());
					}
					break;
				case -2:
					// An error body with no products on screen shows the empty view and turns off
					// both pull actions.
					if(mRightList.size() == 0)
					{
						setEmptyView();
						right_listView.setPullLoadEnable(false);
						right_listView.setPullRefreshEnable(false);
					}
					stopProgressDialog();
					if (msg.obj != null && !"".equals(msg.obj))
					{
						 String detailMessage;
						try
						{
							object = new JSONObject(msg.obj.toString());
				 			// The toast shows text that JosnUtils.JsonStrTrim builds from the JSON
				 			// error body.
				 			detailMessage = JosnUtils.JsonStrTrim(object);
				            Toast.makeText(getActivity(), detailMessage, Toast.LENGTH_SHORT).show();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					break;
				case -10:
					((MainActivity)getActivity()).setTitle("\u9009\u62e9\u54c1\u7c7b");
					// Categories are fetched again only if none were ever loaded.
					if(mLeftList.size() == 0){
						_initData();
					}
					break;
				case 1:
					// msg.obj holds the quantity just added; non-zero arg1 and arg2 give the
					// ball's start coordinates, and the badge text changes only when a flight
					// runs.
					mNumber = mNumber + (Integer)msg.obj;
					if (msg.arg1 != 0 && msg.arg2 != 0) {
						Bundle bundle = msg.getData();
						final int index = bundle.getInt("index");
						setAnmation(msg.arg1, msg.arg2, index);
					}
					break;
				case 3://通过网络获取分类栏目
				{
					int position = -1;
					int select = -1;
					// The arguments may preselect a category id ("position") and a left row
					// ("selectNumber"); -1 means none.
					if (getArguments() != null)
					{
						position = getArguments().getInt("position", -1);
						select = getArguments().getInt("selectNumber", -1);
					}
					if(msg.obj!=null&&!"".equals(msg.obj))
					{
						String json=msg.obj.toString();
						try
						{
							object=new JSONObject(json);
							// A reply without count or results throws JSONException, which closes
							// the dialog in the catch below.
							object.getInt("count");
							String arrData=object.getString("results");
							if(!"[]".equals(arrData))
							{
								mLeftList.clear();
								Type type = new TypeToken<LinkedList<FlowerName>>(){}.getType();
								// Gson builds a new list, so mLeftList points to that list from
								// here on.
								mLeftList=gson.fromJson(arrData, type);
								if(mLeftList.size() != 0)
								{
									// With no preselection the first category loads; with one,
									// setProductList loads it after the left list is bound.
									if(position == -1)
									{
										setScreenData(mLeftList.get(0).getId());
									}
								}
								bindLeftView();
								if(position != -1)
								{
									setProductList(position,select);
								}
							}
							else
							{
								// An empty category list leaves nothing to load, so the dialog
								// closes here; otherwise it stays until the product reply.
								stopProgressDialog();
							}
						} catch (JSONException e)
						{
							stopProgressDialog();
							e.printStackTrace();
						}
					}	
				}
					break;
				case 4://通过网络获取筛选的分类
					if(msg.obj!=null&&!"".equals(msg.obj))
					{
						try 
						{
							String json=msg.obj.toString();
							array=new JSONArray(json);
							if(!"[]".equals(array))
							{
								mMoreList.clear();
								for(int i=0;i<array.length();i++)
								{
									object=array.getJSONObject(i);
									// The first group fills the horizontal row and every later
									// group goes to the foldable list.
									if(i==0)
									{
										srceenName=getScreenData(object);
										bindHorzionView();
									}else
									{
										mMoreList.add(getScreenData(object));
									}
									
								}
							}
							// The foldable list is rebound even when no group came back, so the
							// previous category's groups disappear.
							bindMoreHorzionView();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					break;
				case 5://通过网络获取筛选商品
				{
					onLoad();
					// Category 19 gets a different title from all others.
					if(category_id == 19)
					{
						((MainActivity)getActivity()).setTitle("\u79d2\u6740");
					}
					else
					{
						((MainActivity)getActivity()).setTitle("\u9009\u62e9\u54c1\u7c7b");
					}
					// Page 1 replaces the list, while later pages append to it.
					if(page==1)
					{
						mRightList.clear();
					}
					stopProgressDialog();
					List<Props> mProps=null;
					List<Price> prices=null;
					if(msg.obj!=null&&!"".equals(msg.obj))
					{
						String json=msg.obj.toString();
						try {
							object=new JSONObject(json);
							int total=object.getInt("totals");
							// A zero total means this page has no products: with an empty list the
							// empty view shows and both pull actions stop, otherwise only
							// load-more stops.
							if(total!=0)
							{
								String data=object.getString("data");
								array=new JSONArray(data);
								for(int i=0;i<array.length();i++)
								{
									JSONObject object2=array.getJSONObject(i);
									ProductName name=new ProductName();
									name.setGoods(object2.getInt("goods"));
									name.setGoods_name(object2.getString("goods_name"));
									name.setId(object2.getInt("id"));
									name.setImage(object2.getString("image"));
									// is_on_sale is stored through setIs_no_sale.
									name.setIs_no_sale(object2.getBoolean("is_on_sale"));
									name.setProp_key(object2.getString("prop_key"));
									name.setProp_value(object2.getString("prop_value"));
									name.setSku_no(object2.getString("sku_no"));
									name.setUnit_name(object2.getString("unit_name"));
									name.setStandard_number(object2.getInt("standard_number"));
									String dataPrice=object2.getString("price_list");
									prices=new ArrayList<Price>();
									// price_list and prop_list are parsed only when their text is
									// not exactly "[]", so products without prices or props keep
									// empty lists.
									if(!"[]".equals(dataPrice))
									{
										JSONArray pricesArray=new JSONArray(dataPrice);
										for(int j=0;j<pricesArray.length();j++)
										{
											JSONObject object3=pricesArray.getJSONObject(j);
											Price price=new Price();
											price.setId(object3.getInt("id"));
											price.setLocation(object3.getInt("location"));
											price.setPrice(object3.getDouble("price"));
											price.setSku(object3.getInt("sku"));
											price.setStocks(object3.getInt("stocks"));
											price.setSupplier(object3.getInt("supplier"));
											price.setSupplier_name(object3.getString("supplier_name"));
											prices.add(price);
										}
									}
									mProps=new ArrayList<Props>();
									String dataProps=object2.getString("prop_list");
									if(!"[]".equals(dataProps))
									{
										JSONArray propsArray=new JSONArray(dataProps);
										for(int q=0;q<propsArray.length();q++)
										{
											JSONObject object3=propsArray.getJSONObject(q);
											Props props=new Props();
											props.setProp_aliasname(object3.getString("prop_aliasname"));
											props.setProp_key(object3.getString("prop_key"));
											props.setProp_name(object3.getString("prop_name"));
											props.setProp_value(object3.getString("prop_value"));
											props.setVisible(object3.getBoolean("visible"));
											mProps.add(props);
										}
									}
									name.setmProps(mProps);
									name.setPrice(prices);
									mRightList.add(name);
								}
								bindRightList(total);
							}else
							{
								if(mRightList.size() == 0)
								{
									right_listView.setEmptyView(layout);
									right_listView.setPullLoadEnable(false);
									right_listView.setPullRefreshEnable(false);
								}
								else
								{
									right_listView.setPullLoadEnable(false);
								}
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						right_listView.setPullLoadEnable(false);
						right_listView.setPullRefreshEnable(false);
					}
					// Runs after every product reply to match the empty view to the list.
					setEmptyView();
				}
					break;
				// Clears that key's filter, since the empty beanProps removes the pair without
				// adding one.
				case 6://筛选点击
					if(msg.obj != null && !"".equals(msg.obj))
					{
						SrceenBean bean=(SrceenBean)msg.obj;
						int key=bean.getProps();
						getPro(bean, key,"");
					}
					break;
				// Sets that key's filter to the bean's id, replacing any earlier value for the
				// key.
				case 7:
					if(msg.obj != null && !"".equals(msg.obj))
					{
						SrceenBean bean=(SrceenBean)msg.obj;
						int key=bean.getProps();
						String beanProps=bean.getProps()+":"+bean.getId();
						getPro(bean, key, beanProps);
					}
					break;
				// Recounts the cart from MainActivity.shopCartList and redraws the product rows.
				case 8:
					mNumber = getCount();
					number.setText(mNumber + "");
					if(mRightAdpter != null)
						mRightAdpter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}
}
