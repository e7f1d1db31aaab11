package com.quarario.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Wheel of the integers min..max, each formatted with format (plain number when null) and
 * followed by the label. With setSex(true) item 0 reads 男 and item 1 reads 女.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;
	private String label;
	private boolean sex;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		String text;
		if (sex) {
			text = index == 0 ? "男" : "女";
		} else {
			int value = minValue + index;
			text = format != null ? String.format(format, value) : Integer.toString(value);
		}
		return label != null ? text + label : text;
	}
}
