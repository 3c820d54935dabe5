/*
 * Holds a news article's fields as strings, all null until set. The class has setters only, so the
 * values cannot be read back through it.
 */
package com.talmeria.main.zmit2.bean;

/** A news article or one of its replies. */
public class NewsBean {
	private String articleId;
	private String author;
	private String boardName;
	private String boardsNameEn;
	private String content;
	private String favId;
	private String groupId;
	private String img;
	/**
	 * A string here, as in PostBean, not a boolean.
	 */
	private String isfav;
	private String readNum;
	private String replyNum;
	private String source;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String time;
	private String title;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public void setBoardsNameEn(String boardsNameEn) {
		this.boardsNameEn = boardsNameEn;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
