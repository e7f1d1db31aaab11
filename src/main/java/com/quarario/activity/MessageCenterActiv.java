/*
 * Shows the server's messages in an XListView, 12 per page, newest first. Each request runs on a
 * NetworkConnectGetThread that posts its reply to handelr, where the what code picks the branch: 1
 * for a page of the list, 2 for a single-message fetch, and -1 or -2 for failures. The page field
 * is shared by refresh, load-more, scroll-to-end and the handler; the handler lowers it again when
 * a request fails. Tapping a row opens MessageDetailActivity and also fetches that message, and
 * that fetch reloads the first page.
 */
package com.quarario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.R;
import com.quarario.adpter.MessageCenterAdapter;
import com.quarario.bean.MessageBean;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.utils.SystemTime;
import com.quarario.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActiv extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {

	private TextView ibt_back;
	private XListView lv;
	/**
	 * 当前页码
	 */
	private int page = 1;
	private List<MessageBean> mList;
	private MessageCenterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		initView();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 初始化控件并加载数据
	 */
	public void initView() {

		mList = new ArrayList<MessageBean>();
		ibt_back = (TextView) findViewById(R.id.ibt_back);

		lv = (XListView) findViewById(R.id.lv);
		lv.setXListViewListener(this);

		lv.setOnScrollListener(this);

		setListener();
		// The dialog is stopped at the top of handleMessage, whatever code the reply carries.
		startProgressDialog(R.string.loading);
		initData();
	}

	/**
	 * 设置空view
	 */
	private void setEmptyView() {
		LinearLayout view = (LinearLayout) findViewById(R.id.emptyView);
		if (mList.size() == 0) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}

	}

	/**
	 * 请求消息列表数据
	 */
	private void initData() {
		// The page size 12 is also assumed by the handler's rollback check, by bindList and by
		// onScrollStateChanged, so all of them must change together.
		String url = "/message/?page=" + page
				+ "+&page_size=12&ordering=-date_created";
		NetworkConnectGetThread thread = new NetworkConnectGetThread(handelr,
				url, 1);
		thread.start();
	}

	/**
	 * 请求单条消息
	 */
	private void find(String id) {
		// The reply to this request (what 2) is not parsed. It only reloads the first page.
		String url = "/message/?id=" + id;
		NetworkConnectGetThread thread = new NetworkConnectGetThread(handelr,
				url, 2);
		thread.start();
	}

	/**
	 * Created on the activity's UI thread, so the replies posted from the request threads are
	 * handled there, where touching mList and the views is allowed.
	 */
	private Handler handelr = new Handler() {
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			// A failed page that has not come is asked for again by the next load.
			if ((msg.what == -1 || msg.what == -2) && page > 1 && mList.size() < page * 12) {
				// For example, if page 3 fails while 24 items are held, 24 < 36, so page returns
				// to 2 and the next load asks for page 3 again.
				page--;
			}
			switch (msg.what) {
			case 1:// 消息列表的数据
				if (msg.obj != null && !"".equals(msg.obj)) {
					String josn;
					// A page-1 reply replaces the list, and the adapter is told of every change; a
					// failed request (-1, -2) keeps the old items.
					if (page == 1) {
						mList.clear();
					}
					josn = msg.obj.toString();
					// A "[]" reply turns off both pulls, so pull-to-refresh stays off as well once
					// the list reaches its end.
					if(!"[]".equals(josn)){
						try {
							JSONArray array = new JSONArray(josn);
							JSONObject object;
							for (int i = 0; i < array.length(); i++) {
								object = array.getJSONObject(i);
								MessageBean bean = new MessageBean();
								bean.setId(object.getString("id"));
								bean.setContent(object.getString("content"));
								bean.setDate_createdl(object.getString("date_created"));
								bean.setIs_read(object.getBoolean("is_read"));
								bean.setStatus(object.getString("status"));
								bean.setTitle(object.getString("title"));
								bean.setUniqueid(object.getString("uniqueid"));
								bean.setUsername(object.getString("username"));
								mList.add(bean);
							}
							bindList();
						} catch (JSONException e) {
							e.printStackTrace();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}else{
						lv.setPullLoadEnable(false);
						lv.setPullRefreshEnable(false);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 2:
				String josn;
				josn = msg.obj.toString();
				// Reloading page 1 means the page-1 reply clears mList and rebuilds the list.
				page = 1;
				initData();
				break;
			case -2:
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						String error = JosnUtils.JsonStrTrim(object);
						Toast.makeText(getApplicationContext(), error,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:
				// The toast depends on whether the device is offline or the server sent something
				// unusable.
				if(!NetManager.instance().isNetworkConnected(getApplicationContext())){
					AppUtils.toastNet(getApplicationContext());
				}else {
					AppUtils.toastData(getApplicationContext());
				}
				break;

			default:
				break;
			}

			setEmptyView();
		}
	};

	/**
	 * 监听
	 */
	public void setListener() {
		ibt_back.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MessageCenterActiv.this,MessageDetailActivity.class);
					// Row 0 is treated as a header while pull-to-refresh is on, so the data index
					// is position − 1; once a "[]" reply has turned refresh off, positions map
					// directly.
					if(lv.getPullRefreshEnable()){
						intent.putExtra("msg", (Serializable)mList.get(position - 1));
						find(mList.get(position - 1).getId());
					}else{
						intent.putExtra("msg",(Serializable)mList.get(position));
						find(mList.get(position).getId());
					}
				startActivity(intent);
			}
		});
	}

	/**
	 * 绑定数据
	 */
	protected void bindList() {
		// This checks the whole list, so it only fires when the first page came back short. For
		// example, 7 items turn load-more off, while 24 items leave it on.
		if(mList.size()!=0&&mList.size() < 12){
			lv.setPullLoadEnable(false);
		}
		if (adapter == null) {
			adapter = new MessageCenterAdapter(MessageCenterActiv.this,mList);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both values are written by onScroll and read by onScrollStateChanged.
	 */
	private int tatolItem;
	private int lastItem;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Equal counts mean the last row is visible. For example, with 24 rows, first visible 18
		// and 6 visible, 18 + 6 = 24, and the next page is requested once scrolling stops, but
		// only while every page asked for has come back full (12 rows), so nothing is asked past
		// the end, nor again while a page (also one from onLoadMore) is on its way.
		if (tatolItem == lastItem && scrollState == SCROLL_STATE_IDLE && mList.size() == page * 12) {
			page++;
			initData();
			// After one second the header and footer are stopped, whether or not the reply has
			// arrived.
			handelr.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
				}
			}, 1000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		tatolItem = totalItemCount;
		// This is one past the index of the last visible row, so it equals tatolItem only when the
		// bottom row is on screen.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(SystemTime.getCurrentTime());
	}

	@Override
	public void onRefresh() {
		// mList is not cleared here; the old rows stay visible until the page-1 reply arrives and
		// the handler clears them.
		page = 1;
		initData();
		handelr.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page is raised without checking whether more data exists; if the request fails, the
		// handler's rollback undoes it.
		page = page + 1;
		initData();
		handelr.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

}
