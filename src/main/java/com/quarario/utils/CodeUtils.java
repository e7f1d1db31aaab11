package com.quarario.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.LocationName;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信验证码(表send_code, 30分钟内有效)与已开通城市(表city_name)
 */
public class CodeUtils {
	private static final long VALID_MS = 30 * 60 * 1000L;
	private static final String CITY_SQL = "select id,name,code,allowed_regions,allowed_regions_name from city_name";

	public void addCode(String phone, QuaraRioApplication app, String code) {
		ContentValues values = new ContentValues();
		values.put("phone", String.valueOf(phone));
		values.put("code", code);
		values.put("send_time", System.currentTimeMillis());
		app.helper.getWritableDatabase().insert("send_code", null, values);
	}

	/**
	 * 该手机号30分钟内收到的验证码, 以","连接; 没有时返回""
	 */
	public String getCode(String phone, QuaraRioApplication app) {
		Cursor c = app.helper.getWritableDatabase().rawQuery(
				"select code from send_code where phone=? and send_time>=?",
				new String[] { String.valueOf(phone), String.valueOf(System.currentTimeMillis() - VALID_MS) });
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	public static LocationName getLocationName(QuaraRioApplication app, String cityName) {
		if (cityName == null) {
			return null;
		}
		List<LocationName> list = queryCity(app, CITY_SQL + " where name=? limit 1", new String[] { cityName });
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<LocationName> getAllLocatioName(QuaraRioApplication app) {
		return queryCity(app, CITY_SQL, null);
	}

	private static List<LocationName> queryCity(QuaraRioApplication app, String sql, String[] args) {
		List<LocationName> list = new ArrayList<LocationName>();
		Cursor c = app.helper.getWritableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			LocationName obj = new LocationName();
			obj.setId(c.getInt(0));
			obj.setName(c.getString(1));
			obj.setCode(c.getInt(2));
			obj.setAllowed_regions(c.getString(3));
			obj.setAllowed_regions_name(c.getString(4));
			list.add(obj);
		}
		c.close();
		return list;
	}
}
