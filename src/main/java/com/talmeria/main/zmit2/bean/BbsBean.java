/*
 * Pairs a title with a list of ArticleBean entries; both stay null until set.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

/** One group of picked articles. */
public class BbsBean {
	private String bbsTitle;
	private List<ArticleBean> articles;

	public void setBbsTitle(String bbsTitle) {
		this.bbsTitle = bbsTitle;
	}

	public void setArticles(List<ArticleBean> articles) {
		this.articles = articles;
	}
}
