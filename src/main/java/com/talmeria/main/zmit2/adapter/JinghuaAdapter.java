/*
 * Binds each entry's name to the title line, adding "/" when its flag is "2", so "notes" shows as
 * "notes/". The detail line is always blank, and refreshData swaps in a new list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.View;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.JinghuaBean;
import com.talmeria.main.zmit2.chat.adapter.RowAdapter;
import com.talmeria.util.DateUtil;

import java.util.List;

/** A folder of a board's essence tree: its files and folders with their times. */
public class JinghuaAdapter extends RowAdapter<JinghuaBean> {
	public JinghuaAdapter(Context context, List<JinghuaBean> entries) {
		super(context, entries);
	}

	public void refreshData(List<JinghuaBean> entries) {
		items = entries;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, JinghuaBean entry, int position) {
		text(row, R.id.item_title, entry.getName() + ("2".equals(entry.getFlag()) ? "/" : ""));
		text(row, R.id.item_detail, "");
	}
}
