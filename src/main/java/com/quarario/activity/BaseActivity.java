/*
 * Base class for the app's screens: it holds at most one loading dialog per activity and a helper
 * that hides the soft keyboard whenever a given view is touched.
 */
package com.quarario.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.quarario.utils.AppUtils;
import com.quarario.utils.LoadingDialog;

public class BaseActivity extends Activity {
	private LoadingDialog progressDialog;

	/**
	 * StartProgressDialog显示一个加载对话框
	 */
	public void startProgressDialog(int mDlgMsg) {
		// The title is applied only when the dialog is built. Because stopProgressDialog nulls the
		// field, each start after a stop creates a fresh dialog with the new title.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setTitle(mDlgMsg);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 结束进度条对话框
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 触摸v时关闭软键盘
	 */
	public void closeKeyBoard(View v, final Activity activity) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				AppUtils.closeSoftKeyboard(activity);
				// Returning false leaves the touch to the view's own handling after the keyboard
				// is closed.
				return false;
			}
		});
	}
}
