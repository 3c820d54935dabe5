package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;

import com.talmeria.forum.R;

import java.util.List;

/** Rows sorted by a first letter, each letter's first row headed by the letter. */
public abstract class LetterAdapter<T> extends RowAdapter<T> implements SectionIndexer {
	protected LetterAdapter(Context context, List<T> items) {
		super(context, items);
	}

	/** The sort letter of item. */
	protected abstract String letter(T item);

	/** Shows the letter header on the first row of its letter. */
	protected void header(View row, T item, int position) {
		String letter = letter(item);
		text(row, R.id.item_extra, letter)
				.setVisibility(position == getPositionForSection(letter.charAt(0)) ? View.VISIBLE : View.GONE);
	}

	/** The first row under letter section, or -1. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (letter(items.get(i)).toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return letter(items.get(position)).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
