/*
 * An AlertDialog with a custom layout that shows a tip title and a message, with confirm and
 * cancel buttons. The constructor only stores the texts; they reach the views in onCreate, when
 * the dialog is first shown. Confirm calls the optional listener and then dismisses the dialog;
 * cancel only dismisses it.
 */
package com.talmeria.main.zmit2.commom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.forum.R;

/**
 * 提示对话框
 */
public class TipsDialog extends AlertDialog {

	private String tip = "";
	private String msg = "";
	private TextView msgTv;
	private TextView tipTv;
	private Button okBtn;
	private Button cancelBtn;
	private Context context;
	private OnOkClickListener onOkClickListener;

	public TipsDialog(Context context, String tip, String msg) {
		super(context);
		this.context = context;
		this.tip = tip;
		this.msg = msg;
	}

	public TipsDialog(Context context, String tip, String msg, OnOkClickListener onOkClickListener) {
		this(context, tip, msg);
		setOnOkClickListener(onOkClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tips_dialog);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		tipTv.setText(tip);
		msgTv = (TextView) findViewById(R.id.tv_msg);
		msgTv.setText(msg);
		okBtn = (Button) findViewById(R.id.btn_confirm);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClick();
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Does nothing when no listener is set, so the two-argument constructor gives a dialog whose
	 * confirm button only closes it.
	 */
	public void onOkClick() {
		if (onOkClickListener != null) {
			onOkClickListener.onOkClick();
		}
	}

	public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
		this.onOkClickListener = onOkClickListener;
	}

	public interface OnOkClickListener{
		void onOkClick();
	}
}
