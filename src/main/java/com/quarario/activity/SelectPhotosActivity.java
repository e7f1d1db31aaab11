/*
 * Lets the user browse the device's JPEG and PNG images folder by folder. onCreate scans
 * MediaStore once, groups file names by parent folder into mImgs with one ImageFloder per folder,
 * then shows the largest folder in the grid. Selection lives in static fields: mSelectedImage is
 * cleared on each open, and together with MAX_NUM it fills the "完成(n/max)" label whenever message
 * 16 reaches mHandler. The folder popup switches the grid to another folder, and the done button
 * finishes with a result code defined in CustomerServiceActivity.
 */
package com.quarario.activity;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarario.adpter.CommonAdapter;
import com.quarario.adpter.MyUploadAdapter;
import com.quarario.bean.ImageFloder;
import com.quarario.utils.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选择图片（按文件夹浏览）；选中的完整路径放在 mSelectedImage，完成时返回 1007
 */
public class SelectPhotosActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so the picks stay reachable after this activity finishes; onCreate clears it, so
	 * each opening starts empty.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();
	/** 本次最多可选的张数，由调用者设置 */
	public static int MAX_NUM;
	/**
	 * Set in onCreate and nulled in onDestroy. Only message 16 has an effect, refreshing the count
	 * label.
	 */
	public static Handler mHandler;

	private GridView mGridView;
	private View mBottomLy;
	private TextView mChooseDir, mTotalCount, mComplect;
	private List<ImageFloder> mFloders = new ArrayList<ImageFloder>();
	/** 文件夹路径 -> 其中的图片文件名 */
	private Map<String, List<String>> mImgs = new HashMap<String, List<String>>();
	private CommonAdapter mDirAdapter;
	private PopupWindow mDirPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		AppManager.getAppManager().addActivity(this);
		mGridView = (GridView) findViewById(R.id.id_gridView);
		mBottomLy = findViewById(R.id.id_bottom_ly);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mTotalCount = (TextView) findViewById(R.id.id_total_count);
		mComplect = (TextView) findViewById(R.id.complect);
		mComplect.setOnClickListener(this);
		mChooseDir.setOnClickListener(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 16) {
					mComplect.setText("完成(" + mSelectedImage.size() + "/" + MAX_NUM + ")");
				}
			}
		};
		mSelectedImage.clear();
		mHandler.sendEmptyMessage(16);
		scanImages();
		// Index of the folder with the most images; on a tie the earlier folder stays, so counts
		// 3, 7, 7 pick index 1.
		int biggest = 0;
		for (int i = 1; i < mFloders.size(); i++) {
			if (mFloders.get(i).getCount() > mFloders.get(biggest).getCount()) {
				biggest = i;
			}
		}
		mDirAdapter = new CommonAdapter(this, mFloders, R.layout.list_dir_item);
		// With no images found, the grid gets no adapter and only "0张" is shown.
		if (mFloders.size() > 0) {
			showFloder(biggest);
		} else {
			mTotalCount.setText("0张");
		}
	}

	/** 通过媒体库找出所有 jpeg/png 图片，按所在文件夹分组 */
	private void scanImages() {
		// Rows come sorted by DATE_MODIFIED ascending, so each folder's firstImagePath is its
		// earliest-modified image, and names are stored in that order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows with no path or no parent directory are skipped.
			File parent = path == null ? null : new File(path).getParentFile();
			if (parent == null) {
				continue;
			}
			String dir = parent.getAbsolutePath();
			List<String> names = mImgs.get(dir);
			if (names == null) {
				names = new ArrayList<String>();
				mImgs.put(dir, names);
				ImageFloder floder = new ImageFloder();
				floder.setDir(dir);
				floder.setFirstImagePath(path);
				mFloders.add(floder);
			}
			// Only the file name is stored; showFloder passes the folder path separately to
			// MyUploadAdapter.
			names.add(new File(path).getName());
		}
		cursor.close();
		// Counts are filled only after the cursor is exhausted, once every name has been grouped.
		for (ImageFloder floder : mFloders) {
			floder.setCount(mImgs.get(floder.getDir()).size());
		}
	}

	private void showFloder(int position) {
		ImageFloder floder = mFloders.get(position);
		// Marks the folder as selected in the popup's adapter; the popup click handler then calls
		// notifyDataSetChanged to redraw it.
		mDirAdapter.setSelectId(position);
		mGridView.setAdapter(new MyUploadAdapter(this, mImgs.get(floder.getDir()), floder.getDir()));
		mChooseDir.setText(floder.getName());
		mTotalCount.setText(floder.getCount() + "张");
	}

	private void showDirPopup() {
		if (mDirPopup == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.list_dir, null);
			ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
			listView.setAdapter(mDirAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					showFloder(position);
					mDirAdapter.notifyDataSetChanged();
					mDirPopup.dismiss();
				}
			});
			// The popup is focusable, and the background drawable together with
			// setOutsideTouchable lets a touch outside dismiss it.
			mDirPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mDirPopup.setBackgroundDrawable(new BitmapDrawable());
			mDirPopup.setOutsideTouchable(true);
			mDirPopup.setAnimationStyle(R.style.popwindw_out_int);
		}
		// Built once and reused. It is shown at the bottom of the window, offset upward by the
		// bottom bar's height.
		mDirPopup.showAtLocation(mBottomLy, Gravity.BOTTOM, 0, mBottomLy.getHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complect:
			// Only a result code is set, with no data Intent; the picks remain in the static
			// mSelectedImage.
			setResult(CustomerServiceActivity.activity_result_cropimage_with_data);
			finish();
			break;
		case R.id.id_choose_dir:
			showDirPopup();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled so the static field stops holding this page's anonymous Handler, and through it
		// the activity.
		mHandler = null;
	}
}
