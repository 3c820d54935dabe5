/*
 * Base adapter: getView inflates item_row only when no recycled view is given, then hands it to
 * the subclass's bind, which fills fields through text.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.forum.R;

import java.util.List;

/** A list of items shown in the two-line row layout. */
public abstract class RowAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> items;

	protected RowAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	/** Fills row for item. */
	protected abstract void bind(View row, T item, int position);

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
		}
		// A recycled row still holds the previous item's texts and visibilities, so bind must set
		// every field it uses.
		bind(view, items.get(position), position);
		return view;
	}

	protected static TextView text(View row, int id, CharSequence text) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		// Undoes a GONE left by an earlier bind of this recycled row.
		view.setVisibility(View.VISIBLE);
		return view;
	}
}
