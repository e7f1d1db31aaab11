/*
 * Shows a web page full-screen without a title bar. The URL comes from the intent extra "shopweb"
 * and the heading text from the extra "title".
 */
package com.quarario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarario.utils.AppManager;

public class ProtocolActivity extends Activity {
    private WebView strategywebview;
    private String shopweb;
    private String mToken;
    private String titleConxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_protocol);
        Intent intent = getIntent();
        shopweb = intent.getStringExtra("shopweb");
        titleConxt = intent.getStringExtra("title");
        FindViewById();
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Must run after setContentView because it looks up views in that layout, and it uses the
     * extras that onCreate has just stored.
     */
    protected void FindViewById() {
        strategywebview = (WebView) findViewById(R.id.strategywebview);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.title);
        TextView text = (TextView) findViewById(R.id.texttitle);
        text.setText(titleConxt);
        strategywebview.loadUrl(shopweb);
    }
}
