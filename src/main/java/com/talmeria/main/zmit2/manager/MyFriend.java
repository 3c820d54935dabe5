/*
 * Holds one search result as strings set through setters; num_userID has a setter but no getter.
 */
package com.talmeria.main.zmit2.manager;

/** A user found by a search. */
public class MyFriend {
	private String userID;
	private String isOnline;
	/**
	 * Starts as "" rather than null, so a result whose icon was never set still yields a string.
	 */
	private String iconURL = "";
	private String num_userID;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public void setNum_userID(String num_userID) {
		this.num_userID = num_userID;
	}
}
