package com.quarario.datepicker.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>Wheel scrolling starts when user touches wheel or invoke scroll methods.
 * It continues for a while after user raises their fingers.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
