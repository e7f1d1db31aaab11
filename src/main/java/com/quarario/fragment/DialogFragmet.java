/*
 * Shows a loading dialog with no title bar over a fully transparent window. It inflates the
 * progress layout and sets its message to a fixed loading text.
 */
package com.quarario.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quarario.activity.R;

public class DialogFragmet extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.infoway_customprogressdialog,
				container);

		// The window feature has to be requested before the dialog's content is shown, which is
		// why this happens before the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Fully transparent, so only the layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView loadingmsg = (TextView) view
				.findViewById(R.id.id_tv_loadingmsg);

		loadingmsg.setText("正在加载数据中...");

		return view;
	}

}
