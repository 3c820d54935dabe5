// Stand-in for the Android-PickerView library (not served): a two-level picker shown as two
// list dialogs, the first for the group and the second for an item of that group.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class OptionsPickerView<T> {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<T> options1;
	private ArrayList<ArrayList<T>> options2;
	private String title;
	private int selected1, selected2;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	/**
	 * The linkage flag is ignored, so the second list always follows the chosen group, even when
	 * the library would keep it separate.
	 */
	public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
		this.options1 = options1;
		this.options2 = options2;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This stub has no wheels, so it ignores the flags, while the library's setCyclic makes each
	 * wheel loop.
	 */
	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
	}

	public void setSelectOptions(int option1, int option2) {
		selected1 = option1;
		selected2 = option2;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	private static CharSequence[] texts(ArrayList<?> items) {
		CharSequence[] texts = new CharSequence[items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.valueOf(items.get(i));
		}
		return texts;
	}

	public void show() {
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(texts(options1), selected1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int group) {
						dialog.dismiss();
						selected1 = group;
						new AlertDialog.Builder(context).setTitle(String.valueOf(options1.get(group)))
								.setSingleChoiceItems(texts(options2.get(group)), selected2, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int item) {
										dialog.dismiss();
										selected2 = item;
										if (listener != null) {
											listener.onOptionsSelect(group, item, 0);
										}
									}
								}).show();
					}
				}).show();
	}
}
