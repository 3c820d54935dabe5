/*
 * An EditText that puts a clear icon in its end compound-drawable slot while it holds text and
 * empties itself when a touch ends over that slot. It listens to its own text changes, and
 * showClear swaps only the end drawable, keeping the other three.
 */
package com.talmeria.main.zmit2.sortListview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** A text field with a clear button at its end while it holds text. */
public class ClearEditText extends EditText implements TextWatcher {
	private final Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws at the bounds given, so they must be set; 20dp is 60px at
		// density 3.
		clear.setBounds(0, 0, size, size);
		showClear(false);
		addTextChangedListener(this);
	}

	private void showClear(boolean shown) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], shown ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The total right padding includes the icon's width, so a touch that ends in that strip
		// clears the text, but only while the icon is showing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reaching zero length hides the icon again, including after the clear itself.
		showClear(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
