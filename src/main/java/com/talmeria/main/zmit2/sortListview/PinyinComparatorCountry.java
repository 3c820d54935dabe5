package com.talmeria.main.zmit2.sortListview;

import com.talmeria.main.zmit2.bean.CountryBean;

import java.util.Comparator;

/** Orders countries by their first letter, "#" (no letter) last. */
public class PinyinComparatorCountry implements Comparator<CountryBean> {
	@Override
	public int compare(CountryBean a, CountryBean b) {
		return compareLetters(a.getSortLetters(), b.getSortLetters());
	}

	/** Compares two sort letters, with "#" after every letter. */
	public static int compareLetters(String a, String b) {
		if (a.equals(b)) {
			return 0;
		}
		if (a.equals("#")) {
			return 1;
		}
		if (b.equals("#")) {
			return -1;
		}
		return a.compareTo(b);
	}
}
