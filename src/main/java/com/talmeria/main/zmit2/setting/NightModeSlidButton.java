package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.util.AttributeSet;

/** The switch for the night mode; its state starts from "isNightMode" in the "login" preferences. */
public class NightModeSlidButton extends SendMsgSlidButton {
	public NightModeSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs, context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isNightMode", false));
	}
}
