/*
 * Shows the current user's complaints as a paged, pull-to-refresh list, loaded ten rows at a time
 * from the server. show() builds the request for the current page and starts a
 * NetworkConnectGetThread with the static CustomerHandler. The handler's handleMessage reacts to
 * result codes by parsing JSON rows into the shared mList, which CustomerAdpter reads directly.
 * The page counter is shared state: refresh resets it to 1, load-more and bottom scrolling raise
 * it, and failures lower it again. Each row may carry a grid of images, and tapping one opens a
 * larger-picture screen.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.CustomerBean;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.utils.SystemTime;
import com.quarario.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉反馈列表
 */
public class CustomerListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener{
	
	private XListView customer_list;
	private TextView itBack;
	private CustomerAdpter adpter;
	/**
	 * Holds every row loaded so far. The adapter keeps this same list, so it is changed in place
	 * and never replaced.
	 */
	private List<CustomerBean> mList;
	/**
	 * Set by onScroll to the position just past the last visible row, and compared with totalItem
	 * to detect the bottom.
	 */
	private int lastVisibyItem;
	private int totalItem;
	/**
	 * The 1-based page of ten rows last requested. Together with the size of mList, it tells
	 * whether more pages remain.
	 */
	private int page = 1;
	private TextView customer_add;
	/**
	 * Static so code outside this instance can reach it. It is created in onCreate and cleared in
	 * onDestroy.
	 */
	public static CustomerHandler mCustomerHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_list);
		// Must be created before _initView, because _initView calls show(), which passes
		// mCustomerHandler to the network thread.
		mCustomerHandler=new CustomerHandler();
		_initView();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CustomerServiceActivity opens this list when no handler is set
		mCustomerHandler = null;
	}

	private void _initView(){
		mList=new ArrayList<CustomerBean>();
		customer_add = (TextView)findViewById(R.id.customer_add);
		customer_list = (XListView) findViewById(R.id.customer_listview);
		itBack = (TextView) findViewById(R.id.ibt_back);
		setListener();
		// The dialog stays up until the first message reaches handleMessage, which stops it.
		startProgressDialog(R.string.loading);
		show();
	}
	
	private void setListener(){
		customer_list.setOnScrollListener(this);
		customer_list.setXListViewListener(this);
		itBack.setOnClickListener(this);
		customer_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibt_back:
				finish();
				break;
			case R.id.customer_add:
				startActivity(new Intent(this, MyOrderActivity.class));
				break;
		}
	}
	
	private void show(){
		// With page 2, this asks for the second block of ten, newest first, for
		// QuaraRioApplication.uniqueid.
		String url="/complain/?page="+page+"&page_size=10&ordering=-date_created&user_id="+QuaraRioApplication.uniqueid;
		// mCustomerHandler is read when this runs, so it must already be set.
		NetworkConnectGetThread thread=new NetworkConnectGetThread(mCustomerHandler,url,1);
		thread.start();
	}
	
	private void setEmptyView(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.emptyView);
		Button btn=(Button)findViewById(R.id.loading);
		// Called after every handled message, so the empty placeholder follows mList: shown when
		// there are no rows, hidden otherwise.
		if(mList.size()==0){
			layout.setVisibility(LinearLayout.VISIBLE);
		}else{
			layout.setVisibility(LinearLayout.GONE);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void bindList(int totalNum){
		// Load-more stays on only while some rows exist and fewer than the server's count are
		// held. With a count of 25, it is on at 10 and 20 rows and turns off at 25. Refresh stays
		// on in both branches.
		if(mList.size() != 0 && mList.size() != totalNum){
			customer_list.setPullLoadEnable(true);
			customer_list.setPullRefreshEnable(true);
		}else{
			customer_list.setPullLoadEnable(false);
			customer_list.setPullRefreshEnable(true);
		}
		// The adapter is built once around mList itself, so later pages only need a notify because
		// they were added to that same list.
		if(adpter == null){
			adpter = new CustomerAdpter(this, mList);
			customer_list.setAdapter(adpter);
		}else{
			adpter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs at the start of every handled message, so the header and footer spinners stop whatever
	 * the outcome.
	 */
	private void onLoad(){
		customer_list.stopRefresh();
		customer_list.stopLoadMore();
		customer_list.setRefreshTime(SystemTime.getCurrentTime());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires when the last row is visible and scrolling has stopped, and then it requests
		// the next page, but only while every page asked for has come back full (ten rows), so
		// nothing is asked past the end, nor again while a page (also one from onLoadMore) is on
		// its way.
		if(totalItem== lastVisibyItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mList.size() == page * 10){
			page ++ ;
			show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		totalItem = totalItemCount;
		// With the first visible row at 5 and 6 rows visible, this gives 11, which equals a
		// totalItemCount of 11 when the last row is on screen.
		lastVisibyItem  = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onRefresh() {
		// Page 1 makes the success branch clear mList before adding rows, so the list is replaced
		// instead of extended.
		page = 1;
		show();
	}

	@Override
	public void onLoadMore() {
		// Unlike the scroll path, this raises the page without checking whether the previous page
		// came back full.
		page ++;
		show();
	}
	
	private class CustomerAdpter extends BaseAdapter{
		
		private List<CustomerBean> list;
		private Context context;
		
		public CustomerAdpter(Context context,List<CustomerBean> list){
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are drawn.
			return list != null && list.size() > 0 ? list.size():0;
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
			HodlerView hodlerView;
			// New rows inflate the layout and cache their child views in a HodlerView tag, and
			// recycled rows reuse that tag.
			if(convertView == null){
				hodlerView = new HodlerView();
				convertView = LayoutInflater.from(context).inflate(R.layout.adpter_customer_list, null);
				hodlerView.orderno= (TextView) convertView.findViewById(R.id.customer_orderno);
				hodlerView.date = (TextView) convertView.findViewById(R.id.customer_date);
				hodlerView.handle  = (TextView) convertView.findViewById(R.id.customer_handle);
				hodlerView.type = (TextView)convertView.findViewById(R.id.customer_type);
				hodlerView.desc = (TextView) convertView.findViewById(R.id.customer_content);
				hodlerView.gridView = (GridView) convertView.findViewById(R.id.customer_pic);
				convertView.setTag(hodlerView);
			}else {
				hodlerView = (HodlerView) convertView.getTag();
			}
			CustomerBean bean = list.get(position);
			hodlerView.orderno.setText(bean.getOrder_no());
			// The T separator in the server timestamp becomes a space for display.
			hodlerView.date.setText(bean.getDate_created().replace("T", " "));
			String status = "";
			// Only status 0 has a label, and any other status leaves the field blank.
			switch (bean.getStatus()) {
			case 0:
				status = "处理中";
				break;
			default:
				break;
			}
			hodlerView.handle.setText(status);
			String type = "";
			// Types 1 to 4 map to product quality, quantity, logistics and merchant service
			// labels, and any other value shows nothing.
			switch (bean.getComplain_type()) {
			case 1:
				type = "产品质量";
				break;
			case 2:
				type = "产品数量";
				break;
			case 3:
				type = "产品物流";
				break;
			case 4:
				type = "商家服务";
				break;
			default:
				break;
			}
			hodlerView.type.setText(type);
			if(bean.getContent() != null && !"".equals(bean.getContent())){
				hodlerView.desc.setVisibility(TextView.VISIBLE);
				hodlerView.desc.setText(bean.getContent());
			}else{
				hodlerView.desc.setVisibility(TextView.GONE);
			}
			// Images arrive as one string of URLs separated by | characters. An empty or null
			// string hides the grid.
			if("".equals(bean.getImages()) || bean.getImages() == null){
				hodlerView.gridView.setVisibility(GridView.GONE);
			}else{
				// The bar is escaped because split takes a regular expression, so "a|b" yields two
				// entries. Each binding of a row creates a new grid adapter over them.
				String[] images = bean.getImages().split("\\|");
				hodlerView.gridView.setVisibility(GridView.VISIBLE);
				hodlerView.gridView.setAdapter(new GridViewPicAdapter(context,images));
			}
			return convertView;
		}
		
		private class HodlerView{
			private TextView orderno;
			private TextView date;
			private TextView handle;
			private TextView desc;
			private TextView type;
			private GridView gridView;
		}
		
	}
	
	/**
	 * Handles the result codes: 1 is a JSON page, 2 asks for a reload from page 1, -2 carries a
	 * server error body, and -1 is a connection failure.
	 */
	public class CustomerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The spinners and the progress dialog are stopped first, whatever the code.
			onLoad();
			stopProgressDialog();
			// A failed page is asked for again by the next load.
			if((msg.what == -1 || msg.what == -2) && page > 1){
				page--;
			}
			switch (msg.what) {
				// 刷新列表
				case 2:
					page = 1;
					show();
					break;
				// 请求成功
				case 1:
					// A first page replaces the list, which covers both the initial load and
					// pull-to-refresh.
					if(page == 1){
						mList.clear();
					}
					if(msg.obj != null && !"".equals(msg.obj)){
						try {
							String temp = msg.obj.toString();
							JSONObject jsonObject = new JSONObject(temp);
							// count is the server's total number of complaints, and bindList uses
							// it to decide whether load-more stays on.
							int totalNum = jsonObject.getInt("count");
							String results = jsonObject.getString("results");
							// An empty results array adds nothing and skips bindList, so the
							// adapter is only refreshed.
							if(!"[]".equals(results)){
								JSONArray jsonArray = new JSONArray(results);
								for(int i = 0 ; i < jsonArray.length();i++){
									JSONObject obj = jsonArray.getJSONObject(i);
									CustomerBean bean = new CustomerBean();
									bean.setComplain_type(obj.getInt("complain_type"));
									bean.setContent(obj.getString("content"));
									bean.setDate_created(obj.getString("date_created"));
									bean.setId(obj.getInt("id"));
									bean.setImages(obj.getString("images"));
									bean.setOrder_no(obj.getString("order_no"));
									bean.setStatus(obj.getInt("status"));
									bean.setUser_id(obj.getLong("user_id"));
									bean.setUsername(obj.getString("username"));
									mList.add(bean);
								}
								bindList(totalNum);
							}else{
								if(adpter != null){
									adpter.notifyDataSetChanged();
								}
								// With no rows at all, load-more is turned off.
								if(mList.size() == 0){
									customer_list.setPullLoadEnable(false);
								}
							}
						} catch (JSONException e) {
							// On a parse error the exception is only printed, and rows already
							// added in this loop stay in mList.
							e.printStackTrace();
						}
					}else{
						if(adpter != null){
							adpter.notifyDataSetChanged();
						}
						if(mList.size() == 0){
							customer_list.setPullLoadEnable(false);
						}
					}
					break;
				// 服务器返回错误信息
				case -2:
					if(msg.obj != null && !"".equals(msg.obj)){
						try {
							// The error body is parsed as JSON and turned into text by
							// JosnUtils.JsonStrTrim before it is shown. A body that is not JSON
							// shows nothing.
							String mess  = JosnUtils.JsonStrTrim(new JSONObject(msg.obj.toString()));
							Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// 连接失败
				case -1:
					// The network toast appears only when the device reports no connection, so
					// other connection failures show nothing.
					if (!NetManager.instance().isNetworkConnected(getApplicationContext())) {
						AppUtils.toastNet(getApplicationContext());
						}
					break;
			}
			// Runs after every code, including codes that no case handles.
			setEmptyView();
	   }
	}
	
	/**
	 * Adapter for the image URLs of one complaint. Its context is the activity passed down from
	 * CustomerAdpter, which is what makes the cast to Activity in the click handler hold.
	 */
	private class GridViewPicAdapter extends BaseAdapter{
		Context context;
		private String[]  imagList;
		
		public GridViewPicAdapter(Context context,String[]  imagList) {
			this.context = context;
			this.imagList = imagList;
		}
		
		@Override
		public int getCount() {
			return imagList != null ? imagList.length: 0;
		}
		@Override
		public Object getItem(int position) {
			return imagList[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@TargetApi(Build.VERSION_CODES.ECLAIR)
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new GridViewViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adpter_grideview, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.images);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (GridViewViewHolder)convertView.getTag();
			}
			viewHolder.image.setTag(imagList[position]);
			if(imagList[position].equals(viewHolder.image.getTag())){
				// Images load through the shared ImageLoader with the application-wide display
				// options.
				ImageLoader.getInstance().displayImage(imagList[position],viewHolder.image, QuaraRioApplication.options);
			}
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LargerPictureActivity.class);
					// The whole array is copied into an ArrayList, so the viewer gets every URL
					// along with the tapped index, and type 1 is passed as it stands.
					List<String> list = new ArrayList<String>();
					for(int i=0;i<imagList.length;i++){
						list.add(imagList[i]);
					}
					intent.putExtra("currentIndex", position);
					intent.putStringArrayListExtra("data", (ArrayList<String>) list);
					intent.putExtra("type", 1);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
				}
			});
			return convertView;
		}
		private class GridViewViewHolder{
			private ImageView image;
		}
	}
}
