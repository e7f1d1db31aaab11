/*
 * Splash screen that starts QuaraRioService with type 200. With no saved credentials, it waits two
 * seconds and opens MainActivity. Otherwise it logs in with the saved username and password. A
 * successful login reply (what 1) stores the token in the static QuaraRioApplication.token and
 * chains a user-info GET (what 2), which fills the static Id, name, uniqueid and phone. Every
 * message except a successful token reply ends at the shared code that opens MainActivity, so the
 * app moves on even when login or user info fails.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quarario.app.QuaraRioApplication;
import com.quarario.service.QuaraRioService;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuidePageActiivty extends Activity {
    /**
     * Holds the preferences with the saved "username" and "password".
     */
    private QuaraRioApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        application = (QuaraRioApplication) getApplication();
        //启动后台服务
        Intent intent = new Intent(GuidePageActiivty.this,QuaraRioService.class);
        intent.putExtra("type", 200);
        startService(intent);
        initData();
        AppManager.getAppManager().addActivity(this);
    }

    private void initData() {
        String username = application.getPreferences().getString("username",
                "");
        String password = application.getPreferences().getString("password",
                "");
        // Login is skipped only when both values are empty. If just one is empty, login is still
        // tried with the other.
        if ("".equals(username) && "".equals(password)) {
            // The field handler is already built at construction time, so it can be used here as a
            // timer. The posted Runnable bypasses handleMessage.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(GuidePageActiivty.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("password", password);
            String json = JosnUtils.tojson(map);
            NetworkConnectThread thread = new NetworkConnectThread(handler,
                    "/api-token-auth/", json, 1);
            thread.start();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -2:// 服务器错误
                if (msg.obj != null && !"".equals(msg.obj)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj
                                .toString());
                        String info = JosnUtils.JsonStrTrim(jsonObject);
                        Toast.makeText(GuidePageActiivty.this, info,
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case -1:// 超时or网络问题
                // A toast appears only when the device is offline. A failure while connected moves
                // silently to the main screen.
                if (!NetManager.instance().isNetworkConnected(
                        GuidePageActiivty.this)) {
                    AppUtils.toastNet(GuidePageActiivty.this);
                }
                break;
            case 1:
                if (msg.obj != null && !"".equals(msg.obj)) {
                    try {
                        String info = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(info);
                        String token = jsonObject.getString("token");
                        Log.i("TAG", "token received");
                        // An empty token falls through to the break and opens the main screen
                        // without user info.
                        if (token != null && !"".equals(token)) {
                            QuaraRioApplication.token = token;
                            // The username is read again from preferences and encoded. Tag 2 sends
                            // the reply to case 2.
                            NetworkConnectGetThread thread = new NetworkConnectGetThread(
                                    handler, "/users/userinfo/"
                                            + "?username="
                                            + Uri.encode(application.getPreferences()
                                                    .getString("username", "")),
                                    2);
                            thread.start();
                            // Returning skips the shared navigation below, so MainActivity opens
                            // only after the user-info reply.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (msg.obj != null && !"".equals(msg.obj)) {
                    String content = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // A missing key throws partway through and leaves the fields before it
                        // set. For example, with no "uniqueid", Id and name are stored but
                        // uniqueid and phone are not.
                        QuaraRioApplication.Id = jsonObject.getString("id");
                        QuaraRioApplication.name = jsonObject.getString("username");
                        QuaraRioApplication.uniqueid = jsonObject.getString("uniqueid");
                        QuaraRioApplication.phone = jsonObject.getString("mobile");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Shared exit for results -2, -1 and 2, and for a case 1 reply without a usable token.
            Intent intent = new Intent(GuidePageActiivty.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        };
    };

}
