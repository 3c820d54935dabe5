/*
 * Shows and hides user feedback through one lazily created shared instance: toast-style tips, an
 * indeterminate loading dialog, and a confirm/cancel dialog built with MaterialDialog. Only the
 * loading dialog is kept, in mProgressdialog, so showLoadingDialog, dismissLoadingDialog and
 * isShowingDialog all act on the one shown last.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.forum.R;

public class TipsFactory {
	
	private TipsToast tipsToast = null;
	private LoadingDialog loadingDialog = null;
	private TipsDialog tipsDialog = null;
	private MaterialDialog mProgressdialog;
	private static TipsFactory tipsFactory = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every caller
	 * shares one mProgressdialog.
	 */
	public static TipsFactory getInstance(){
		if(tipsFactory == null){
			tipsFactory = new TipsFactory();
		}
		
		return tipsFactory;
	}
	
	/**
	 * 1.显示信息小贴士
	 * @param context
	 * @param iconResId 可传参0
	 * @param msg
	 */
	public void showTips(Context context,int iconResId,String msg){
		tipsToast = new TipsToast(context);
		if(tipsToast!=null){
			if(android.os.Build.VERSION.SDK_INT<14){
				tipsToast.cancel();
			}
		}else{
			tipsToast = TipsToast.makeText(context, msg, TipsToast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(msg);
	}
	
	/**
	 * 2.显示loading提示
	 * @param context
	 */
	public void showLoadingDialog(Context context){
		Log.e("showLoadingDialog","show");
		// false picks the non-horizontal (circular) indeterminate style.
		showIndeterminateProgressDialog(false, context);
	}
	
	/**
	 * Each call builds a new dialog and replaces mProgressdialog, closing the one before, so the
	 * one shown can be dismissed through dismissLoadingDialog.
	 */
	private void showIndeterminateProgressDialog(boolean horizontal, Context context) {
		if (mProgressdialog != null && mProgressdialog.isShowing()) {
			mProgressdialog.dismiss();
		}
        // progress(true, 0) makes the bar indeterminate, so the maximum of 0 is not used; show()
        // builds and displays the dialog in one step.
        mProgressdialog = new MaterialDialog.Builder(context)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(horizontal)
                .show();
    }
	/**
	 * 3.显示提示对话框
	 * @param context
	 * @param tip
	 * @param msg
	 */
	public void showTipsDialog(Context context,String tip,String msg,MaterialDialog.SingleButtonCallback callback){
		
		// The built dialog is not stored in any field, so dismissTipsDialog and isShowingDialog do
		// not see it; callback runs only when the positive button is pressed.
		new MaterialDialog.Builder(context)
                .title(tip)
        		.content(msg)
                .positiveText(R.string.zmit_user_dialog_select)
                .negativeText(R.string.zmit_user_dialog_cancel)
        		.onPositive(callback)
                .show();
	}
	
	
	/**
	 * 4.隐藏loading提示
	 */
	public void dismissLoadingDialog(){
		// Does nothing when no loading dialog was ever shown or it is already closed, so it may be
		// called more than once.
		if(mProgressdialog!=null&&mProgressdialog.isShowing())
			mProgressdialog.dismiss();
	}
	
	/**
	 * 5.隐藏提示框
	 */
	public void dismissTipsDialog(){
		if(tipsDialog!=null&&tipsDialog.isShowing())
			tipsDialog.dismiss();
	}
	public boolean isShowingDialog(){
		return mProgressdialog!=null&&mProgressdialog.isShowing();
	}
       
}
