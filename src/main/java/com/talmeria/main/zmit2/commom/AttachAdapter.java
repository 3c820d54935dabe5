/*
 * Shows each attachment name as a row's title and sets the row's detail text to empty.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.view.View;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.adapter.RowAdapter;

import java.util.List;

/** The names of the files attached to a post. */
public class AttachAdapter extends RowAdapter<String> {
	public AttachAdapter(Context context, List<String> names) {
		super(context, names);
	}

	@Override
	protected void bind(View row, String name, int position) {
		text(row, R.id.item_title, name);
		text(row, R.id.item_detail, "");
	}
}
