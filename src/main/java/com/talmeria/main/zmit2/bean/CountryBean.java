/*
 * Holds a name, an id and sortLetters as strings, all null until set, with no comparison or
 * ordering of its own.
 */
package com.talmeria.main.zmit2.bean;

/** A country with its telephone area code. */
public class CountryBean {
	private String name;
	private String id;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
