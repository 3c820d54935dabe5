package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.util.AttributeSet;

/** The switch for showing titles as raw text; its state starts from "isShow" in the "login" preferences. */
public class SlidButton extends SendMsgSlidButton {
	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs, context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isShow", false));
	}
}
