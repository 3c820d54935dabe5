package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** An on/off switch for a third-party account binding. */
public class UISwitchButton extends CheckBox {
	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
