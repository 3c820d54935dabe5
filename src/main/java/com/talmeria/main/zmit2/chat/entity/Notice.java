/*
 * Holds one notice as plain strings behind getters and setters, with no checks or derived values.
 * MsgManager.displayMsg fills noticeFrom from a message's sender, content from its content and
 * noticeTime from its post time in milliseconds written as decimal text, then passes it to
 * ActivityNoticeDao.insert, leaving the board, group and article ids null.
 */
package com.talmeria.main.zmit2.chat.entity;

/** A notice that someone replied to one of the user's topics. */
public class Notice {
	private String noticeFrom;
	private String content;
	private String noticeTime;
	private String boardId;
	private String groupId;
	private String articleId;

	public String getNoticeFrom() {
		return noticeFrom;
	}

	public void setNoticeFrom(String noticeFrom) {
		this.noticeFrom = noticeFrom;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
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

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
}
