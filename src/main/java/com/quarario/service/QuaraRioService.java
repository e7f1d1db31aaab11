package com.quarario.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.LocationName;
import com.quarario.bean.ResultBean;
import com.quarario.utils.NetworkConnectService;

import java.util.LinkedList;
import java.util.List;

/**
 * 后台服务: type 200 preloads the served cities into table city_name when it is empty, so that
 * MainActivity's automatic city check finds them on a fresh install.
 */
public class QuaraRioService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("type", 0) == 200) {
			new Thread() {
				@Override
				public void run() {
					loadCity();
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private void loadCity() {
		QuaraRioApplication application = (QuaraRioApplication) getApplication();
		try {
			SQLiteDatabase db = application.helper.getWritableDatabase();
			if (DatabaseUtils.queryNumEntries(db, "city_name") > 0) {
				return;
			}
			ResultBean bean = new NetworkConnectService().NetworkConnectGet("/location/full/");
			if (bean.getCode() < 200 || bean.getCode() > 299) {
				return;
			}
			List<LocationName> list = new Gson().fromJson(bean.getResult(),
					new TypeToken<LinkedList<LocationName>>() {
					}.getType());
			db = application.helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (LocationName obj : list) {
					ContentValues values = new ContentValues();
					values.put("id", obj.getId());
					values.put("name", obj.getName());
					values.put("code", obj.getCode());
					values.put("allowed_regions", obj.getAllowed_regions());
					values.put("allowed_regions_name", obj.getAllowed_regions_name());
					db.insert("city_name", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
