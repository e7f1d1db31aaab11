package com.quarario.datepicker.wheelview;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever an item of the wheel is clicked:
 * <li> if it is a current item, scrolling is started to the center
 * <li> if it is not current item, it is just focused
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
