/*
 * Shows one message passed as the serializable "msg" extra: its title, creation time and content.
 * Without the extra, the views keep their layout text.
 */
package com.quarario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarario.bean.MessageBean;
import com.quarario.utils.AppManager;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.ibt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MessageBean msg = (MessageBean) getIntent().getSerializableExtra("msg");
		if (msg != null) {
			((TextView) findViewById(R.id.title)).setText(msg.getTitle());
			// Each "T" in the creation time becomes a space; a null time leaves the date view
			// untouched.
			if (msg.getDate_createdl() != null) {
				((TextView) findViewById(R.id.date)).setText(msg.getDate_createdl().replace("T", " "));
			}
			((TextView) findViewById(R.id.content)).setText(msg.getContent());
		}
	}
}
