/*
 * Plain holder of four strings filled by setters; url, title and description have getters, while
 * pic is only stored.
 */
package com.talmeria.model;

/** An app the forum recommends. */
public class RecommendedApp {
	private String pic;
	private String url;
	private String title;
	private String description;

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
