/*
 * Reads the region table from the SQLite file named by QuaraRioApplication.databaseFilename. It
 * lists the child regions of a parent, looks up a region's name by id, or finds a region's parent
 * id by name. Each method closes its cursor and database in finally, so no connection stays open
 * between calls. Exceptions are printed and the method returns whatever it has built so far.
 */
package com.quarario.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.ProvinceCityCounty;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityCountyUtil {
	
	
	public static List<ProvinceCityCounty> getProvinceCityCountyList(Context context,int parentid){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ProvinceCityCounty> provinceList = null;
		String sql = "select region_id,parent_id,region_name from region where parent_id="+parentid;
		try {
			
			db = SQLiteDatabase.openOrCreateDatabase(QuaraRioApplication.databaseFilename, null);
			// The list is created only after the database opens, so a failure to open returns
			// null, while a failure mid-query returns the rows read so far.
			provinceList = new ArrayList<ProvinceCityCounty>();
			cursor = db.rawQuery(sql, null);
			// Walks every row; an empty result leaves the list empty rather than null.
			for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				ProvinceCityCounty pCityCounty =new ProvinceCityCounty();
				int region_id = cursor.getInt(cursor
		                .getColumnIndex("region_id"));
				int parent_id = cursor.getInt(cursor
		                .getColumnIndex("parent_id"));
				String region_name = cursor.getString(cursor
		    			.getColumnIndex("region_name"));
				pCityCounty.setRegion_id(region_id);
				pCityCounty.setParent_id(parent_id);
				pCityCounty.setRegion_name(region_name);
				
				
				provinceList.add(pCityCounty);
			}
			
 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		 
		return provinceList;
	}
	public static List<ProvinceCityCounty> getProvinceCityCountyListWithAll(Context context,int parentid,int regiontype){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ProvinceCityCounty> provinceList = null;
		// store_id and sort_order are selected, but only id, parent and name are copied into each
		// entry.
		String sql = "select region_id,parent_id,region_name,store_id,sort_order from region where parent_id="+parentid;
		try {
			
			db = SQLiteDatabase.openOrCreateDatabase(QuaraRioApplication.databaseFilename, null);
			provinceList = new ArrayList<ProvinceCityCounty>();
			// A leading entry with region_id 0 comes first, labelled by regiontype: one label when
			// it is 2 and another for any other value. With three child rows the list therefore
			// holds four entries.
			ProvinceCityCounty provinceCityCounty =new ProvinceCityCounty();
			provinceCityCounty.setRegion_id(0);
			if(regiontype==2){
				provinceCityCounty.setRegion_name("全部");
			}else{
				provinceCityCounty.setRegion_name("全国");
			}
			
			provinceList.add(provinceCityCounty);
			cursor = db.rawQuery(sql, null);
			for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				ProvinceCityCounty pCityCounty =new ProvinceCityCounty();
				 
				int region_id = cursor.getInt(cursor
		                .getColumnIndex("region_id"));
				int parent_id = cursor.getInt(cursor
		                .getColumnIndex("parent_id"));
				String region_name = cursor.getString(cursor
		    			.getColumnIndex("region_name"));
				pCityCounty.setRegion_id(region_id);
				pCityCounty.setParent_id(parent_id);
				pCityCounty.setRegion_name(region_name);
				provinceList.add(pCityCounty);
			}
			
 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		
		 
		return provinceList;
	}
	/**
	 * 获得用户地区信息
	 * 
	 * @param id 地区id
	 */
	public static String getRegionNameById(int id) {
		String sql = "select region_id,parent_id,region_name from region where region_id ="+id;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Stays null when no row has this id.
		String region_name = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(QuaraRioApplication.databaseFilename, null);
		    cursor = db.rawQuery(sql, null);
	        if (cursor.moveToFirst()) {
	            region_name = cursor.getString(cursor
	                    .getColumnIndex("region_name"));
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return region_name;
	}
	/**
	 * 根据地区名称获得父节点id
	 * @param name
	 * @return
	 */
	public static int getParentIdByName(SQLiteDatabase db , String name) {
		String sql = "select region_id,parent_id from region where region_name=?";
			Cursor cursor = null;
		int parent_id = 0;
		
		try {

		    // When several regions share a name only the first matching row is used; no match
		    // leaves 0, which callers cannot tell apart from a real parent id of 0.
		    cursor = db.rawQuery(sql, new String[]{name});
	        if (cursor.moveToFirst()) {
	        	parent_id = cursor.getInt(cursor
	                    .getColumnIndex("parent_id"));
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The caller's database is closed here as well, so it must not be used after this call
			// returns.
			if (db != null) {
				db.close();
			}
		}
		return parent_id;
	}
	/**
	 * 根据地区名称获得父节点id
	 * @param name
	 * @return
	 */
	public static int getParentIdByName(String name) {
		String sql = "select region_id,parent_id from region where region_name=?";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The matching region's parent_id, or 0 when none is found.
		int parent_id = 0;
		try {
			// Same lookup as the overload that takes a database, but this one opens and closes its
			// own.
			db = SQLiteDatabase.openOrCreateDatabase(QuaraRioApplication.databaseFilename, null);
		    cursor = db.rawQuery(sql, new String[]{name});
	        if (cursor.moveToFirst()) {
	        	parent_id = cursor.getInt(cursor
	                    .getColumnIndex("parent_id"));
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return parent_id;
	}
 
}
