/*
 * Holds one message's fields with plain getters and setters; MsgDao copies them to and from the
 * msg table's columns, and ParseMsgToStr turns one into a log line. Being Serializable, it can
 * travel in Intents and Bundles.
 */
package com.talmeria.main.zmit2.chat.entity;

import java.io.Serializable;

/** A chat message or a notice, as sent over MQTT and kept in the msg table. */
public class Msg implements Serializable {
	/**
	 * Row id in the msg table, filled by MsgDao.query; MsgDao.insert returns the new id without
	 * setting it here.
	 */
	private long id;
	/**
	 * MsgDao.insert stores ChatDb.account() instead of this field, and query leaves it null.
	 */
	private String accountId;
	private int msgType;
	/**
	 * Time carried by the message itself; MsgDao orders conversations by it.
	 */
	private long postTime;
	private String from;
	private String to;
	private String content;
	private String url;
	private int mediaLength;
	private int isOwner;
	private String sender;
	private String m_ex;
	/**
	 * sendStatus and readStatus are stored by MsgDao.insert but not read back by query.
	 */
	private int sendStatus;
	private int readStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMediaLength() {
		return mediaLength;
	}

	public void setMediaLength(int mediaLength) {
		this.mediaLength = mediaLength;
	}

	public int getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(int isOwner) {
		this.isOwner = isOwner;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getM_ex() {
		return m_ex;
	}

	public void setM_ex(String m_ex) {
		this.m_ex = m_ex;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	/** The message in one line, for the log. */
	public static String ParseMsgToStr(Msg msg) {
		// A null message gives "null"; otherwise the output looks like Msg[type=1, from=a, to=b,
		// time=0, content=hi, url=null], leaving out id, sender and status.
		return msg == null ? "null" : "Msg[type=" + msg.msgType + ", from=" + msg.from + ", to=" + msg.to
				+ ", time=" + msg.postTime + ", content=" + msg.content + ", url=" + msg.url + "]";
	}
}
