package com.quarario.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * city_name: the served cities (LocationActivity, QuaraRioService, CodeUtils).
 * send_code: SMS verification codes with their send time in ms (CodeUtils).
 */
public class MyDataBaseHelper extends SQLiteOpenHelper {

	public MyDataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table city_name(id integer primary key, name text, code integer, allowed_regions text, allowed_regions_name text)");
		db.execSQL("create table send_code(_id integer primary key autoincrement, phone text, code text, send_time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists city_name");
		db.execSQL("drop table if exists send_code");
		onCreate(db);
	}
}
