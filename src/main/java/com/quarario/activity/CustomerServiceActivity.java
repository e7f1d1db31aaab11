/*
 * Runs the screen for filing a complaint against one order, whose number arrives as the "order_no"
 * intent extra. On start it fetches that order over a background GET thread and shows its florist
 * id, deadline and price when the shared handler receives code 2. The user picks a complaint
 * category from a list popup and attaches up to three photos from the camera or a picker; mPhotos
 * holds their paths and also backs the grid adapter. Submitting uploads each photo in its own
 * AsyncTask, joins the returned file names, then posts the complaint JSON, and the handler's code
 * 1 closes the screen.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.bean.OrderDetail;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.DensityUtil;
import com.quarario.utils.ImageLoader;
import com.quarario.utils.ImageUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.utils.URLUtil;
import com.quarario.utils.UploadUtils;
import com.quarario.widget.ListConfirmOrderPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服投诉
 */

public class CustomerServiceActivity extends BaseActivity implements
		OnClickListener {
	private TextView order_query;
	private ImageView choice;
	private TextView order_price;
	private TextView order_time;
	private TextView order_name;
	private EditText order_no;
	private EditText customer_type;
	private EditText customer_desc;
	private ImageView clikImg;

	private TextView itBack;
	/**
	 * Set by doTakePhoto; onActivityResult treats a null value as "no picture" for camera results.
	 */
	private Uri photoUri;// 相机存储路径
	/**
	 * Complaint category code sent as complain_type; it is the 1-based index of the chosen popup
	 * entry.
	 */
	private String type = "";
	private File picFile;
	private GridView mGridView;
	private List<String> mPhotos;
	private GridViewPicAdapter adpter;
	public static final int activity_result_cropimage_with_data = 1007;
	public static final int activity_result_delet_data = 1008;
	private final int activity_result_camara_with_data = 1006;

	private PopupWindow mPopupWindow;
	private ListConfirmOrderPopupWindow listConfirmOrderPopupWindow;
	private RelativeLayout customerLayout;
	/**
	 * Folder on external storage where camera shots are written before they are added to mPhotos.
	 */
	private File uploadFileDir;
	/**
	 * Counts upload replies that were not "0" during one submit; compared with mPhotos.size() to
	 * decide when to post.
	 */
	private int fileNameNuber;
	private String imageName;
	/**
	 * Accumulates uploaded server file names, each followed by "|", and is sent as the images
	 * field.
	 */
	private String mImagePath = "";
	private String order_no_s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		// If the extra is absent this is null, and string concatenation in _initData then requests
		// "/orders/null/".
		order_no_s = this.getIntent().getStringExtra("order_no");
		mPhotos = new ArrayList<String>();
		_initView();
		AppManager.getAppManager().addActivity(this);
	}

	private void _initView() {
		order_query = (TextView) findViewById(R.id.service_query);
		order_price = (TextView) findViewById(R.id.service_price);
		order_time = (TextView) findViewById(R.id.service_time);
		order_name = (TextView) findViewById(R.id.service_name);
		order_no = (EditText) findViewById(R.id.service_order_no);
		customer_type = (EditText) findViewById(R.id.service_content);
		customer_desc = (EditText) findViewById(R.id.service_desc);
		mGridView = (GridView) findViewById(R.id.service_gridview);
		itBack = (TextView) findViewById(R.id.ibt_back);
		choice = (ImageView) findViewById(R.id.service_choice);
		clikImg = (ImageView) findViewById(R.id.service_img);
		customerLayout = (RelativeLayout) findViewById(R.id.service_sub);

		order_no.setText(order_no_s);
		// Camera shots are written to a QuaraRio folder under external storage.
		uploadFileDir = new File(Environment.getExternalStorageDirectory(),
				"/QuaraRio");
		customer_type.setText("产品质量");
		// Matches the first popup entry, since the popup's selection sets type to position + 1.
		type = "1";
		setListener();
		// The popup is built in CreatDialog after this call, but the service_choice click that
		// uses it can only happen once onCreate has returned.
		_initData();
		CreatDialog();
	}

	private void _initData() {
		// The reply comes back to the handler with what = 2, which fills the order fields and
		// stops the progress dialog.
		String url = "/orders/" + order_no_s + "/";
		this.startProgressDialog(R.string.loading);
		NetworkConnectGetThread mNetworkConnectGetThread = new NetworkConnectGetThread(
				handler, url, 2);
		mNetworkConnectGetThread.start();
	}

	private void setListener() {
		order_query.setOnClickListener(this);
		itBack.setOnClickListener(this);
		choice.setOnClickListener(this);
		clikImg.setOnClickListener(this);
		customerLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finish();
			break;
		case R.id.service_choice:
			this.listConfirmOrderPopupWindow
					.setAnimationStyle(R.style.popwindw_out_int);
			listConfirmOrderPopupWindow.showAtLocation(customer_type,
					Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the activity window while the category list shows; the popup's dismiss listener
			// sets alpha back to 1.0.
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			break;
		case R.id.service_img:
			// Caps attachments at three; the picker is also limited to the remaining slots.
			if (mPhotos.size() != 3) {
				createPhoto();
			} else {
				Toast.makeText(this, "你最多可以上传三张图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.service_sub:
			_submit();
			break;
		}
	}

	private void _submit() {
		if (TextUtils.isEmpty(order_no.getText())) {
			Toast.makeText(CustomerServiceActivity.this, "请输入订单号",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(customer_desc.getText())) {
			Toast.makeText(CustomerServiceActivity.this, "请输入问题描述",
					Toast.LENGTH_SHORT).show();
		} else {
			this.startProgressDialog(R.string.loading);
			// 重置上次提交的上传结果
			fileNameNuber = 0;
			mImagePath = "";
			if (mPhotos.size() != 0) {
				String picPath;
				for (int i = 0; i < mPhotos.size(); i++) {
					// The path that AppUtils.compressImage returns is the one uploaded, not the
					// stored path in mPhotos.
					picPath = AppUtils.compressImage(mPhotos.get(i));
					// One task per photo; completion is tracked only through fileNameNuber in
					// onPostExecute, so the complaint is posted once every upload has replied.
					new AysnImageLoade().execute(picPath);
				}
			} else {
				// With no photos the complaint is posted at once, with images left as "".
				setSumbit();
			}
		}
	}

	private void setSumbit() {
		Map<String, String> map = new HashMap<String, String>();
		// The intent's order number is sent, so the editable field only takes part in the empty
		// check in _submit.
		map.put("order_no", order_no_s);
		map.put("complain_type", type);
		map.put("content", customer_desc.getText().toString());
		map.put("images", mImagePath);
		String json = JosnUtils.tojson(map);
		NetworkConnectThread mNetworkConnectThread = new NetworkConnectThread(
				handler, "/complain/", json, 1);
		mNetworkConnectThread.start();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there. Every message
	 * first stops the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomerServiceActivity.this.stopProgressDialog();
			switch (msg.what) {
			// 网络错误
			case -1:
				// Code -1 is a request failure; the toast tells a lost connection apart from a
				// data error.
				NetManager mNetManager = NetManager.instance();
				if (!mNetManager.isNetworkConnected(getApplicationContext())) {
					AppUtils.toastNet(getApplicationContext());
				} else {
					AppUtils.toastData(getApplicationContext());
				}
				break;
			case -2:
				// Code -2 carries an error body, shown as trimmed JSON text; a body that fails to
				// parse is only logged.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						String json = JosnUtils.JsonStrTrim(jsonObject);
						Toast.makeText(getApplicationContext(), json,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case 1:
				// A successful complaint post reaches here.
				AppManager.getAppManager().removeActivity(MyOrderActivity.class);
				if (CustomerListActivity.mCustomerHandler != null) {
					Message msg2 = new Message();
					msg2.what = 2;
					// Called directly instead of being sent, so the list screen's handler runs
					// synchronously on this thread before finish.
					CustomerListActivity.mCustomerHandler.handleMessage(msg2);
				} else {
					// The list screen is started only when it has no live handler.
					Intent mIntent = new Intent(CustomerServiceActivity.this,
							CustomerListActivity.class);
					CustomerServiceActivity.this.startActivity(mIntent);
				}
				finish();
				break;
			case 2:
				if (msg.obj != null && !"".equals(msg.obj)) {
					String data = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data);
						OrderDetail orderDetail = new OrderDetail();
						// Any missing key throws JSONException, and then no order field is shown.
						orderDetail.setOrder_no(object.getString("order_no"));
						orderDetail.setOrder_price(object
								.getString("order_price"));
						orderDetail.setDeadline(object.getString("deadline"));
						orderDetail.setTo_florist_id(object
								.getString("to_florist_id"));
						setData(orderDetail);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				CustomerServiceActivity.this.stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示订单信息
	 * 
	 * @param mOrderDetail
	 */
	private void setData(OrderDetail mOrderDetail) {

		order_name.setText(mOrderDetail.getTo_florist_id());
		order_time.setText(mOrderDetail.getDeadline());
		// The price is shown with a 元 suffix, so a price of 50 displays as "50元".
		order_price.setText(mOrderDetail.getOrder_price() + "元");

	}

	private void CreatDialog() {
		List<String> arr = new ArrayList<String>();
		arr.add("产品质量");
		arr.add("产品数量");
		arr.add("产品物流");
		arr.add("商家服务");
		listConfirmOrderPopupWindow = new ListConfirmOrderPopupWindow(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, arr,
				LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.list_dir, null));
		listConfirmOrderPopupWindow
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});
		listConfirmOrderPopupWindow
				.setOnImageDirSelected(new ListConfirmOrderPopupWindow.OnImageDirSelected() {
					@Override
					public void selected(String floder, int position) {
						customer_type.setText(floder);
						// Maps the picked row to the category code, so 产品数量 at position 1 gives
						// "2".
						type = (position + 1) + "";
						listConfirmOrderPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 创建照片dialog
	 */
	private void createPhoto() {

		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(ll);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The layout fills the whole popup with a translucent black backdrop, and the buttons sit
		// at its bottom.
		layout.setBackgroundColor(Color.parseColor("#99000000"));
		layout.setGravity(Gravity.BOTTOM);
		layout.setPadding(DensityUtil.dp2px(this, 10), 0,
				DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 5));

		Button btn_photo = new Button(this); // 拍照按钮
		btn_photo.setText("拍照");
		btn_photo.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this,
						40)));
		btn_photo.setTextColor(getResources().getColor(
				R.color.class_left_text_bule));
		btn_photo.setGravity(Gravity.CENTER);
		btn_photo.setTextSize(18);
		btn_photo.setBackgroundResource(R.drawable.choice_photo_1_diolog);

		View view1 = new View(this);
		view1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.diptopx(this,
						0.5f)));
		view1.setBackgroundColor(Color.parseColor("#cecece"));

		final Button btn_picture = new Button(this); // 从手机选择
		btn_picture.setText("从手机选择");
		btn_picture.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this,
						40)));
		btn_picture.setTextColor(getResources().getColor(
				R.color.class_left_text_bule));
		btn_picture.setGravity(Gravity.CENTER);
		btn_picture.setTextSize(18);
		btn_picture.setBackgroundResource(R.drawable.choice_photo_2_diolog);

		View view2 = new View(this);
		view2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this,
						10)));

		Button btn_cancel = new Button(this); // 取消
		btn_cancel.setText("取消");
		btn_cancel.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this,
						40)));
		btn_cancel.setTextColor(getResources().getColor(
				R.color.class_left_text_bule));
		btn_cancel.setGravity(Gravity.CENTER);
		btn_cancel.setTextSize(18);
		btn_cancel.setBackgroundResource(R.drawable.choice_photo_3_diolog);

		btn_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {

					mPopupWindow.dismiss();
				}
				doTakePhoto();// 用户点击了从照相机获取
			}

		});
		btn_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}

				// The picker is told how many slots are left, so with one photo already attached
				// it allows two.
				SelectPhotosActivity.MAX_NUM = 3 - mPhotos.size();
				// Request code 1 is shared with the grid's preview screen; onActivityResult tells
				// their results apart by resultCode, not request code.
				startActivityForResult(new Intent(CustomerServiceActivity.this,
						SelectPhotosActivity.class), 1);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		// Tapping the backdrop outside the buttons closes the sheet.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		layout.addView(btn_photo);
		layout.addView(view1);
		layout.addView(btn_picture);
		layout.addView(view2);
		layout.addView(btn_cancel);
		mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popwindw_out_int);
		mPopupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();
	}

	protected void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			// imageName briefly holds the bare file name, then the full path; the full path is
			// what onActivityResult adds to mPhotos.
			imageName = getPhotoFileName();
			picFile = new File(uploadFileDir, imageName);
			if (!picFile.exists()) {
				// The empty file is created first so the camera app writes its output into it
				// through EXTRA_OUTPUT.
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			imageName = picFile.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, activity_result_camara_with_data);
		} catch (ActivityNotFoundException anf) {
			anf.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成照片文件名
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// 自己命名
		Date date = new Date(System.currentTimeMillis());
		// Names are IMG_ plus date and time to the second and .jpg, so two shots in the same
		// second share a file, and createNewFile is skipped for the second one.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case activity_result_camara_with_data:// 拍照
			if (photoUri != null) {
				// A photo is added only when it can be decoded into a bitmap; it also replaces the
				// add button's image.
				Bitmap bitmap = ImageUtils.compressImage(this, photoUri);
				if (bitmap != null) {
					clikImg.setImageBitmap(bitmap);
					mPhotos.add(imageName);
					bindGridView();
				}
			} else {
				Toast toast = Toast
						.makeText(CustomerServiceActivity.this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		default:
			break;

		}
		// These checks run for every request code. The picker's result appends and clears its
		// static selection; the preview's result replaces the whole list with the "data" extra.
		if (resultCode == activity_result_cropimage_with_data) {
			mPhotos.addAll(SelectPhotosActivity.mSelectedImage);
			SelectPhotosActivity.mSelectedImage.clear();
			bindGridView();
		} else if (resultCode == activity_result_delet_data) {
			mPhotos.clear();
			mPhotos.addAll(data.getStringArrayListExtra("data"));
			bindGridView();
		}
	}

	/**
	 * The adapter holds mPhotos itself, so after the first bind a refresh is enough for changes to
	 * show.
	 */
	private void bindGridView() {
		if (adpter == null) {
			adpter = new GridViewPicAdapter(CustomerServiceActivity.this,
					mPhotos);
			mGridView.setAdapter(adpter);
		} else {
			adpter.notifyDataSetChanged();
		}
	}

	private class AysnImageLoade extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			File file = new File(params[0]);
			// Runs off the main thread; UploadUtils returns "0" on failure, otherwise a JSON
			// reply.
			return UploadUtils.uploadFile(file, URLUtil.UPLODIMAG_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A "0" leaves the counter short of mPhotos.size(), so this submit never posts the
			// complaint.
			if ("0".equalsIgnoreCase(result)) {
				Toast.makeText(
						CustomerServiceActivity.this,
						"Upload photo failed!,网络无法访问或服务器出现错误!",
						Toast.LENGTH_LONG).show();
				CustomerServiceActivity.this.stopProgressDialog();
			} else {

				// The counter is bumped before the reply is parsed, so a reply without "filename"
				// still counts toward the total but adds no name, and that reply never runs the
				// completion check; it closes the dialog and shows the failure instead.
				fileNameNuber++;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String fileName = jsonObject.getString("filename");
					// The names follow the order replies arrive in, with a trailing separator, for
					// example "a.jpg|b.jpg|" for two uploads.
					mImagePath += fileName + "|";
					if (fileNameNuber == mPhotos.size()) {
						setSumbit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(
							CustomerServiceActivity.this,
							"Upload photo failed!,网络无法访问或服务器出现错误!",
							Toast.LENGTH_LONG).show();
					CustomerServiceActivity.this.stopProgressDialog();
				}
			}
		}
	}

	private class GridViewPicAdapter extends BaseAdapter {
		Context context;
		private List<String> imagList;

		public GridViewPicAdapter(Context context, List<String> images) {
			this.context = context;
			this.imagList = images;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			return imagList != null && imagList.size() > 0 ? imagList.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return imagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@TargetApi(Build.VERSION_CODES.ECLAIR)
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder pattern reuses recycled cells and their ImageView lookups.
			GridViewViewHolder holder = null;
			if (convertView == null) {
				holder = new GridViewViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adpter_grideview, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.images);
				convertView.setTag(holder);
			} else {
				holder = (GridViewViewHolder) convertView.getTag();
			}
			// The cell shows the image at that path through the shared ImageLoader.
			ImageLoader.getInstance().loadImage(getItem(position), holder.image);
			// A new listener is bound on each getView, so a recycled cell opens the image at its
			// current position.
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							LargerPictureActivity.class);
					intent.putExtra("currentIndex", position);
					intent.putStringArrayListExtra("data",
							(ArrayList<String>) imagList);
					// The preview opens with request code 1, and its replacement list returns
					// through resultCode activity_result_delet_data.
					intent.putExtra("type", 2);
					((Activity) context).startActivityForResult(intent, 1);
					((Activity) context).overridePendingTransition(
							R.anim.my_scale_action, R.anim.my_alpha_action);
				}
			});
			return convertView;
		}

		private class GridViewViewHolder {
			private ImageView image;
		}

	}
}
