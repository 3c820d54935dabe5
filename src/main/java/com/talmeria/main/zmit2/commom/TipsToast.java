/*
 * Replaces the toast's view with a row of an icon and white text on a translucent black
 * background. makeText builds one and routes its text through the overridden setText.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A toast with an optional icon before its text. */
public class TipsToast extends Toast {
	private final ImageView icon;
	private final TextView text;

	public TipsToast(Context context) {
		super(context);
		LinearLayout view = new LinearLayout(context);
		view.setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp converted to pixels: at density 2.0 this is 24 pixels.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		// ARGB: alpha 0xCC is 204 of 255, about 80 percent opaque.
		view.setBackgroundColor(0xCC000000);
		icon = new ImageView(context);
		text = new TextView(context);
		text.setTextColor(0xFFFFFFFF);
		view.addView(icon);
		view.addView(text);
		setView(view);
	}

	public static TipsToast makeText(Context context, String text, int duration) {
		TipsToast toast = new TipsToast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}

	/** 0 shows no icon. */
	public void setIcon(int iconResId) {
		// GONE rather than INVISIBLE, so a hidden icon takes no space before the text.
		icon.setVisibility(iconResId == 0 ? ImageView.GONE : ImageView.VISIBLE);
		if (iconResId != 0) {
			icon.setImageResource(iconResId);
		}
	}

	/**
	 * Overridden because Toast.setText expects the standard toast view, which setView replaced.
	 */
	@Override
	public void setText(CharSequence s) {
		text.setText(s);
	}
}
