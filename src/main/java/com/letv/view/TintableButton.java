/*
 * Each drawable-state change re-checks the pressed flag. When pressed, PRESSED_TINT is laid over
 * the image with SRC_ATOP, so only the image's drawn pixels darken. Any other state clears the
 * colour filter, which also removes a filter set elsewhere.
 */
package com.letv.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose image is tinted darker while it is pressed, so a plain icon shows the
 * touch.
 */
public class TintableButton extends ImageButton {
	private static final int PRESSED_TINT = 0x55000000;

	public TintableButton(Context context) {
		super(context);
	}

	public TintableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
