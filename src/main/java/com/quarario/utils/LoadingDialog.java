package com.quarario.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quarario.activity.R;

public class LoadingDialog extends Dialog {
	private TextView tv;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.activity_custom_loding_dialog_layout);
		setCanceledOnTouchOutside(false);
		tv = (TextView) findViewById(R.id.tv);
	}

	@Override
	public void setTitle(int titleId) {
		tv.setText(titleId);
	}
}
