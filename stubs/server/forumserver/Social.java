// Part of the forum server stand-in: profiles, following, friends and their requests, blacklists,
// site mail, and the profile's own edits.
package forumserver;

import static forumserver.Accounts.failed;
import static forumserver.Accounts.loginNeeded;
import static forumserver.Accounts.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

class Social {
	private final ForumServer server;
	private final Forum forum;
	private int nextMail = 1, nextRequest = 1;

	private Social(ForumServer server) {
		this.server = server;
		forum = server.forum;
		nextMail = forum.mails.size() + 1;
	}

	/** Handlers that need a login get the logged-in user; without one they answer "100". */
	interface UserHandler {
		JSONObject handle(Forum.User me, Map<String, String> form) throws JSONException;
	}

	private void put(String method, UserHandler handler) {
		server.handlers.put(method, (session, form) -> session.user == null ? loginNeeded() : handler.handle(session.user, form));
	}

	static void register(ForumServer server) {
		Social s = new Social(server);
		server.handlers.put("requestUserInfo", s::userInfo);
		s.put("requestAddAttention", (me, f) -> s.change(me.following.add(s.target(f, "userName")), "已经关注过了"));
		s.put("requestCancelAttention", (me, f) -> s.change(me.following.remove(s.target(f, "userName")), "尚未关注"));
		s.put("requestAddFriendsApply", s::apply);
		s.put("requestMyContract", (me, f) -> ok().put("data", s.users(me.friends, true)));
		s.put("requestNewFriends", s::requests);
		s.put("requestAgreeOrRefuseFriend", s::answer);
		s.put("requestAddBlackList", (me, f) -> s.change(me.black.add(s.target(f, "blackUserName")), "已经在黑名单中"));
		s.put("requestRemoveBlackList", (me, f) -> s.change(me.black.remove(s.target(f, "blackUserName")), "不在黑名单中"));
		s.put("requestDeleteFriend", s::unfriend);
		server.handlers.put("requestAttentionList", (session, f) -> s.list(f, "following"));
		server.handlers.put("requestFansList", (session, f) -> s.list(f, "fans"));
		server.handlers.put("requestBlackList", (session, f) -> s.list(f, "black"));
		s.put("requestChangePassword", s::changePassword);
		s.put("requestAlertSelfIntroduceContent", (me, f) -> {
			if (String.valueOf(f.get("content")).trim().isEmpty()) {
				return new JSONObject().put("result", 3);
			}
			me.shuomd = String.valueOf(f.get("content"));
			return new JSONObject().put("result", 1);
		});
		s.put("requestJiayeComm", s::mailCounts);
		s.put("requestEmailList", s::mailList);
		s.put("requestEmail", s::mail);
		s.put("deleteEmail", s::deleteMail);
		s.put("sendEmailToFriend", s::sendMail);
		// The chat asks, when its connection drops, whether its user (client "BBS_" + name) has
		// logged in on another device since.
		server.handlers.put("isBt", (session, f) -> {
			Forum.User user = s.forum.user(String.valueOf(f.get("clientId")).replaceFirst("^BBS_", ""));
			boolean elsewhere = user != null && user.device != null && !user.device.equals(String.valueOf(f.get("deviceId")));
			return new JSONObject().put("is_kick", elsewhere ? 1 : 0);
		});
	}

	/** The user named by form's key; a name nobody has fails the request. */
	private String target(Map<String, String> form, String key) {
		Forum.User user = forum.user(form.get(key));
		if (user == null) {
			throw new IllegalArgumentException("no user " + form.get(key));
		}
		return user.name;
	}

	private JSONObject change(boolean changed, String why) throws JSONException {
		return changed ? ok() : failed(why);
	}

	private JSONObject userRow(Forum.User user) throws JSONException {
		return new JSONObject().put("user_id", user.name).put("nickname", user.nickname).put("headimgURL", user.image)
				.put("num_user_id", String.valueOf(user.numId)).put("user_status", "在线").put("is_friend", "1")
				.put("is_approve", "1").put("is_show", "1").put("is_each", "1").put("app_reason", "").put("add_date", "")
				.put("expr", "").put("headimgFlag", "0").put("type", "0");
	}

	private JSONArray users(Collection<String> names, boolean friends) throws JSONException {
		JSONArray rows = new JSONArray();
		for (String name : names) {
			Forum.User user = forum.user(name);
			if (user != null) {
				rows.put(userRow(user).put("is_friend", friends ? "1" : "0"));
			}
		}
		return rows;
	}

	private JSONObject list(Map<String, String> form, String which) throws JSONException {
		Forum.User user = forum.user(form.get("userName"));
		if (user == null) {
			return failed("用户不存在");
		}
		if (which.equals("fans")) {
			java.util.List<String> fans = new java.util.ArrayList<>();
			for (Forum.User other : forum.users) {
				if (other.following.contains(user.name)) {
					fans.add(other.name);
				}
			}
			return ForumServer.data(users(fans, false));
		}
		return ForumServer.data(users(which.equals("black") ? user.black : user.following, false));
	}

	private JSONObject userInfo(Session session, Map<String, String> form) throws JSONException {
		Forum.User user = forum.user(form.get("userName"));
		if (user == null) {
			return failed("用户不存在");
		}
		Forum.User me = session.user;
		int posts = 0;
		for (Forum.Thread thread : forum.threads) {
			for (Forum.Post post : thread.posts) {
				posts += post.author.equals(user.name) ? 1 : 0;
			}
		}
		return ok().put("data", new JSONArray().put(new JSONObject().put("headimgURL", user.image)
				.put("nickname", user.nickname).put("shenf", "用户").put("jingyjb", "1").put("weib", "0").put("keyongwb", "0")
				.put("isfriend", me != null && me.friends.contains(user.name) ? "1" : "0")
				.put("isfuns", me != null && me.following.contains(user.name) ? "1" : "0")
				.put("isblack", me != null && me.black.contains(user.name) ? "1" : "0")
				.put("numeral_user_id", String.valueOf(user.numId)).put("shuomd", user.shuomd).put("jingyz", 0)
				.put("numlogins", user.logins).put("numposts", posts)).toString());
	}

	private JSONObject apply(Forum.User me, Map<String, String> form) throws JSONException {
		Forum.User friend = forum.user(form.get("friendName"));
		if (friend == null || friend == me) {
			return failed("用户不存在");
		} else if (me.friends.contains(friend.name)) {
			return failed("你们已经是好友了");
		}
		String msgId = String.valueOf(nextRequest++);
		friend.requests.add(new String[] { me.name, String.valueOf(form.get("reason")), msgId });
		server.notice(friend.name, 30, me.name, me.name + "请求加你为好友", "friend_add");
		return ok();
	}

	private JSONObject requests(Forum.User me, Map<String, String> form) throws JSONException {
		JSONArray rows = new JSONArray();
		for (String[] request : me.requests) {
			Forum.User from = forum.user(request[0]);
			rows.put(userRow(from).put("is_friend", "0").put("app_reason", request[1]).put("msg_id", request[2]));
		}
		return ForumServer.data(rows);
	}

	private JSONObject answer(Forum.User me, Map<String, String> form) throws JSONException {
		for (String[] request : me.requests) {
			Forum.User from = forum.user(request[0]);
			if (request[2].equals(form.get("msgId")) && String.valueOf(from.numId).equals(form.get("numUserId"))) {
				me.requests.remove(request);
				if ("0".equals(form.get("replyType"))) {
					me.friends.add(from.name);
					from.friends.add(me.name);
					server.notice(from.name, 30, me.name, me.name + "同意了你的好友请求", "friend_agree");
				}
				return ok();
			}
		}
		return failed("好友请求不存在");
	}

	private JSONObject unfriend(Forum.User me, Map<String, String> form) throws JSONException {
		String friend = target(form, "friendName");
		forum.user(friend).friends.remove(me.name);
		if (!me.friends.remove(friend)) {
			return failed("你们不是好友");
		}
		server.notice(friend, 30, me.name, me.name + "解除了好友关系", "friend_del");
		return ok();
	}

	private JSONObject changePassword(Forum.User me, Map<String, String> form) throws JSONException {
		String nickname = form.get("nickname");
		if (nickname != null && nickname.length() > 0) {
			me.nickname = nickname;
			return ok();
		} else if (!me.password.equals(form.get("oldPassword"))) {
			return failed("旧密码错误");
		}
		me.password = form.get("newPassword");
		return ok();
	}

	private java.util.List<Forum.Mail> box(Forum.User me, String box) {
		java.util.List<Forum.Mail> found = new java.util.ArrayList<>();
		for (Forum.Mail mail : forum.mails) {
			if (mail.owner.equals(me.name) && (mail.box.equals(box) || box.equals("new") && mail.box.equals("receive") && !mail.read)) {
				found.add(0, mail);
			}
		}
		return found;
	}

	/** The user's own mail folders: the boxes of their mail besides received, sent and deleted. */
	private java.util.Set<String> folders(Forum.User me) {
		java.util.Set<String> folders = new java.util.LinkedHashSet<>();
		for (Forum.Mail mail : forum.mails) {
			if (mail.owner.equals(me.name) && !java.util.Arrays.asList("receive", "send", "deleted").contains(mail.box)) {
				folders.add(mail.box);
			}
		}
		return folders;
	}

	/** The counts of the new, received, sent and deleted mail, then of each folder's. */
	private JSONObject mailCounts(Forum.User me, Map<String, String> form) throws JSONException {
		JSONArray counts = new JSONArray();
		for (String box : new String[] { "new", "receive", "send", "deleted" }) {
			counts.put(new JSONObject().put("mailnum", String.valueOf(box(me, box).size())));
		}
		for (String folder : folders(me)) {
			counts.put(new JSONObject().put("mailnum", String.valueOf(box(me, folder).size())).put("title", folder));
		}
		return ok().put("data", counts.toString());
	}

	/** The mail of a box, or ("custom") the user's own folders: their names and how much mail each holds. */
	private JSONObject mailList(Forum.User me, Map<String, String> form) throws JSONException {
		JSONArray rows = new JSONArray();
		if ("custom".equals(form.get("box"))) {
			for (String folder : folders(me)) {
				rows.put(new JSONObject().put("title", folder).put("num", box(me, folder).size()).put("value", folder));
			}
			return new JSONObject().put("result", 1).put("data", rows);
		}
		for (Forum.Mail mail : box(me, String.valueOf(form.get("box")))) {
			rows.put(new JSONObject().put("title", mail.title).put("owner", mail.box.equals("send") ? mail.to : mail.from)
					.put("time", mail.time).put("headIMG", "").put("value", "M." + mail.num).put("path", mail.box)
					.put("num", mail.num));
		}
		return new JSONObject().put("result", 1).put("data", rows);
	}

	private Forum.Mail find(Forum.User me, int num) {
		for (Forum.Mail mail : forum.mails) {
			if (mail.owner.equals(me.name) && mail.num == num) {
				return mail;
			}
		}
		return null;
	}

	private JSONObject mail(Forum.User me, Map<String, String> form) throws JSONException {
		Forum.Mail mail = find(me, Boards.intOf(form, "num"));
		if (mail == null) {
			return new JSONObject().put("result", 2).put("exception_desc", "邮件不存在");
		}
		mail.read = true;
		return new JSONObject().put("result", 1).put("data", new JSONObject().put("content", mail.content)
				.put("title", mail.title).put("from", mail.from).put("time", mail.time));
	}

	private JSONObject deleteMail(Forum.User me, Map<String, String> form) throws JSONException {
		String name = String.valueOf(form.get("filename"));
		Forum.Mail mail = name.startsWith("M.") ? find(me, Integer.parseInt(name.substring(2))) : null;
		if (mail == null) {
			return failed("邮件不存在");
		}
		if (mail.box.equals("deleted")) {
			forum.mails.remove(mail);
		} else {
			mail.box = "deleted";
		}
		return ok();
	}

	private void keep(String owner, String box, String from, String to, Map<String, String> form) {
		Forum.Mail mail = new Forum.Mail();
		mail.num = nextMail++;
		mail.owner = owner;
		mail.box = box;
		mail.from = from;
		mail.to = to;
		mail.title = form.get("title");
		mail.content = form.get("content");
		mail.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		mail.read = box.equals("send");
		forum.mails.add(mail);
	}

	/** Sends the mail to each user named in friendIds (separated by commas, semicolons or spaces). */
	private JSONObject sendMail(Forum.User me, Map<String, String> form) throws JSONException {
		int sent = 0;
		for (String name : String.valueOf(form.get("friendIds")).split("[,;\\s]+")) {
			Forum.User to = forum.user(name);
			if (to != null && !to.black.contains(me.name)) {
				keep(to.name, "receive", me.name, to.name, form);
				keep(me.name, "send", me.name, to.name, form);
				server.notice(to.name, 31, me.name, String.valueOf(form.get("title")), "");
				sent++;
			}
		}
		return sent > 0 ? ok().put("data", String.valueOf(sent)) : failed("收件人不存在").put("data", "");
	}
}
