/*
 * Holds one post's fields, with getters and setters and no logic. Its ids are ints, unlike
 * ArticleBean's strings, and OfflineDownloadService copies most of its fields into article_content
 * columns.
 */
package com.talmeria.main.zmit2.bean;

import java.util.ArrayList;

/** One post of a thread, as shown and as kept in the reading history. */
public class PostBean {
	/**
	 * OfflineDownloadService stores these ints directly as article_id, board_id and group_id.
	 */
	private int articleId;
	private int boardId;
	private int groupId;
	/**
	 * Has a setter but no getter here.
	 */
	private int orderId;
	private int contentType;
	private long browsingTime;
	private String boardsName;
	private String boardsNameEn;
	/**
	 * content, isfav and poster start as empty strings, so a post that never had them set writes
	 * "" rather than null into article_content.
	 */
	private String content = "";
	private String exp_level;
	private String favId;
	/**
	 * Null by default; OfflineDownloadService turns a null value into "" before storing it.
	 */
	private String headImg;
	private String isfav = "";
	private String nickName;
	private String poster = "";
	private String readNum;
	private String replyNum;
	/**
	 * A field of its own, not computed from readNum and replyNum.
	 */
	private String replyAndReadNum;
	private String time;
	private String title;
	private String source;
	/**
	 * Starts empty, so getRealImgUrls returns null only if setRealImgUrls was passed null.
	 */
	private ArrayList<String> realImgUrls = new ArrayList<String>();

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public long getBrowsingTime() {
		return browsingTime;
	}

	public void setBrowsingTime(long browsingTime) {
		this.browsingTime = browsingTime;
	}

	public String getBoardsName() {
		return boardsName;
	}

	public void setBoardsName(String boardsName) {
		this.boardsName = boardsName;
	}

	public String getBoardsNameEn() {
		return boardsNameEn;
	}

	public void setBoardsNameEn(String boardsNameEn) {
		this.boardsNameEn = boardsNameEn;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExp_level() {
		return exp_level;
	}

	public void setExp_level(String exp_level) {
		this.exp_level = exp_level;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getIsfav() {
		return isfav;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getReplyAndReadNum() {
		return replyAndReadNum;
	}

	public void setReplyAndReadNum(String replyAndReadNum) {
		this.replyAndReadNum = replyAndReadNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returns the list itself; adding to it changes this post.
	 */
	public ArrayList<String> getRealImgUrls() {
		return realImgUrls;
	}

	public void setRealImgUrls(ArrayList<String> realImgUrls) {
		this.realImgUrls = realImgUrls;
	}

	/**
	 * Lists only the ids, title and poster.
	 */
	@Override
	public String toString() {
		return "PostBean [boardId=" + boardId + ", groupId=" + groupId + ", articleId=" + articleId
				+ ", title=" + title + ", poster=" + poster + "]";
	}
}
