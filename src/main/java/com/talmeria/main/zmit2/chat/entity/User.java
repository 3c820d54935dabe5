/*
 * Carries one user row as loosely typed fields. Flags, ids and times are all Strings. Only jingyz,
 * numlogins, numposts and unreadCount are ints, and these read 0 when never set. It implements
 * Serializable so it can travel in an Intent: NoticeReceiver puts a User holding just user_id into
 * the "friend" extra for ChatActivity. No serialVersionUID is declared, so Java derives one from
 * the class's shape, and adding or removing a field changes it.
 */
package com.talmeria.main.zmit2.chat.entity;

import java.io.Serializable;

/** A user: a contact, a friend request, a profile or a conversation row. */
public class User implements Serializable {
	/**
	 * The value other code keys on. NoticeReceiver sets it to a message's sender id.
	 * SearchFriendsActivity calls toLowerCase on it for every stored contact to match the search
	 * text without regard to case, so each contact row needs it set.
	 */
	private String user_id;
	private String isfriend;
	private String isApprove;
	private String isShow;
	private String is_each;
	private String appReason;
	private String addDate;
	/**
	 * May be null. SearchFriendsActivity turns a null into an empty string before handing it to
	 * MyFriend.setIconURL.
	 */
	private String headImgUrl;
	private String numUserId;
	/**
	 * SearchFriendsActivity passes this string unchanged to MyFriend.setIsOnline, so whatever
	 * encoding the contact table stores is what the search list sees.
	 */
	private String userStatus;
	private String expr;
	private String headImgFlag;
	private String type;
	private String msg_id;
	private String nickname;
	private String shenf;
	private int jingyz;
	private String jingyjb;
	private int numlogins;
	private int numposts;
	private String weib;
	private String keyongwb;
	private String isfuns;
	private String isblack;
	private String shuomd;
	private String sortLetters;
	private String lastMsg;
	private String lastMsgType;
	private String lastMsgTime;
	private int unreadCount;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(String isApprove) {
		this.isApprove = isApprove;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getIs_each() {
		return is_each;
	}

	public void setIs_each(String is_each) {
		this.is_each = is_each;
	}

	public String getAppReason() {
		return appReason;
	}

	public void setAppReason(String appReason) {
		this.appReason = appReason;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getNumUserId() {
		return numUserId;
	}

	public void setNumUserId(String numUserId) {
		this.numUserId = numUserId;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public String getHeadImgFlag() {
		return headImgFlag;
	}

	public void setHeadImgFlag(String headImgFlag) {
		this.headImgFlag = headImgFlag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getShenf() {
		return shenf;
	}

	public void setShenf(String shenf) {
		this.shenf = shenf;
	}

	public int getJingyz() {
		return jingyz;
	}

	public void setJingyz(int jingyz) {
		this.jingyz = jingyz;
	}

	public String getJingyjb() {
		return jingyjb;
	}

	public void setJingyjb(String jingyjb) {
		this.jingyjb = jingyjb;
	}

	public int getNumlogins() {
		return numlogins;
	}

	public void setNumlogins(int numlogins) {
		this.numlogins = numlogins;
	}

	public int getNumposts() {
		return numposts;
	}

	public void setNumposts(int numposts) {
		this.numposts = numposts;
	}

	public String getWeib() {
		return weib;
	}

	public void setWeib(String weib) {
		this.weib = weib;
	}

	public String getKeyongwb() {
		return keyongwb;
	}

	public void setKeyongwb(String keyongwb) {
		this.keyongwb = keyongwb;
	}

	public String getIsfuns() {
		return isfuns;
	}

	public void setIsfuns(String isfuns) {
		this.isfuns = isfuns;
	}

	public String getIsblack() {
		return isblack;
	}

	public void setIsblack(String isblack) {
		this.isblack = isblack;
	}

	public String getShuomd() {
		return shuomd;
	}

	public void setShuomd(String shuomd) {
		this.shuomd = shuomd;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getLastMsgType() {
		return lastMsgType;
	}

	public void setLastMsgType(String lastMsgType) {
		this.lastMsgType = lastMsgType;
	}

	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
