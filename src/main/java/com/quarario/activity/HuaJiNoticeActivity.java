/*
 * Shows one notice passed in as the serializable extra "msg": onCreate reads it before initView,
 * which binds its title, content, author and creation date to the text views, and the back button
 * just finishes the screen.
 */
package com.quarario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarario.bean.HuaJiNoticeBean;

public class HuaJiNoticeActivity extends BaseActivity {

    private TextView title;
    private TextView content;
    private TextView author;// 作者名称
    private TextView date;
    private HuaJiNoticeBean messg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todaynotice);
        messg = (HuaJiNoticeBean) getIntent().getSerializableExtra("msg");
        initView();
    }

    private void initView() {
        findViewById(R.id.ibt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        author = (TextView) findViewById(R.id.author);
        date = (TextView) findViewById(R.id.date);
        // Without the extra the views are left as inflated; the creation date has its "T"
        // separator replaced by a space, so "yyyy-MM-ddTHH:mm:ss" reads as "yyyy-MM-dd HH:mm:ss".
        if (messg != null) {
            date.setText("发布日期:" + messg.getDate_created().replace("T", " "));
            author.setText("作者:" + messg.getAuthor());
            title.setText(messg.getTitle());
            content.setText(messg.getContent());
        }

    }

}
