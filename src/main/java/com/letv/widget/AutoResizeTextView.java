package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;

/**
 * A one-line TextView that shrinks its text, from maxTextSize (default: the text size it was
 * given) down to minTextSize (default 8sp) in steps of one pixel, until the text fits its width.
 */
public class AutoResizeTextView extends TextView {
	private float mMaxTextSize;
	private float mMinTextSize;
	private final TextPaint mTestPaint = new TextPaint();

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView);
			mMaxTextSize = a.getDimension(R.styleable.AutoResizeTextView_maxTextSize, mMaxTextSize);
			mMinTextSize = a.getDimension(R.styleable.AutoResizeTextView_minTextSize, mMinTextSize);
			a.recycle();
		}
		setSingleLine(true);
	}

	private void resizeText(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		String text = getText().toString();
		mTestPaint.set(getPaint());
		float size = mMaxTextSize;
		mTestPaint.setTextSize(size);
		while (size > mMinTextSize && mTestPaint.measureText(text) > available) {
			size = Math.max(mMinTextSize, size - 1);
			mTestPaint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			resizeText(w);
		}
	}
}
