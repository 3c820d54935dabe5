// Part of the forum server stand-in: logging in and out, the personal page's figures.
package forumserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers handlers by request name in server.handlers; each reads the form, checks and changes
 * the shared forum data, and may set or clear session.user, which refreshJiaYeData,
 * requestUserBoundList, requestBound and requestUnBound read before answering with loginNeeded().
 * Logging in by name and password, by a bound third-party id (otherLogin, bindOldUser) or through
 * a new account from registNewUser puts the user into the session, and all but registNewUser count
 * one more login. Most replies carry a result code, and some wrap their data as a JSON string
 * under "data". Codes go out through server.sendText. getPsdByEmail keeps its code in the session
 * between the request that sends it and the one that checks it, and a request without a code
 * replaces the kept code.
 */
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
		registration(server);
		thirdParty(server);
		server.handlers.put("requestLogin", (session, form) -> {
			Forum.User user = forum.user(form.get("userName"));
			JSONObject result = new JSONObject();
			if (user == null || !user.password.equals(form.get("password"))) {
				result.put("loginResult", "0").put("failDesc", "用户名或密码错误");
			} else {
				session.user = user;
				user.logins++;
				user.device = form.get("deviceId");
				result.put("loginResult", "1").put("UTMPUSERID", user.name).put("modifyKeyF", "Y")
						.put("headimgURL", user.image).put("nickname", user.nickname);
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

	/** A number of digits, for a code sent by text message. */
	static String digits(int count) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < count; i++) {
			code.append(RANDOM.nextInt(10));
		}
		return code.toString();
	}

	private static final java.util.Random RANDOM = new java.security.SecureRandom();

	static Forum.User byPhone(Forum forum, String phone) {
		for (Forum.User user : forum.users) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private static final JSONObject MALFORMED_PHONE = new JSONObject(java.util.Map.of("result", 0, "failDesc", "手机号码格式不正确"));

	/** Registration by phone and recovery of a password by phone or by e-mail. */
	private static void registration(ForumServer server) {
		Forum forum = server.forum;
		server.handlers.put("requestRegisterAuth", (session, form) -> {
			if (!String.valueOf(form.get("phone")).matches("\\d{5,}")) {
				return MALFORMED_PHONE;
			} else if (byPhone(forum, form.get("phone")) != null) {
				return new JSONObject().put("result", 11).put("failDesc", "该手机号已注册");
			}
			String code = digits(6);
			server.sendText(form.get("phone"), "注册验证码：" + code);
			return new JSONObject().put("result", 1).put("verify", code);
		});
		server.handlers.put("requestRegisterUserInfo", (session, form) -> {
			String name = String.valueOf(form.get("userName"));
			if (name.length() < 2) {
				return new JSONObject().put("result", 2);
			} else if (forum.user(name) != null) {
				return new JSONObject().put("result", 4);
			} else if (byPhone(forum, form.get("phone")) != null) {
				return new JSONObject().put("result", 11);
			} else if (String.valueOf(form.get("password")).length() > 39) {
				return new JSONObject().put("result", 6);
			}
			for (Forum.User other : forum.users) {
				if (other.email.equalsIgnoreCase(String.valueOf(form.get("email")))) {
					return new JSONObject().put("result", 19);
				}
			}
			Forum.User user = new Forum.User();
			user.name = name;
			user.nickname = name;
			user.password = form.get("password");
			user.email = form.get("email");
			user.phone = form.get("phone");
			user.numId = 1000 + forum.users.size();
			forum.users.add(user);
			return new JSONObject().put("result", 1);
		});
		server.handlers.put("requestReturnPassword", (session, form) -> {
			if (!String.valueOf(form.get("phone")).matches("\\d{5,}")) {
				return MALFORMED_PHONE;
			}
			Forum.User user = byPhone(forum, form.get("phone"));
			if (user == null) {
				return new JSONObject().put("result", 2).put("failDesc", "该手机号未注册");
			}
			if ("3".equals(form.get("flag"))) {
				user.password = form.get("password");
				return new JSONObject().put("result", 1);
			}
			String code = digits(6);
			server.sendText(user.phone, "找回密码验证码：" + code);
			return new JSONObject().put("result", 1).put("verify", code);
		});
		server.handlers.put("getPsdByEmail", (session, form) -> {
			Forum.User user = forum.user(form.get("userName"));
			if (user == null || !user.email.equalsIgnoreCase(String.valueOf(form.get("email")))) {
				return new JSONObject().put("result", "2").put("resultDesc", "用户名与邮箱不匹配");
			}
			String code = form.get("code");
			if (code == null || code.length() == 0) {
				session.emailCode = digits(10);
				server.sendText(user.email, "找回密码校验码：" + session.emailCode);
				return ok();
			} else if (!code.equals(session.emailCode)) {
				return new JSONObject().put("result", "2").put("resultDesc", "校验码错误");
			}
			user.password = digits(8);
			server.sendText(user.email, "您的新密码：" + user.password);
			return ok();
		});
	}

	/** What the app keeps of a user who logs in: the "data" object of a third-party login. */
	static String loginData(Forum.User user) throws JSONException {
		return new JSONObject().put("UTMPUSERID", user.name).put("nickname", user.nickname).put("headimgURL", user.image)
				.put("articleNum", "0")
				.put("clubNum", "0").put("mailNum", "0").put("friendNum", String.valueOf(user.friends.size()))
				.put("blackNum", String.valueOf(user.black.size())).put("favNum", "0")
				.put("modifyKeyF", user.password.equals(NEW_USER_PASSWORD) ? "N" : "Y")
				.put("lOGINTIME", (int) (System.currentTimeMillis() / 1000)).put("UTMPKEY", user.numId)
				.put("UTMPNUM", user.logins).toString();
	}

	/** The password of an account made for a third-party id, as the app expects it. */
	static final String NEW_USER_PASSWORD = "!@#$%";

	static Forum.User boundTo(Forum forum, String uuid) {
		for (Forum.User user : forum.users) {
			if (user.bound.containsValue(uuid)) {
				return user;
			}
		}
		return null;
	}

	/** Logging in with, binding and unbinding Facebook, Twitter, Weibo, WeChat and QQ ids ("1".."5"). */
	private static void thirdParty(ForumServer server) {
		Forum forum = server.forum;
		server.handlers.put("otherLogin", (session, form) -> {
			Forum.User user = boundTo(forum, form.get("uuid"));
			if (user == null) {
				return new JSONObject().put("result", "3").put("exception_desc", "该账号尚未绑定");
			}
			session.user = user;
			user.logins++;
			user.device = form.get("deviceId");
			return ok().put("data", loginData(user));
		});
		server.handlers.put("requestUserBoundList", (session, form) -> {
			if (session.user == null) {
				return loginNeeded();
			}
			JSONArray bound = new JSONArray();
			for (java.util.Map.Entry<String, String> b : session.user.bound.entrySet()) {
				bound.put(new JSONObject().put("type", b.getKey()).put("UUID", b.getValue()));
			}
			return ok().put("data", bound.toString());
		});
		server.handlers.put("requestBound", (session, form) -> {
			if (session.user == null) {
				return loginNeeded();
			}
			Forum.User owner = boundTo(forum, form.get("uuid"));
			if (owner != null && owner != session.user) {
				return new JSONObject().put("result", 6);
			} else if (session.user.bound.containsKey(form.get("type"))) {
				return new JSONObject().put("result", 5);
			}
			session.user.bound.put(form.get("type"), form.get("uuid"));
			return new JSONObject().put("result", 1);
		});
		server.handlers.put("requestUnBound", (session, form) -> {
			if (session.user == null) {
				return loginNeeded();
			}
			return new JSONObject().put("result", session.user.bound.remove(form.get("type")) == null ? 5 : 1);
		});
		server.handlers.put("bindOldUser", (session, form) -> {
			Forum.User user = forum.user(form.get("userName"));
			if (user == null) {
				return new JSONObject().put("result", "9");
			} else if (!user.password.equals(form.get("password"))) {
				return new JSONObject().put("result", "8");
			} else if (boundTo(forum, form.get("uuid")) != null || user.bound.containsKey(form.get("type"))) {
				return new JSONObject().put("result", "7");
			}
			user.bound.put(form.get("type"), form.get("uuid"));
			session.user = user;
			user.logins++;
			return ok().put("data", loginData(user));
		});
		server.handlers.put("checkUsername", (session, form) -> {
			String name = String.valueOf(form.get("userName")), email = String.valueOf(form.get("email"));
			if (name.length() < 2) {
				return new JSONObject().put("result", "4");
			} else if (forum.user(name) != null) {
				return new JSONObject().put("result", "7");
			} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return new JSONObject().put("result", "9");
			}
			for (Forum.User user : forum.users) {
				if (user.email.equalsIgnoreCase(email)) {
					return new JSONObject().put("result", "10");
				}
			}
			return ok();
		});
		server.handlers.put("registNewUser", (session, form) -> {
			if (boundTo(forum, form.get("uuid")) != null) {
				return new JSONObject().put("result", "4");
			}
			for (Forum.User other : forum.users) {
				if (other.email.equalsIgnoreCase(String.valueOf(form.get("email")))) {
					return new JSONObject().put("result", "9");
				}
			}
			Forum.User user = new Forum.User();
			user.name = form.get("userName");
			user.nickname = user.name;
			user.password = NEW_USER_PASSWORD;
			user.email = form.get("email");
			user.numId = 1000 + forum.users.size();
			user.bound.put(form.get("type"), form.get("uuid"));
			forum.users.add(user);
			session.user = user;
			return ok().put("data", loginData(user));
		});
	}
}
