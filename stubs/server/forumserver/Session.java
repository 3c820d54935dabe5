// Part of the forum server stand-in: one client's session, named by its cookie.
package forumserver;

class Session {
	final String id;
	Forum.User user;

	Session(String id) {
		this.id = id;
	}
}
