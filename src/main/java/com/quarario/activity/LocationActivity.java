/*
 * Lets the user pick a city from a grid and returns the choice to the caller. On creation it
 * counts the rows of the local city_name table. If any exist, the grid is filled from the
 * database; otherwise the list is fetched from /location/full/ on a background thread, and the
 * handler parses the reply, shows it and stores it in the table, so later visits skip the network.
 * Tapping a cell finishes with result code 1 and the city's name, code and allowed regions as
 * extras.
 */
package com.quarario.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.LocationName;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.CodeUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements View.OnClickListener {
    private TextView currCity;
    private GridView hot_gridView;
    private QuaraRioApplication application;
    /**
     * Cities in grid order; the click listener relies on index i of this list backing cell i, so
     * it must be replaced together with the adapter.
     */
    private List<LocationName> mLocation;

    /**
     * Receives the fetch thread's messages on the main thread; each handled branch closes the
     * progress dialog opened by _initData.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:// 成功
                stopProgressDialog();
                if (msg.obj != null && !"".equals(msg.obj)) {
                    String result = msg.obj.toString();
                    // A reply of "[]" is skipped, leaving the empty list from _init. The TypeToken
                    // keeps the LinkedList<LocationName> element type that erasure would lose, so
                    // Gson builds LocationName objects rather than maps.
                    if (!"[]".equals(result)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<LinkedList<LocationName>>() {
                        }.getType();
                        mLocation = gson.fromJson(result, type);
                        hot_gridView.setAdapter(new HotCtiyAdpter(mLocation, LocationActivity.this));
                        // Persisting the list means the next _init finds a nonzero count and reads
                        // the table instead of calling the server.
                        setLocation(mLocation);
                    }
                }
                break;
            case -1:// 连接超时
                stopProgressDialog();
                // A timeout is reported as a network problem when the device is offline and as a
                // data problem otherwise.
                if (!NetManager.instance().isNetworkConnected(getApplicationContext())) {
                    AppUtils.toastNet(getApplicationContext());
                } else {
                    AppUtils.toastData(getApplicationContext());
                }
                break;
            case -2:// 失败
                stopProgressDialog();
                // The error body is parsed as JSON and its message extracted by
                // JosnUtils.JsonStrTrim; a body that is not JSON is only logged.
                if (msg.obj != null && !"".equals(msg.obj)) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(msg.obj.toString());
                        String errInfo = JosnUtils.JsonStrTrim(obj);
                        Toast.makeText(getApplicationContext(), errInfo, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    /**
     * Inserts one row per city with no clearing or conflict handling, so it relies on being called
     * only after the table was found empty; the database is closed when done.
     */
    protected void setLocation(List<LocationName> mLocation) {
        // 将城市位置 数据保存到本地数据库
        SQLiteDatabase db = application.helper.getWritableDatabase();
        for (int i = 0; i < mLocation.size(); i++) {
            LocationName obj = mLocation.get(i);
            ContentValues values = new ContentValues();
            values.put("id", obj.getId());
            values.put("name", obj.getName());
            values.put("code", obj.getCode());
            values.put("allowed_regions", obj.getAllowed_regions());
            values.put("allowed_regions_name", obj.getAllowed_regions_name());
            db.insert("city_name", null, values);
        }
        db.close();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        application = (QuaraRioApplication) getApplication();
        _init();
        AppManager.getAppManager().addActivity(this);
    }

    private void _init() {
        mLocation = new ArrayList<LocationName>();
        currCity = (TextView) findViewById(R.id.currCity);
        hot_gridView = (GridView) findViewById(R.id.hot_gridView);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // The city saved in preferences labels the current location; an empty value leaves the
        // layout's text.
        if (!"".equals(application.getPreferences().getString("city", ""))) {
            currCity.setText(application.getPreferences().getString("city", ""));
        }

        SQLiteDatabase db = application.helper.getWritableDatabase();
        // count(*) returns exactly one row even for an empty table, so moveToFirst succeeds and
        // "number" can be read.
        String sql = "select count(*)as number from city_name";
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int number = c.getInt(c.getColumnIndex("number"));
        c.close();
        db.close();
        // A nonempty table means an earlier fetch was stored, so neither a network call nor a
        // progress dialog is needed.
        if (number > 0) {
            mLocation = CodeUtils.getAllLocatioName(application);
            hot_gridView.setAdapter(new HotCtiyAdpter(mLocation, LocationActivity.this));
        } else {
            _initData();
        }
        setLister();
    }

    private void _initData() {
        startProgressDialog(R.string.loading);
        NetworkConnectGetThread thread = new NetworkConnectGetThread(handler, "/location/full/", 1);
        thread.start();
    }

    private void setLister() {
        hot_gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The city's code, not its id, goes out under the key "id".
                intent.putExtra("name", mLocation.get(position).getName());
                intent.putExtra("id", mLocation.get(position).getCode());
                intent.putExtra("allowed_regions", mLocation.get(position).getAllowed_regions());
                intent.putExtra("allowed_regions_name", mLocation.get(position).getAllowed_regions_name());
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        default:
            break;
        }

    }

    private class HotCtiyAdpter extends BaseAdapter {
        private List<LocationName> mList;
        private Context context;

        public HotCtiyAdpter(List<LocationName> list, Context context) {
            this.mList = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero cells.
            return (mList != null && mList.size() > 0) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCache cache;
            // Cell views are recycled: the TextView is looked up once and kept in the tag, so
            // reused cells skip findViewById.
            if (null == convertView) {
                cache = new ViewCache();
                convertView = LayoutInflater.from(context).inflate(R.layout.location_adpter, null);
                cache.name = (TextView) convertView.findViewById(R.id.city);
                convertView.setTag(cache);
            } else {
                cache = (ViewCache) convertView.getTag();
            }
            cache.name.setText(mList.get(position).getName());
            return convertView;
        }

        private class ViewCache {
            private TextView name;
        }
    }
}
