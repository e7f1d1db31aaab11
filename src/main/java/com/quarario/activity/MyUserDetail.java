/*
 * Shows the signed-in user's profile from the UserInfo singleton and lets the user edit name,
 * gender and birthday, then sends those fields to the server as JSON. Edits only change the
 * on-screen TextViews and the gender field; the singleton is updated from them only after the
 * background PUT thread reports success to the handler. Gender and birthday share one overlay
 * panel, with the month wheel reused as the gender wheel by swapping its adapter and scroll
 * listener. The avatar flow goes from a bottom popup to the camera or gallery, then to
 * ClipImageActivity, and the clipped bitmap is shown in the avatar view.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.UserInfo;
import com.quarario.clipimage.ClipImageActivity;
import com.quarario.datepicker.wheelview.OnWheelScrollListener;
import com.quarario.datepicker.wheelview.WheelView;
import com.quarario.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.quarario.fragment.MyFragment;
import com.quarario.thread.NetworkConnectPutThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.DensityUtil;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料 1.修改信息 2.修改头像
 * 
 */
public class MyUserDetail extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView ibt_back;// 返回按钮
	private ImageView iv_user;// 头像
	private TextView tv_user;// 修改头像
	private TextView tv_name;// 用户账号
	private TextView tv_uid;// 会员号
	private ImageView iv_real_name;// 编辑姓名按钮
	private TextView tv_real_name;// 显示用户姓名
	private ImageView iv_sex;// 编辑用户性别
	private TextView tv_sex;// 显示用户性别
	private ImageView iv_birthday;// 编辑出生日期按钮
	private TextView tv_birthday;// 出生日期
	/**
	 * Overlay holding the choice title and the three wheels; both pickers show it, and a touch
	 * anywhere on it hides it again.
	 */
	private View ll;// 弹出的wheelview
	private RelativeLayout user_submit;// 提交按钮
	/**
	 * monthWheel is shared: it lists months for the birthday picker and male/female for the gender
	 * picker, depending on which picker opened last.
	 */
	private WheelView yearWheel, monthWheel, dayWheel;// 滚轮选择
																			// 日期

	private int mYear, mMonth, mDay;// 现在年月日（日历）
	/**
	 * Parsed from the birthday text when the picker opens, so the wheels start on the value
	 * already shown.
	 */
	private int mCurrYear, mCurrMonth, mCurrDay;// 展示用户选中年月日
	private TextView choice;// 选择性别或生日

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_user_information);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	public void initView() {
		ibt_back = (TextView) findViewById(R.id.ibt_back);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_uid = (TextView) findViewById(R.id.tv_uid);

		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		iv_real_name = (ImageView) findViewById(R.id.iv_real_name);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		iv_birthday = (ImageView) findViewById(R.id.iv_birthday);

		ll = findViewById(R.id.ll);
		user_submit = (RelativeLayout) findViewById(R.id.user_submit);

		// The title and wheels are looked up inside the overlay, so the overlay must be found
		// first.
		choice = (TextView) ll.findViewById(R.id.choice);
		yearWheel = (WheelView) ll.findViewById(R.id.year);
		monthWheel = (WheelView) ll.findViewById(R.id.month);
		dayWheel = (WheelView) ll.findViewById(R.id.day);

		setListener();
		_initData();
	}

	private void _initData() {
		UserInfo info = UserInfo.getInstance();
		tv_uid.setText(UserInfo.getInstance().getUniqueid());
		tv_name.setText(info.getUserid());
		// A null or empty name leaves the field blank rather than showing "null".
		if (info.getReal_name() != null && !"".equals(info.getReal_name())) {
			tv_real_name.setText(info.getReal_name());
		} else {
			tv_real_name.setText("");
		}

		if (info.getGender() != null && !"".equals(info.getGender())) {
			gender = info.getGender();
			// "0" displays as male (男); any other non-empty code displays as female (女).
			if ("0".equals(gender)) {
				tv_sex.setText("男");
			} else {
				tv_sex.setText("女");
			}
		} else {
			tv_sex.setText("");
		}
		// "0000-00-00" is treated like an empty birthday and shown as blank.
		if (info.getBirthday() != null && !"".equals(info.getBirthday())
				&& !"0000-00-00".equals(info.getBirthday())) {
			tv_birthday.setText(info.getBirthday());
		} else {
			tv_birthday.setText("");
		}
	}

	public void setListener() {
		ibt_back.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		iv_real_name.setOnClickListener(this);
		iv_sex.setOnClickListener(this);
		iv_birthday.setOnClickListener(this);
		user_submit.setOnClickListener(this);
		// Any ACTION_DOWN on the overlay closes the picker. Returning true consumes every touch,
		// so views under the panel don't react while it is open.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ll.setVisibility(View.GONE);
					choice.setVisibility(View.GONE);
					break;
				default:
					break;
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
		case R.id.tv_user:
			createPhoto();
			break;
		case R.id.iv_real_name:
			updateName();
			break;
		// Gender and birthday set the title and show the overlay before the wheels are configured
		// for that mode.
		case R.id.iv_sex:
			choice.setText("选择性别");
			choice.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			getSex();
			break;
		case R.id.iv_birthday:
			choice.setText("选择出生日期");
			choice.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			getBirthday();
			break;
		case R.id.user_submit:
			_submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Submitted as is. It starts as "0", so if the profile had no gender and the user never
	 * scrolls the gender wheel, "0" is sent even though the label is blank.
	 */
	private String gender = "0";

	/**
	 * Reads the name and birthday straight from the TextViews, so the values sent are whatever the
	 * dialogs and wheels last wrote there. The progress dialog started here is closed by the
	 * handler on any reply.
	 */
	private void _submit() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("real_name", tv_real_name.getText().toString());
		map.put("gender", gender);
		map.put("birthday", tv_birthday.getText().toString());
		String json = JosnUtils.tojson(map);
		startProgressDialog(R.string.loading);
		NetworkConnectPutThread thread = new NetworkConnectPutThread(handler,
				"/member-info/" + QuaraRioApplication.Id + "/", json, 1);
		thread.start();
	}

	/**
	 * Runs on the main thread with the PUT thread's result. what 1 with a non-empty obj counts as
	 * success, -1 shows a data or network toast, and -2 shows the server's JSON message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case 1:

				if (null != msg.obj && !"".equals(msg.obj)) {
					// The singleton is updated only after success, from the same views that were
					// submitted, so a failed request leaves it unchanged.
					UserInfo.getInstance().setBirthday(tv_birthday.getText().toString());
					UserInfo.getInstance().setGender(gender);
					UserInfo.getInstance().setReal_name(tv_real_name.getText().toString());
					// The fragment's handler may be null when that fragment is not alive. Message
					// 3 is sent only when it exists.
					if (MyFragment.myHandler != null) {
						MyFragment.myHandler.sendEmptyMessage(3);
					}
				}

				break;
			case -1:
				// The toast depends on current connectivity: connected means a data error toast,
				// otherwise a network error toast.
				if (NetManager.instance().isNetworkConnected(MyUserDetail.this)) {
					AppUtils.toastData(MyUserDetail.this);
				} else {
					AppUtils.toastNet(MyUserDetail.this);
				}
				break;
			case -2:
				try {
					if (null != msg.obj && !"".equals(msg.obj)) {
						String data = msg.obj.toString();
						// The error body is parsed as JSON and reduced to display text. Malformed
						// JSON only prints a stack trace, and no toast appears.
						data = JosnUtils.JsonStrTrim(new JSONObject(data));
						Toast.makeText(MyUserDetail.this, data, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Opens a dialog with one text field. OK copies non-empty text into the name label, and an
	 * empty entry keeps the previous name. Nothing is sent until submit.
	 */
	private void updateName() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View activity_add_class = LayoutInflater.from(this).inflate(
				R.layout.activity_add_class, null);

		final EditText add_class = (EditText) activity_add_class
				.findViewById(R.id.add_class);

		final Dialog builder = new Dialog(this);
		builder.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				// The keyboard is requested from the show listener because the field must be on
				// screen before showSoftInput can attach to it.
				imm.showSoftInput(add_class, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// The dialog is shown before its window background and content view are set. The listener
		// above fires on this show.
		builder.show();

		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(activity_add_class);

		Button cancel_btn = (Button) activity_add_class
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons toggle the soft keyboard before dismissing, so it closes along with
				// the dialog.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				builder.dismiss();
			}
		});

		Button ok_btn = (Button) activity_add_class.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				builder.dismiss();
				String classdrices = add_class.getText().toString();
				if (!TextUtils.isEmpty(classdrices)) {
					tv_real_name.setText(classdrices);
				}
			}
		});

	}

	/**
	 * Shared by the year, month and day wheels in birthday mode. After any wheel stops, the day
	 * range is rebuilt for the chosen month and the date text is rewritten.
	 */
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			// Item indices are offsets: year index 40 gives 1990 and month index 1 gives February.
			int n_year = yearWheel.getCurrentItem() + 1950;// 年
			int n_month = monthWheel.getCurrentItem() + 1;// 月
			initDay(n_year, n_month);
			// Month and day are zero-padded to two digits. For example, indices 40, 4 and 6 give
			// "1990-05-07", the same yyyy-MM-dd form that getBirthday later splits.
			String birth = new StringBuilder().append((yearWheel.getCurrentItem() + 1950))
					.append("-")
					.append(monthWheel.getCurrentItem() + 1 < 10 ? ("0" + (monthWheel
							.getCurrentItem() + 1)) : (monthWheel.getCurrentItem() + 1)).append("-")
					.append(dayWheel.getCurrentItem() + 1 < 10 ? ("0" + (dayWheel
							.getCurrentItem() + 1)) : (dayWheel.getCurrentItem() + 1))
					.toString();
			tv_birthday.setText(birth);
		}
	};

	/**
	 * Sets up the three wheels for date entry. It shows the year and day wheels that gender mode
	 * hides, puts the month adapter and date listener back on the shared month wheel, and sizes
	 * the day wheel for today's month. It then moves the wheels to the stored birthday, or to
	 * today if none is stored. It always returns null.
	 */
	public View getBirthday() {
		Calendar calendar = Calendar.getInstance();
		yearWheel.setVisibility(View.VISIBLE);
		dayWheel.setVisibility(View.VISIBLE);
		// 设置当前时间
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Expects "yyyy-MM-dd". Any text that doesn't split into three integers would throw here.
        if(tv_birthday!=null&&!"".equals(tv_birthday.getText().toString())){
			String []brithdays=tv_birthday.getText().toString().split("-");
			mCurrYear=Integer.parseInt(brithdays[0]);
			mCurrMonth=Integer.parseInt(brithdays[1]);
			mCurrDay=Integer.parseInt(brithdays[2]);
        	
        }
		

		// 年
		NumericWheelAdapter	numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, mYear);
		// The year wheel runs from 1950 to the current year, so item index = year − 1950.
		numericWheelAdapter1.setLabel("年");
		numericWheelAdapter1.setSex(false);
		yearWheel.setViewAdapter(numericWheelAdapter1);
		yearWheel.setCyclic(true);// 可循环滚动
		yearWheel.addScrollingListener(scrollListener);

		// 月
		
		NumericWheelAdapter	numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		numericWheelAdapter2.setSex(false);
		monthWheel.setViewAdapter(numericWheelAdapter2);
		monthWheel.setCyclic(true);
		// Removes the gender listener so scrolling months no longer rewrites the gender.
		monthWheel.removeScrollingListener(scrollListener2);
		monthWheel.addScrollingListener(scrollListener);

		// 日
		initDay(mYear, mMonth);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(scrollListener);
		
		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);
		// Positions are offsets into the adapters: a stored 1990-05-07 selects year 40, month 4,
		// day 6.
		if(tv_birthday!=null&&!"".equals(tv_birthday.getText().toString())){
			yearWheel.setCurrentItem(mCurrYear-1950);
			monthWheel.setCurrentItem(mCurrMonth - 1);
			dayWheel.setCurrentItem(mCurrDay - 1);
		}else{
			yearWheel.setCurrentItem(mYear-1950);
			monthWheel.setCurrentItem(mMonth - 1);
			dayWheel.setCurrentItem(mDay - 1);
		}
		
		return null;
	}

	/**
	 * Returns the length of the month. Any year divisible by 4 counts as a leap year, so February
	 * has 29 days in 2024 and 28 in 2023. Month 4 returns 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * Replaces the day wheel's adapter with 1..getDay(year, month), zero-padded. Called whenever
	 * the month or year may have changed.
	 */
	private void initDay(int year, int month) {
		NumericWheelAdapter	numericWheelAdapter = new NumericWheelAdapter(this, 1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		numericWheelAdapter.setSex(false);
		dayWheel.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * Turns the shared month wheel into a two-item gender wheel. It hides the other wheels, makes
	 * it non-cyclic, swaps in the gender listener and selects the first item. It always returns
	 * null.
	 */
	public View getSex() {
		yearWheel.setVisibility(View.GONE);
		dayWheel.setVisibility(View.GONE);
			NumericWheelAdapter	numericWheelAdaptersex = new NumericWheelAdapter(this, 1, 2);
			numericWheelAdaptersex.setSex(true);
			monthWheel.setViewAdapter(numericWheelAdaptersex);
			monthWheel.setCyclic(false);
			monthWheel.removeScrollingListener(scrollListener);
			monthWheel.addScrollingListener(scrollListener2);
			monthWheel.setVisibleItems(7);
			monthWheel.setCurrentItem(0);

		return null;
	}

	private OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// Item 0 (value 1) is male with code "0", and item 1 is female with code "1". This
			// matches the decoding in _initData.
			int n_month = monthWheel.getCurrentItem() + 1;// 性别
			if (n_month == 1) {
				tv_sex.setText("男");
				gender = "0";
			} else {
				gender = "1";
				tv_sex.setText("女");

			}
		}
	};

	/**
	 * 照片
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Builds the avatar source menu in code. A full-screen translucent layer holds three buttons
	 * at the bottom: camera, gallery and cancel. Each button dismisses the popup before acting.
	 */
	private void createPhoto() {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		// #99000000 is black at about 60% opacity, dimming the screen behind the buttons.
		layout.setBackgroundColor(Color.parseColor("#99000000"));
		layout.setGravity(Gravity.BOTTOM);
		layout.setPadding(DensityUtil.dp2px(this, 10), 0,
				DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 5));

		Button button = new Button(this);
		button.setText("拍照");
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(this, 40)));
		button.setTextColor(getResources().getColor(R.color.class_left_text_bule));
		button.setGravity(Gravity.CENTER);
		button.setTextSize(18);
		button.setBackgroundResource(R.drawable.choice_photo_1_diolog);

		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.diptopx(this, (float) 0.5)));
		view.setBackgroundColor(Color.parseColor("#cecece"));

		Button button1 = new Button(this);
		button1.setText("从手机选择");
		button1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(this, 40)));
		button1.setTextColor(getResources().getColor(R.color.class_left_text_bule));
		button1.setGravity(Gravity.CENTER);
		button1.setTextSize(18);
		button1.setBackgroundResource(R.drawable.choice_photo_2_diolog);

		View view2 = new View(this);
		view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(this, 10)));
		Button button2 = new Button(this);
		button2.setText("取消");
		button2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(this, 40)));
		button2.setTextColor(getResources().getColor(R.color.class_left_text_bule));
		button2.setGravity(Gravity.CENTER);
		button2.setTextSize(18);
		button2.setBackgroundResource(R.drawable.choice_photo_3_diolog);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				startCapture();
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				startAlbum();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		// A tap on the dimmed area outside the buttons also closes the popup.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		layout.addView(button);
		layout.addView(view);
		layout.addView(button1);
		layout.addView(view2);
		layout.addView(button2);
		// The popup fills the screen so that its dimmed layer covers the whole activity.
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// 点击空白处时，隐藏掉pop窗口
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popwindw_out_int);
		// The layout itself is passed as the anchor view, and only the gravity places the popup.
		mPopupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Fixed external-storage file that the camera writes its photo to. It is later passed to the
	 * clip screen.
	 */
	public static final String path = Environment.getExternalStorageDirectory()
			+ "/QuaraRio/HJ_clip_head.jpg";
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and clip results apart.
	 */
	private final int activity_result_camara_with_data = 1006;
	private final int activity_result_cropimage_with_data = 1007;
	private final int activity_result_clip_with_data = 1008;
	
	/**
	 * 选择相册
	 */
	private void startAlbum() {
		// Tries the generic image chooser first. If no activity handles it, it falls back to
		// picking from the MediaStore images collection with the same request code.
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, activity_result_cropimage_with_data);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent,
						activity_result_cropimage_with_data);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Turns the gallery result into a file path. A file: URI gives its path directly, and any
	 * other scheme is looked up through the content resolver.
	 */
	public String getFilePath(Uri mUri) {

		String picPath = null;
		try {
			if (mUri.getScheme().equals("file")) {
				picPath = mUri.getPath();
			} else {
				picPath = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return picPath;
	}

	/**
	 * Reads the MediaStore DATA column from the first row of the query result for the URI.
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {

		String path = null;
		// 以下是多媒体数据库的方式，目前使用这种方式
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
		cursor.moveToFirst();
		path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		return path;

	}

	/**
	 * The photo goes to the fixed path, so the camera result is handled by reading that file
	 * rather than the returned intent.
	 */
	private void startCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));

		startActivityForResult(intent, activity_result_camara_with_data);
	}

	/**
	 * Only RESULT_OK is handled, so cancelling at any step leaves the avatar unchanged. Camera and
	 * gallery results both go on to clipping, and the clip result sets the avatar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case activity_result_camara_with_data:// 拍照

				startCropImageActivity(path);

				break;
			case activity_result_cropimage_with_data:// 选择相册

				// Gallery results carry the chosen image's URI in the intent data.
				startCropImageActivity(getFilePath(data.getData()));
				break;
			case activity_result_clip_with_data:// 剪切后的图片
				// The clip screen returns the saved image's path under the "HJ_crop_image" extra.
				// The avatar is decoded from that file and is only shown here, not uploaded.
				String cropImagePath = data
						.getStringExtra("HJ_crop_image");
				Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
				iv_user.setImageBitmap(bitmap);

				break;
			}

		}
	}

	/**
	 * Launches the clip screen for the given image with the clip request code, so its result comes
	 * back to onActivityResult.
	 */
	private void startCropImageActivity(String path) {

		ClipImageActivity.startActivity(this, path,
				activity_result_clip_with_data);
	}
}
