package com.quarario.datepicker.wheelview.adapter;

import android.content.Context;

import java.util.List;

/**
 * Wheel of region names (province, city or district). Elements must be CharSequence.
 */
public class ArrayListCityWheelAdpter<T> extends AbstractWheelTextAdapter {
	private List<T> mList;

	public ArrayListCityWheelAdpter(Context context, List<T> list) {
		super(context);
		this.mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return (CharSequence) mList.get(index);
	}
}
