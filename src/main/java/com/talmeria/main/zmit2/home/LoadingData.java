/*
 * Builds its content in code: a dialog without a title, with a progress spinner and the
 * please_wait text side by side.
 */
package com.talmeria.main.zmit2.home;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.forum.R;

/** The small "please wait" dialog shown while a request runs. */
public class LoadingData extends Dialog {
	public LoadingData(Context context) {
		super(context);
		// The platform requires requestWindowFeature to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout view = new LinearLayout(context);
		view.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp; at density 1.5 this is 24 pixels, which is also used as the gap before the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.please_wait);
		text.setPadding(pad, 0, 0, 0);
		view.addView(text);
		setContentView(view);
	}
}
