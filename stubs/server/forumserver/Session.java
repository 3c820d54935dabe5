// Part of the forum server stand-in: one client's session, named by its cookie.
package forumserver;

class Session {
	final String id;
	Forum.User user;
	/** The code last e-mailed for recovering a password. */
	String emailCode;
	/** Pictures uploaded for the next post. */
	final java.util.List<String> uploads = new java.util.ArrayList<>();

	Session(String id) {
		this.id = id;
	}
}
