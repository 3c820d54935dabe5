/*
 * Holds the user name, which defaults to "guest", and four session values, each set by its own
 * setter. clear returns every field to those logged-out defaults, and only the user name can be
 * read back.
 */
package com.talmeria.model;

/** The forum session of the logged-in user, as the login replies give it. */
public class AppData {
	private String userName = "guest";
	private String UTMPUSERID;
	private int LOGINTIME, UTMPKEY, UTMPNUM;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUTMPUSERID(String UTMPUSERID) {
		this.UTMPUSERID = UTMPUSERID;
	}

	public void setLOGINTIME(int LOGINTIME) {
		this.LOGINTIME = LOGINTIME;
	}

	public void setUTMPKEY(int UTMPKEY) {
		this.UTMPKEY = UTMPKEY;
	}

	public void setUTMPNUM(int UTMPNUM) {
		this.UTMPNUM = UTMPNUM;
	}

	public void clear() {
		userName = "guest";
		UTMPUSERID = null;
		LOGINTIME = UTMPKEY = UTMPNUM = 0;
	}
}
