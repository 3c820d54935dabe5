package com.talmeria.main.zmit2.chat.common;

import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.sortListview.PinyinComparatorCountry;

import java.util.Comparator;

/** Orders users by their first letter, "#" (no letter) last. */
public class PinyinComparatorUser implements Comparator<User> {
	@Override
	public int compare(User a, User b) {
		return PinyinComparatorCountry.compareLetters(a.getSortLetters(), b.getSortLetters());
	}
}
