package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.util.AttributeSet;

/** The switch for the no-image mode; its state starts from "isNoImage" in the "login" preferences. */
public class noImageSlidButton extends SendMsgSlidButton {
	public noImageSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs, context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isNoImage", false));
	}
}
