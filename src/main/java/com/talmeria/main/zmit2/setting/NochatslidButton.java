package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.util.AttributeSet;

import com.talmeria.model.StaticString;

/** The do-not-disturb switch of one chat; its state starts from StaticString.no_chat. */
public class NochatslidButton extends SendMsgSlidButton {
	public NochatslidButton(Context context, AttributeSet attrs) {
		super(context, attrs, StaticString.no_chat);
	}
}
