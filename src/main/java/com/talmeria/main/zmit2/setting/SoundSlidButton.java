package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.util.AttributeSet;

/** The switch for the chat sound; its state starts from "chat_sound" in the "login" preferences. */
public class SoundSlidButton extends SendMsgSlidButton {
	public SoundSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs, context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("chat_sound", true));
	}
}
