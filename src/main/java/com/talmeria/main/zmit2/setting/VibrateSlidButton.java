package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.util.AttributeSet;

/** The switch for vibrating on chat messages; its state starts from "chat_vibrate" in the "login" preferences. */
public class VibrateSlidButton extends SendMsgSlidButton {
	public VibrateSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs, context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("chat_vibrate", true));
	}
}
