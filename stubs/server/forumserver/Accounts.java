// Part of the forum server stand-in: logging in and out, the personal page's figures.
package forumserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Accounts {
	/** The reply for a request that needs a login when nobody is logged in. */
	static JSONObject loginNeeded() throws JSONException {
		return new JSONObject().put("result", "100").put("exception_desc", "请先登录").put("faileDesc", "请先登录");
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", "1");
	}

	static JSONObject failed(String why) throws JSONException {
		return new JSONObject().put("result", "2").put("exception_desc", why).put("failDesc", why).put("faileDesc", why)
				.put("faildesc", why).put("failedDesc", why).put("resultDesc", why);
	}

	static void register(ForumServer server) {
		Forum forum = server.forum;
		server.handlers.put("requestLogin", (session, form) -> {
			Forum.User user = forum.user(form.get("userName"));
			JSONObject result = new JSONObject();
			if (user == null || !user.password.equals(form.get("password"))) {
				result.put("loginResult", "0").put("failDesc", "用户名或密码错误");
			} else {
				session.user = user;
				user.logins++;
				result.put("loginResult", "1").put("UTMPUSERID", user.name).put("modifyKeyF", "Y")
						.put("headimgURL", user.image);
			}
			return new JSONObject().put("data", new JSONArray().put(result).toString());
		});
		server.handlers.put("getLogoutData", (session, form) -> {
			session.user = null;
			return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("logoutResult", "1")).toString());
		});
		server.handlers.put("refreshJiaYeData", (session, form) -> {
			if (session.user == null) {
				return loginNeeded();
			}
			Forum.User u = session.user;
			int articles = 0, fans = 0, mails = 0;
			for (Forum.Thread thread : forum.threads) {
				for (Forum.Post post : thread.posts) {
					articles += post.author.equals(u.name) ? 1 : 0;
				}
			}
			for (Forum.User other : forum.users) {
				fans += other.following.contains(u.name) ? 1 : 0;
			}
			for (Forum.Mail mail : forum.mails) {
				mails += mail.owner.equals(u.name) && mail.box.equals("receive") ? 1 : 0;
			}
			return ok().put("data", new JSONArray().put(new JSONObject().put("UTMPUSERID", u.name)
					.put("headimgURL", u.image).put("articleNum", String.valueOf(articles)).put("clubNum", "0")
					.put("mailNum", String.valueOf(mails)).put("friendNum", String.valueOf(u.friends.size()))
					.put("blackNum", String.valueOf(u.black.size()))
					.put("favNum", String.valueOf(u.favBoards.size() + u.favThreads.size()))
					.put("loginNum", String.valueOf(u.logins)).put("solicitudeNum", String.valueOf(u.following.size()))
					.put("funsNum", String.valueOf(fans))).toString());
		});
	}
}
