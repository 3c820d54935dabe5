/*
 * Adapts a country list for a letter-indexed picker: LetterAdapter calls bind for each row and
 * letter for its grouping, and updateListView swaps in another list and redraws.
 */
package com.talmeria.main.zmit2.register;

import android.content.Context;
import android.view.View;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.CountryBean;
import com.talmeria.main.zmit2.chat.adapter.LetterAdapter;

import java.util.List;

/** Countries A-Z with their area codes, each letter's first row headed by the letter. */
public class SortAdapter extends LetterAdapter<CountryBean> {
	public SortAdapter(Context context, List<CountryBean> countries) {
		super(context, countries);
	}

	public void updateListView(List<CountryBean> countries) {
		// Assigns the given list itself, then notifyDataSetChanged makes the ListView ask for its
		// rows again.
		items = countries;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, CountryBean country, int position) {
		header(row, country, position);
		text(row, R.id.item_title, country.getName());
		// The id is shown with a leading plus, so an id of 86 reads "+86".
		text(row, R.id.item_detail, "+" + country.getId());
	}

	@Override
	protected String letter(CountryBean country) {
		return country.getSortLetters();
	}
}
