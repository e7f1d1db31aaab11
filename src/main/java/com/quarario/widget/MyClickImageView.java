/*
 * Gives an ImageView a pressed look and a simple click hook. The shade follows the view's drawable
 * state.
 */
package com.quarario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that darkens while pressed; setOnClickIntent runs an OnViewClick on a click.
 */
public class MyClickImageView extends ImageView {

	public interface OnViewClick {
		void onClick();
	}

	public MyClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickIntent(final OnViewClick onViewClick) {
		// Replaces any click listener set earlier.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewClick.onClick();
			}
		});
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// The ARGB value is black at alpha 0x44, about 27 percent, laid over the image while
			// pressed and removed otherwise.
			setColorFilter(0x44000000);
		} else {
			clearColorFilter();
		}
	}
}
