/*
 * Reads four optional drawables and one size from the view's XML attributes and places them around
 * the text.
 */
package com.quarario.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.quarario.activity.R;

/**
 * RadioButton whose compound drawables (attrs top, boottom, left, right) are drawn Size x Size.
 */
public class MyRadioButton extends RadioButton {

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
		// A size of 0, which is also the default, keeps each drawable at its intrinsic size.
		int size = a.getDimensionPixelSize(R.styleable.MyRadioButton_Size, 0);
		Drawable left = a.getDrawable(R.styleable.MyRadioButton_left);
		Drawable top = a.getDrawable(R.styleable.MyRadioButton_top);
		Drawable right = a.getDrawable(R.styleable.MyRadioButton_right);
		Drawable bottom = a.getDrawable(R.styleable.MyRadioButton_boottom);
		a.recycle();
		for (Drawable d : new Drawable[] { left, top, right, bottom }) {
			if (d != null) {
				// Bounds must be set here because setCompoundDrawables uses each drawable's
				// current bounds rather than its intrinsic size.
				d.setBounds(0, 0, size > 0 ? size : d.getIntrinsicWidth(), size > 0 ? size : d.getIntrinsicHeight());
			}
		}
		setCompoundDrawables(left, top, right, bottom);
	}
}
