/*
 * Builds a home screen from one layout: an auto-scrolling ad pager with a row of position dots, a
 * one-line rotating notice wheel, a category grid, feedback and cooperation buttons, and a
 * promotion image with a countdown. onCreateView creates the static homeHandler first.
 * onViewCreated then finds the views, fills the grid with default categories and starts three
 * NetworkConnectGetThreads whose codes 1, 2 and 4 match the handler cases that parse ads,
 * categories and notices. adList and imageViews1 are kept in the same order, so one index serves
 * the pager, its click target and the dots, and currentItem1 is shared by the scroll task and the
 * page listener. A Timer posts -20 once a second, and the handler counts hour, miu and sned down
 * on the main thread until the promotion opens.
 */
package com.quarario.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarario.activity.FeedbackActivity;
import com.quarario.activity.HuaJiNoticeActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.ProtocolActivity;
import com.quarario.activity.R;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.Advertisement;
import com.quarario.bean.FlowerName;
import com.quarario.bean.HuaJiNoticeBean;
import com.quarario.datepicker.wheelview.OnWheelClickedListener;
import com.quarario.datepicker.wheelview.WheelView;
import com.quarario.datepicker.wheelview.adapter.ArrayListWheelAdpter;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.utils.SystemTime;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomePageFragment extends Fragment implements View.OnClickListener {
	private List<Advertisement> adList; // 承载ad的list
	private List<FlowerName> productList;
	private List<ImageView> imageViews1; // ad的图片资源数据集
	private ViewPager vp;
	private GridView pagerpointgridview;
	private ScheduledExecutorService scheduledExecutorService1;
	/**
	 * Index of the ad page to show next. ScrollTask advances it on the executor thread and
	 * onPageSelected sets it when the user swipes, so automatic scrolling continues from the page
	 * the user chose.
	 */
	private int currentItem1 = 0;
	private WheelView mScrollTextView;
	private List<HuaJiNoticeBean> notices;
	private GridView home_class;
	private LinearLayout ll_feedback;
	private LinearLayout ll_cooperation;
	/**
	 * Static and replaced in each onCreateView; it must exist before _initData and onStart run,
	 * because both hand it to background work that posts back to it.
	 */
	public static HomeHandler homeHandler;

	private ImageView Seckill;
	private Timer timer;
	private TextView tv_hours;
	private TextView tv_minute;
	private TextView tv_second;
	private LinearLayout timeLayout;
	private RelativeLayout buyLayout;
	/**
	 * Remaining hours, minutes and seconds before the promotion opens; setSeckilBg sets them and
	 * each -20 message lowers them by one second.
	 */
	private int hour;
	private int miu;
	private int sned;
	/**
	 * Starts as a blank Advertisement and is replaced only when a reply carries a promotion ad
	 * whose toString differs, so a repeated reply with the same string form leaves a running
	 * countdown alone.
	 */
	private Advertisement seckill_ad = new Advertisement();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setTitle("");
		View view = inflater.inflate(R.layout.fragment_homepage,
				container, false);
		homeHandler = new HomeHandler();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		_findView(view);
	}
	
	private void _findView(View view) {
		timer = new Timer();
		adList = new ArrayList<Advertisement>();
		productList = new ArrayList<FlowerName>();
		imageViews1 = new ArrayList<ImageView>();
		notices = new ArrayList<HuaJiNoticeBean>();
		vp = (ViewPager) view.findViewById(R.id.vp); //广告及其下标
		pagerpointgridview = (GridView) view.findViewById(R.id.pagerpointgridView);
		vp.setOnPageChangeListener(new MyPageChangeListener1());
		mScrollTextView = (WheelView) view.findViewById(R.id.scroll_textview); //公告
		mScrollTextView.setWheelBackground(R.drawable.choice_photo_1_diolog);
		mScrollTextView.setWheelForeground(R.drawable.choice_photo_1_diolog);
		mScrollTextView.setDrawShadows(false);
		ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback); //留言
		ll_cooperation = (LinearLayout) view.findViewById(R.id.ll_cooperation); //合作
		home_class = (GridView) view.findViewById(R.id.homepage_class); //分类
		// 秒杀布局
		Seckill = (ImageView) view.findViewById(R.id.seckill);
		tv_hours = (TextView) view.findViewById(R.id.hour);
		tv_minute = (TextView) view.findViewById(R.id.minute);
		tv_second = (TextView) view.findViewById(R.id.seconds);
		timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
		buyLayout = (RelativeLayout) view.findViewById(R.id.buyLayout);
		// initClassData runs before setLister so the grid already has its list when clicks are
		// bound, and _initData comes last because its replies write into the lists created above.
		initClassData();
		setLister();
		_initData();
	}

	private void initClassData() {
		// pic_name drives the loop, so class_name must have at least as many entries; each alias
		// later selects the drawable named "index_" plus the alias.
		String[] className = getResources().getStringArray(R.array.class_name); //名字
		String[] pic_name = getResources().getStringArray(R.array.pic_name); //图片
		for (int i = 0; i < pic_name.length; i++) {
			FlowerName name = new FlowerName();
			name.setAlias(pic_name[i]);
			name.setName(className[i]);
			productList.add(name);
		}
		home_class.setAdapter(new MyGideViewClassAdpter(productList));
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLister() {
		ll_feedback.setOnClickListener(this);
		ll_cooperation.setOnClickListener(this);
		home_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A category click needs a logged-in id. With one, the category's id and grid
				// position go to the activity only when it implements the listener; without one,
				// the activity's login flow starts.
				if (QuaraRioApplication.Id != null) {
					if (getActivity() instanceof ClassificationFragment.onSearchProductListener) {
						((ClassificationFragment.onSearchProductListener) getActivity()).onArticleSelected(
										productList.get(position).getId(),
										position);
					}
				} else {
					((MainActivity) getActivity()).home_login();
				}
			}
		});
	}

	private void _initData() {
		// The last argument matches the handler case that parses each reply: 1 for ads, 2 for
		// categories, 4 for notices. The three threads run in parallel, so their replies may
		// arrive in any order.
		NetworkConnectGetThread thread = new NetworkConnectGetThread(homeHandler, "/advertisement/?ordering=-sort_order", 1);
		thread.start();
		NetworkConnectGetThread goods = new NetworkConnectGetThread(
				homeHandler, "/goods-categories/", 2);
		goods.start();
		NetworkConnectGetThread notice = new NetworkConnectGetThread(homeHandler, "/article/?article_type=1", 4);
		notice.start();
	}

	@Override
	public void onStart() {
		// A shut-down executor accepts no new tasks, so each onStart makes a fresh one; the first
		// advance comes after one second and then every two seconds.
		scheduledExecutorService1 = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService1.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (vp) {
				// 广告未加载时跳过，避免除零异常终止定时任务
				if (imageViews1.size() == 0) {
					return;
				}
				// Example with three ads: currentItem1 2 becomes (2 + 1) % 3 = 0, so the carousel
				// wraps to the first page. The page change is posted as message 3 so the ViewPager
				// is only touched on the main thread.
				currentItem1 = (currentItem1 + 1) % imageViews1.size();
				homeHandler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public void onStop() {
		// Stops the automatic scrolling while the fragment is not visible; onStart starts it
		// again.
		scheduledExecutorService1.shutdown();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Ends the countdown ticks so no further -20 messages are posted after the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task = null;
		}
		super.onDestroy();
	}

	public class HomeHandler extends Handler {
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment left its activity has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// One countdown tick. The do-while(false) block only gives the branches an exit, and
			// each inner break leaves the block, not the switch. Units borrow downward: at
			// 1:00:00, sned 0 becomes 59, miu 0 becomes 59 and hour drops to 0, shown as 00:59:59.
			case -20:
				do {
					if (hour == 0) {
						if (miu == 0) {
							// At 00:00:00 the promotion is open: the image becomes clickable, the
							// buy layout replaces the countdown and the timer is cancelled so the
							// ticks stop.
							if (sned == 0) {
								Seckill.setEnabled(true);
								buyLayout.setVisibility(View.VISIBLE);
								timeLayout.setVisibility(View.GONE);
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								if (task != null) {
									task = null;
								}
								break;
							} else {
								sned--;
								// hour and miu are both 0 in this branch, so prefixing "0" shows
								// "00".
								tv_hours.setText("0" + hour);
								tv_minute.setText("0" + miu);
								if (sned >= 10) {
									tv_second.setText(sned + "");
								} else {
									tv_second.setText("0" + sned);
								}
								break;
							}
						} else {
							tv_hours.setText("0" + hour);
							if (sned == 0) {
								sned = 59;
								miu = miu - 1;
								tv_second.setText(sned + "");
								if (miu >= 10) {
									tv_minute.setText(miu + "");
								} else {
									tv_minute.setText("0" + miu);
								}
								break;
							} else {
								sned--;
								if (sned >= 10) {
									tv_second.setText(sned + "");
									setTime();
								} else {
									tv_second.setText("0" + sned);
									setTime();
								}
							}
						}
					} else {
						if (sned == 0) {
							sned = 59;
							tv_second.setText(sned + "");
							if (miu == 0) {
								miu = 59;
								hour--;
								tv_minute.setText(miu + "");
								if (hour >= 10) {
									tv_hours.setText(hour + "");
								} else {
									tv_hours.setText("0" + hour);
								}
								break;
							} else {
								miu--;
								setTime();
							}
						} else {
							sned--;
							if (sned >= 10) {
								tv_second.setText(sned + "");
								setTime();
							} else {
								tv_second.setText("0" + sned);
								setTime();
							}
						}
					}
				} while (false);
				break;
			// Reloads ads and notices but not categories; this ads request carries no ordering
			// parameter.
			case -10:
				((MainActivity) getActivity()).setTitle("");
				NetworkConnectGetThread thread = new NetworkConnectGetThread(
						homeHandler, "/advertisement/", 1);
				thread.start();
				NetworkConnectGetThread notice = new NetworkConnectGetThread(
						homeHandler, "/article/?article_type=1", 4);
				notice.start();
				break;
			case -2:
				// The reply body is parsed as JSON and JosnUtils.JsonStrTrim turns it into the
				// toast text; a body that is not JSON is only logged.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject parser = new JSONObject(msg.obj.toString());
						String error_msg = JosnUtils.JsonStrTrim(parser);
						Toast.makeText(getActivity(), error_msg,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:
				// Chooses the message by connectivity: with a connection the data toast is shown,
				// without one the network toast.
				if (NetManager.instance().isNetworkConnected(getActivity())) {
					AppUtils.toastData(getActivity());
				} else {
					AppUtils.toastNet(getActivity());
				}
				break;
			case 3:
				// Posted by ScrollTask; moving to a different page fires onPageSelected, which
				// updates the dots and the click target.
				vp.setCurrentItem(currentItem1);
				break;
			case 1: // 加载ad
				if (msg.obj != null && !"".equals(msg.obj)) {
					String result = msg.obj.toString();
					try {
						JSONObject parser = new JSONObject(result);
						String results = parser.getString("results");
						// A reply whose results are exactly "[]" leaves the current ads, pages and
						// promotion untouched.
						if (!"[]".equals(results)) {
							adList.clear();
							JSONArray array = new JSONArray(results);
							for (int i = 0; i < array.length(); i++) {
								Advertisement ad = new Advertisement();
								JSONObject object = array.getJSONObject(i);
								String image = object.getString("image");
								String linkUrl = object.getString("linkurl");
								String start_time = object.getString("start_date");
								String end_time = object.getString("end_date");
								String posion = object.getString("position");
								String date_created = object.getString("deadline");
								long start = SystemTime.timeSecondLong(start_time);
								long creatd = 0;
								// A deadline that is null, the text "null" or empty leaves creatd
								// at 0. setSeckilBg turns that into a negative wait and shows the
								// promotion as open at once.
								if (date_created == null || "null".equals(date_created) || "".equals(date_created)) {
								} else {
									creatd = SystemTime.timeSecondLong(date_created);
								}
								long end = SystemTime.timeSecondLong(end_time);
								long currTime = System.currentTimeMillis();
								// Only ads whose start-to-end window contains the current time are
								// kept; the parsed times are compared straight against
								// currentTimeMillis.
								if (start <= currTime && currTime <= end) {
									ad.setName(object.getString("title"));
									ad.setImage(image);
									ad.setLinUrl(linkUrl);
									ad.setDate_created(creatd);
									ad.setStart_date(start);
									ad.setEnd_date(end);
									ad.setPosition(posion);
									if ("promotion".equals(posion)) { //设定秒杀
										// An ad at the "promotion" position feeds the promotion
										// image instead of the carousel.
										if (!seckill_ad.toString().equals(ad.toString())) {
											seckill_ad = ad;
											setSeckilBg();
										}
									} else {
										adList.add(ad);
									}
								}
							}
							// The image views are rebuilt in the same order as adList, so one
							// index addresses both in MyAdapter1 and setListView.
							imageViews1.clear();
							ImageView imageView;
							for (int i = 0; i < adList.size(); i++) {
								imageView = new ImageView(getActivity());
								Picasso.with(getActivity()).load(adList.get(i).getImage()).into(imageView);
								imageView.setBackgroundColor(Color.parseColor("#f4f4f4")); //背景
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageViews1.add(imageView);
							}
							// One dot column per ad, with the first dot marked; a new MyAdapter1
							// makes the pager reread adList and imageViews1.
							pagerpointgridview.setNumColumns(imageViews1.size());
							pagerpointgridview.setAdapter(new MyGridViewAdapter(imageViews1.size(), 0));
							vp.setAdapter(new MyAdapter1());
							if (!imageViews1.isEmpty()) {
								setListView(vp.getCurrentItem());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2: // 商品分类
				if (msg.obj != null && !"".equals(msg.obj)) {
					String result = msg.obj.toString();
					try {
						JSONObject parser = new JSONObject(result);
						int count = parser.getInt("count");
						String arrData = parser.getString("results");
						if (!"[]".equals(arrData)) {
							List<FlowerName> f_list = new ArrayList<FlowerName>();
							Gson gson = new Gson();
							// The TypeToken keeps the generic list type for Gson, which a plain
							// class literal would lose to erasure.
							Type type = new TypeToken<LinkedList<FlowerName>>() {
							}.getType();
							f_list = gson.fromJson(arrData, type);
							// The default categories from the resource arrays are dropped once the
							// server list is parsed; an empty or bad reply keeps the grid's list.
							productList.clear();
							for (int j = 0; j < f_list.size(); j++) {
								// Only the first 8 server categories are shown: with 11 in the
								// reply, indexes 0 to 7 are kept.
								if (j < 8) {
									productList.add(f_list.get(j));
								}
							}
							home_class.setAdapter(new MyGideViewClassAdpter(productList));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				if (msg.obj != null && !"".equals(msg.obj)) {
					String result = msg.obj.toString();
					try {
						JSONObject parser = new JSONObject(result);
						String data = parser.getString("results");
						if (!"[]".equals(data)) {
							notices.clear();
							// The listener is removed before bindNotice adds it back, so a
							// non-empty reply does not leave it registered twice.
							mScrollTextView.removeClickingListener(onClikLister);
							JSONArray array = new JSONArray(data);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								HuaJiNoticeBean bean = new HuaJiNoticeBean();
								bean.setArticle_type(object.getString("article_type"));
								bean.setAuthor(object.getString("author"));
								bean.setContent(object.getString("content"));
								bean.setDate_created(object.getString("date_created"));
								bean.setHits(object.getString("hits"));
								bean.setId(object.getInt("id"));
								bean.setOriginal(object.getString("original"));
								bean.setTitle(object.getString("title"));
								notices.add(bean);
							}
						}
						// Also runs after a reply with "[]", rebinding the wheel to the notices
						// already held.
						bindNotice();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	private void setListView(final int position) { // 刷新监听
		// The click target is bound for the page shown first and when a page becomes selected.
		// position indexes both imageViews1 and adList.
		imageViews1.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tapped ad's link page with its title, taking the ad at the same index
				// as the page.
				Intent intent = new Intent(getActivity(), ProtocolActivity.class);
				intent.putExtra("shopweb", adList.get(position).getLinUrl());
				intent.putExtra("title", adList.get(position).getName());
				startActivity(intent);
			}
		});
	}

	private class MyAdapter1 extends PagerAdapter {
		@Override
		public int getCount() {
			// adList and imageViews1 are rebuilt together, so their sizes match.
			return adList.size();
		}

		/**
		 * Pages are the prebuilt image views. The view itself is returned as the page key, which
		 * isViewFromObject compares by identity.
		 */
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(imageViews1.get(position));
			return imageViews1.get(position);
		}

		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null saves no pager state, and restoreState ignores whatever it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_feedback:  // 留言
			// Feedback needs a non-empty logged-in id while cooperation does not. Both open the
			// same screen and differ only by the "type" extra, 0 for feedback and 1 for
			// cooperation.
			if (QuaraRioApplication.Id != null && !"".equals(QuaraRioApplication.Id)) {
				Intent intent = new Intent(getActivity(), FeedbackActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			} else {
				((MainActivity) getActivity()).home_login();
			}
			break;
		case R.id.ll_cooperation: // 合作
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Timer runs its tasks on its own thread, so the task only posts -20 and leaves every view
	 * update to the handler on the main thread.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			homeHandler.sendEmptyMessage(-20);
		}
	};

	/**
	 * Pads minutes and hours to two digits, while callers set the seconds; for example miu 5 and
	 * hour 12 show "05" and "12".
	 */
	private void setTime() {
		if (miu >= 10) {
			tv_minute.setText("" + miu);
			if (hour >= 10) {
				tv_hours.setText("" + hour);
			} else {
				tv_hours.setText("0" + hour);
			}
		} else {
			tv_minute.setText("0" + miu);
			if (hour >= 10) {
				tv_hours.setText("" + hour);
			} else {
				tv_hours.setText("0" + hour);
			}
		}
	}

	/**
	 * Wheel rows are the notice titles in list order, so a clicked row index is also the index
	 * into notices; the wheel is cyclic with one row visible.
	 */
	public void bindNotice() {
		List<String> wellList = new ArrayList<String>();
		for (int i = 0; i < notices.size(); i++) {
			wellList.add(notices.get(i).getTitle());
		}
		ArrayListWheelAdpter<String> title = new ArrayListWheelAdpter<String>(
				getActivity(), wellList);
		mScrollTextView.setViewAdapter(title);
		mScrollTextView.addClickingListener(onClikLister);
		mScrollTextView.setCyclic(true);
		mScrollTextView.setVisibleItems(1);
	}

	OnWheelClickedListener onClikLister = new OnWheelClickedListener() {
		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) {
			synchronized (wheel.getClass()) {
				// itemIndex addresses notices directly, which holds while the wheel rows are built
				// from that same list.
				HuaJiNoticeBean bean = notices.get(itemIndex);
				Intent intent = new Intent(getActivity(), HuaJiNoticeActivity.class);
				intent.putExtra("msg", bean);
				startActivity(intent);
			}
		}
	};

	protected class MyGideViewClassAdpter extends BaseAdapter {
		private List<FlowerName> list;

		public MyGideViewClassAdpter(List<FlowerName> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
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
			// convertView is not reused, so every call inflates a new cell.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.adpter_class_flower, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(list.get(position).getName());
			// The drawable is found by name, "index_" plus the alias; getIdentifier returns 0 when
			// no such drawable exists.
			int resID = getActivity().getResources().getIdentifier("index_" + list.get(position).getAlias(), "drawable", getActivity().getPackageName());
			imageView.setImageResource(resID);
			return view;
		}
	}

	protected class MyGridViewAdapter extends BaseAdapter {
		int count;
		int position;

		MyGridViewAdapter(int count, int position) {
			this.count = count;
			this.position = position;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each dot is a 20 by 20 pixel image. With count 3 and position 1, the second dot gets
			// index_hei and the others index_hui.
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new AbsListView.LayoutParams(20, 20));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(R.drawable.index_hui);
			if (this.position == position) {
				imageView.setImageResource(R.drawable.index_hei);
			}
			return imageView;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class MyPageChangeListener1 implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A new dot adapter is built on each selection because MyGridViewAdapter fixes the
			// marked position when it is created.
			currentItem1 = position;
			pagerpointgridview.setAdapter(new MyGridViewAdapter(imageViews1.size(), position));
			setListView(position);
		}
	}

	private void setSeckilBg() { //秒杀
		if (seckill_ad != null) {
			Picasso.with(getActivity()).load(seckill_ad.getImage()).into(Seckill);
			// getDate_created holds the deadline parsed in the ad case, not a creation time;
			// dividing by 1000 turns the gap in milliseconds into whole seconds.
			long result = (seckill_ad.getDate_created() - System.currentTimeMillis()) / 1000; //距秒杀开始的秒数
			Seckill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ClassificationFragment.onSearchProductListener) getActivity()).onArticleSelected(19, -1); // 秒杀页
				}
			});
			// A deadline at or before now, including the 0 stored for a missing one, shows the buy
			// layout and starts no timer.
			if (result <= 0) { //直接秒杀
				Seckill.setEnabled(true);
				buyLayout.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.GONE);
			} else {
				Seckill.setEnabled(false);
				buyLayout.setVisibility(View.GONE);
				timeLayout.setVisibility(View.VISIBLE);
				// The timer fires at once, but the -20 message it posts runs on this same
				// main-thread handler, so hour, miu and sned below are already set when the first
				// tick is handled. A task runs on one timer only once, so a new promotion ad, or
				// one after a finished countdown, gets a fresh timer and task.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				task = new TimerTask() {
					public void run() {
						homeHandler.sendEmptyMessage(-20);
					}
				};
				timer.schedule(task, 0, 1000); //1秒
				// Example: 3725 seconds gives hour 3725 / 3600 = 1, miu (3725 - 3600) / 60 = 2 and
				// sned 3725 - 3600 - 120 = 5, shown as 01:02:05.
				hour = (int) result / 3600; //每小时3600秒
				miu = (int) ((result - (hour * 3600)) / 60);
				sned = (int) ((result - hour * 3600) - miu * 60);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Drops each ad image URL from Picasso's memory cache as the view goes away, so a new view
		// loads the images again.
		for (int i = 0; i < adList.size(); i++) {
			Picasso.with(getActivity()).invalidate(adList.get(i).getImage());
		}
		super.onDestroyView();
	}

}
