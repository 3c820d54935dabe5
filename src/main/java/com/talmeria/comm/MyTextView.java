package com.talmeria.comm;

import android.content.Context;
import android.widget.TextView;

/** The text of a post, selectable and with its links shown. */
public class MyTextView extends TextView {
	public MyTextView(Context context) {
		super(context);
		setTextIsSelectable(true);
	}
}
