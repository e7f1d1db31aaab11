package com.quarario.datepicker.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheelview的数据适配接口 
 */
public interface WheelViewAdapter {
	/**
	 * 得到条目的数量
	 */
	int getItemsCount();

	/**
	 * 根据下标得到条目的视图
	 * @param index
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * @param convertView
	 * @param parent
	 * @return 得到空的条目
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个监听
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 去掉已经注册的监听
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
