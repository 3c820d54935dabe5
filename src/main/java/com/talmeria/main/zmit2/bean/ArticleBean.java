/*
 * Plain holder for an article's fields, with getters and setters and no logic. Ids and counts are
 * kept as strings, so a caller such as OfflineDownloadService parses boardId and groupId to int
 * itself.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

/** An article in a list: a thread, or a reply that a list names. */
public class ArticleBean {
	/**
	 * Strings here, not ints as in PostBean; code that needs numbers must parse them.
	 */
	private String articleId;
	private String boardId;
	private String groupId;
	private String title;
	private String writer;
	/**
	 * Starts as an empty string rather than null, as do replyAndReading and attflag.
	 */
	private String writerImg = "";
	private String boardName;
	private String boardNameEn;
	/**
	 * Empty by default; this class does not keep it in step with readingNum and replyNum.
	 */
	private String replyAndReading = "";
	private String readingNum;
	private String replyNum;
	private String postTime;
	private String imgUrl;
	private String flagtype;
	private String attflag = "";
	/**
	 * source and orderId can be set but have no getter here.
	 */
	private String source;
	/**
	 * Null until setPicList is called; picNum is a separate count and is not derived from this
	 * list.
	 */
	private List<String> picList;
	private int picNum;
	private int orderId;
	/**
	 * Defaults to false.
	 */
	private boolean sticked;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getWriterImg() {
		return writerImg;
	}

	public void setWriterImg(String writerImg) {
		this.writerImg = writerImg;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public String getReplyAndReading() {
		return replyAndReading;
	}

	public void setReplyAndReading(String replyAndReading) {
		this.replyAndReading = replyAndReading;
	}

	public String getReadingNum() {
		return readingNum;
	}

	public void setReadingNum(String readingNum) {
		this.readingNum = readingNum;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getFlagtype() {
		return flagtype;
	}

	public void setFlagtype(String flagtype) {
		this.flagtype = flagtype;
	}

	public String getAttflag() {
		return attflag;
	}

	public void setAttflag(String attflag) {
		this.attflag = attflag;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public boolean isSticked() {
		return sticked;
	}

	public void setSticked(boolean sticked) {
		this.sticked = sticked;
	}

	/**
	 * Lists only the id, title, writer and picture-count fields, which is enough to tell articles
	 * apart.
	 */
	@Override
	public String toString() {
		return "ArticleBean [boardId=" + boardId + ", groupId=" + groupId + ", articleId=" + articleId
				+ ", title=" + title + ", writer=" + writer + ", picNum=" + picNum + "]";
	}
}
