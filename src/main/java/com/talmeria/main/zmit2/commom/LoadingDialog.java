package com.talmeria.main.zmit2.commom;

import android.app.Dialog;
import android.content.Context;

/** A dialog shown while something loads. */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
	}
}
