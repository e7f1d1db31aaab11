package com.quarario.datepicker.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	
	/**
	 * @return the no of items in wheel
	 */
	public int getItemsCount();

	/**
	 * @return item by index from the wheel
	 */
	public String getItem(int index);

	/**
	 * @return the maximum length of items texts
	 */
	public int getMaximumLength();
}
