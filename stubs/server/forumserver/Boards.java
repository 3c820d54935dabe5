// Part of the forum server stand-in: boards, threads and posts, favourites, search, the essence
// tree, forwarding and reports.
package forumserver;

import static forumserver.Accounts.failed;
import static forumserver.Accounts.loginNeeded;
import static forumserver.Accounts.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Boards {
	/** The groups of boards, in section order 1..11 and 13. */
	static final String[] SECTIONS = { "新闻中心", "海外生活", "华人世界", "体育健身", "娱乐休闲", "情感杂想", "文学艺术", "校友联谊",
			"乡里乡情", "电脑网络", "学术学科", "本站系统" };

	static int section(int index) {
		return index == 11 ? 13 : index + 1;
	}

	static int intOf(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	private final ForumServer server;
	private final Forum forum;
	private int nextFavId = 1;

	private Boards(ForumServer server) {
		this.server = server;
		forum = server.forum;
	}

	static void register(ForumServer server) {
		Boards b = new Boards(server);
		server.handlers.put("requestArticleListByBoard", b::articleList);
		server.handlers.put("queryBoardDetail", b::boardDetail);
		server.handlers.put("favorite", b::favorite);
		server.handlers.put("delFavorite", b::deleteFavorite);
		server.handlers.put("cancleCollection", b::deleteFavorite);
		server.handlers.put("getConllectionData", b::collection);
		server.handlers.put("search", b::search);
		server.handlers.put("requestChildBoards", b::childBoards);
		server.handlers.put("requestJinghua", b::essence);
		server.handlers.put("requestJinghuaPostContent", b::essenceFile);
		server.handlers.put("requestGroupArticle", (s, f) -> b.thread(s, f, false));
		server.handlers.put("requestOnlyLandlord", (s, f) -> b.thread(s, f, true));
		server.handlers.put("requestSingleNomalArticle", b::singlePost);
		server.handlers.put("postArticlesBoardId", b::post);
		server.handlers.put("UpdateArticlesBoardId", b::update);
		server.handlers.put("deleteArticleByArticleId", b::delete);
		server.handlers.put("sendUserImage", b::upload);
		server.handlers.put("sendChatFile", (session, form) -> {
			if (session.user == null) {
				return loginNeeded();
			}
			String name = "chat_" + b.forum.nextId++ + "_" + form.get("fileName");
			server.uploaded.put(name, Base64.getDecoder().decode(form.get("file")));
			return ok().put("url", server.imageUrl(name));
		});
		// A club's threads are read, answered, edited and deleted as a board's are.
		server.handlers.put("requestArticleReplyByClub", (s, f) -> b.thread(s, f, false));
		server.handlers.put("requestSingleClubArticle", b::singlePost);
		server.handlers.put("postArticlesClubId", b::post);
		server.handlers.put("UpdateArticlesClubId", b::update);
		server.handlers.put("deleteClubArticleByArticleId", b::delete);
		server.handlers.put("requestClubDetail", b::clubDetail);
		server.handlers.put("requestJoinClub", b::joinClub);
		server.handlers.put("requestTransmit", b::transmit);
		server.handlers.put("requestSendReport", (s, f) -> {
			if (s.user == null) {
				return loginNeeded();
			}
			server.reports.add(new String[] { s.user.name, f.get("title") + " " + f.get("boardId") + " " + f.get("articleId"),
					f.get("description") });
			return ok();
		});
		server.handlers.put("requestMyArticles", b::myArticles);
		server.handlers.put("requestRecommendedApp", (s, f) -> {
			JSONArray apps = new JSONArray();
			for (int i = 0; i < b.forum.apps.length(); i++) {
				JSONObject app = new JSONObject(b.forum.apps.getJSONObject(i).toString());
				apps.put(app.put("pic", server.imageUrl(app.getString("pic"))));
			}
			return ForumServer.data(apps);
		});
	}

	private JSONObject boardRow(Forum.Board board, Forum.User user) throws JSONException {
		Integer favId = user == null ? null : user.favBoards.get(board.id);
		return new JSONObject().put("ChineseName", board.nameCh).put("EnglishName", board.nameEn)
				.put("boardImgUrl", board.image == null ? "" : server.imageUrl(board.image)).put("member", board.online)
				.put("boardtotalarticle", forum.threadsIn(board.id)).put("boardID", board.id).put("groupFlag", 0)
				.put("boardBM", new JSONArray(board.moderators)).put("fav", favId == null ? "0" : "1")
				.put("fav_id", favId == null ? "" : String.valueOf(favId));
	}

	private JSONObject threadRow(Forum.Thread thread, Forum.Post post) throws JSONException {
		Forum.Board board = forum.board(thread.boardId);
		return new JSONObject().put("title", post.title).put("author", post.author).put("postTime", post.time)
				.put("stick", thread.sticky ? "1" : "0").put("headimgURL", "").put("BoardsName", board.nameCh)
				.put("BoardsEngName", board.nameEn).put("flagtype", "0").put("attflag", "0")
				.put("replyNum", thread.replies()).put("readnum", thread.reads).put("boardID", board.id)
				.put("groupID", thread.id).put("articleID", post.id);
	}

	private JSONObject articleList(Session session, Map<String, String> form) throws JSONException {
		int boardId = intOf(form, "boardId"), start = Math.max(1, intOf(form, "startPos")), size = intOf(form, "pagesize");
		List<Forum.Thread> threads = new ArrayList<>();
		for (Forum.Thread thread : forum.threads) {
			if (thread.boardId == boardId) {
				threads.add(thread);
			}
		}
		threads.sort(Comparator.comparing((Forum.Thread t) -> !t.sticky).thenComparing(t -> -Long.parseLong(t.time)));
		JSONArray rows = new JSONArray();
		for (int i = start - 1; i < Math.min(threads.size(), start - 1 + size); i++) {
			rows.put(threadRow(threads.get(i), threads.get(i).posts.get(0)));
		}
		return ForumServer.data(rows);
	}

	private JSONObject boardDetail(Session session, Map<String, String> form) throws JSONException {
		Forum.Board board = forum.board(form.get("boardName"));
		if (board == null) {
			return failed("版面不存在");
		}
		Integer favId = session.user == null ? null : session.user.favBoards.get(board.id);
		int posts = 0;
		for (Forum.Thread thread : forum.threads) {
			posts += thread.boardId == board.id ? thread.posts.size() : 0;
		}
		return ok().put("data", new JSONObject().put("boardID", board.id).put("boardtotalarticle", posts)
				.put("currentNum", board.online).put("maxNum", board.online * 2).put("boardSub", forum.threadsIn(board.id))
				.put("cnName", board.nameCh).put("enName", board.nameEn).put("boardDES", board.nameCh + "版")
				.put("boardIMG", board.image == null ? "" : server.imageUrl(board.image))
				.put("fav", favId == null ? "0" : "1").put("fav_id", favId == null ? "" : String.valueOf(favId))
				.put("boardBM", new JSONArray(board.moderators)));
	}

	private JSONObject favorite(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		boolean board = "7".equals(form.get("favType"));
		int id = board ? intOf(form, "boardId") : intOf(form, "articleId");
		Map<Integer, Integer> favs = board ? session.user.favBoards : session.user.favThreads;
		if (favs.containsKey(id)) {
			return new JSONObject().put("result", "14").put("exception_desc", "已经收藏过了").put("fav_id",
					String.valueOf(favs.get(id)));
		}
		favs.put(id, nextFavId);
		return ok().put("favId", String.valueOf(nextFavId++));
	}

	private JSONObject deleteFavorite(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		int favId = intOf(form, "favId");
		boolean removed = session.user.favBoards.values().remove(favId) | session.user.favThreads.values().remove(favId);
		return removed ? ok() : failed("收藏不存在");
	}

	/** The user's favourite boards ("type" empty) or threads ("type" "1"), a page from startPos. */
	private JSONObject collection(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		JSONArray rows = new JSONArray();
		if ("1".equals(form.get("type"))) {
			for (Map.Entry<Integer, Integer> fav : session.user.favThreads.entrySet()) {
				Forum.Thread thread = forum.threadOf(fav.getKey());
				rows.put(threadRow(thread, thread.posts.get(0)).put("favId", String.valueOf(fav.getValue())));
			}
		} else {
			for (Forum.Board board : forum.boards) {
				if (session.user.favBoards.containsKey(board.id)) {
					rows.put(new JSONObject().put("boardId", board.id).put("cnName", board.nameCh).put("name", board.nameEn)
							.put("favId", String.valueOf(session.user.favBoards.get(board.id)))
							.put("boardimg", board.image == null ? "" : server.imageUrl(board.image))
							.put("currentOnline", board.online).put("TOTAL", forum.threadsIn(board.id))
							.put("bm", board.moderators.isEmpty() ? "" : board.moderators.get(0)));
				}
			}
		}
		JSONArray page = new JSONArray();
		int start = intOf(form, "startPos"), size = Math.max(1, intOf(form, "pageSize"));
		for (int i = start; i < Math.min(rows.length(), start + size); i++) {
			page.put(rows.get(i));
		}
		return ForumServer.data(page).put("countRow", String.valueOf(rows.length()));
	}

	private JSONObject search(Session session, Map<String, String> form) throws JSONException {
		String key = String.valueOf(form.get("key")).toLowerCase();
		JSONArray rows = new JSONArray();
		if ("08053".equals(form.get("reqType"))) {
			for (Forum.User user : forum.users) {
				if (user.name.toLowerCase().contains(key) || user.nickname.contains(key)) {
					rows.put(new JSONObject().put("user_id", user.name).put("user_status", "在线").put("headimgURL", user.image)
							.put("numUserId", String.valueOf(user.numId)));
				}
			}
			return ForumServer.data(rows);
		}
		for (int i = 0; i < SECTIONS.length; i++) {
			if (SECTIONS[i].contains(key)) {
				int children = 0;
				for (Forum.Board board : forum.boards) {
					children += board.section == section(i) ? 1 : 0;
				}
				rows.put(new JSONObject().put("ChineseName", SECTIONS[i]).put("EnglishName", "Section" + section(i))
						.put("boardImgUrl", "").put("member", 0).put("boardtotalarticle", 0).put("boardID", section(i))
						.put("groupFlag", 1).put("childBoardNum", children).put("boardBM", new JSONArray().put("SYSOP")));
			}
		}
		for (Forum.Board board : forum.boards) {
			if (board.nameCh.contains(key) || board.nameEn.toLowerCase().contains(key)) {
				rows.put(boardRow(board, session.user));
			}
		}
		return ForumServer.data(rows);
	}

	private JSONObject childBoards(Session session, Map<String, String> form) throws JSONException {
		JSONArray rows = new JSONArray();
		for (Forum.Board board : forum.boards) {
			if (board.section == intOf(form, "boardId")) {
				rows.put(boardRow(board, session.user));
			}
		}
		return ForumServer.data(rows);
	}

	private JSONObject essence(Session session, Map<String, String> form) throws JSONException {
		Forum.Board board = forum.board(form.get("boardName"));
		String dir = form.get("boardFilePath") == null ? "" : form.get("boardFilePath");
		JSONArray rows = new JSONArray();
		for (Forum.Essence entry : forum.essence) {
			if (board != null && entry.board.equals(board.nameEn) && entry.dir.equals(dir)) {
				JSONObject row = new JSONObject().put("essenceFileTitle", entry.name).put("essenceFlag", entry.flag)
						.put("essenceFilePath", entry.flag.equals("2") ? entry.path : entry.dir).put("essenceFileTime", 0);
				if (entry.flag.equals("1")) {
					row.put("essencePath", entry.path).put("boardID", String.valueOf(board.id));
				}
				rows.put(row);
			}
		}
		return ForumServer.data(rows);
	}

	private JSONObject essenceFile(Session session, Map<String, String> form) throws JSONException {
		for (Forum.Essence entry : forum.essence) {
			if (entry.path.equals(form.get("essencePath")) && entry.flag.equals("1")) {
				Forum.Board board = forum.board(entry.board);
				return ok().put("data", new JSONObject().put("content",
						header(board.moderators.get(0), board, entry.name, null) + entry.content));
			}
		}
		return failed("文件不存在");
	}

	/** The lines the forum puts before a post's or an essence file's text: who, the title, where and when, a blank line. */
	private String header(String author, Forum.Board board, String title, String time) {
		Forum.User user = forum.user(author);
		String when = time == null ? "" : " (" + java.time.Instant.ofEpochSecond(Long.parseLong(time))
				.atZone(java.time.ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' ') + ")";
		return "发信人: " + author + " (" + (user == null ? author : user.nickname) + "), 信区: " + board.nameEn + "\n标  题: "
				+ title + "\n发信站: Talmeria" + when + "\n\n";
	}

	private JSONObject postRow(Forum.Thread thread, Forum.Post post) throws JSONException {
		Forum.User author = forum.user(post.author);
		JSONArray images = new JSONArray();
		StringBuilder content = new StringBuilder(header(post.author, forum.board(thread.boardId), post.title, post.time))
				.append(post.content).append('\n');
		for (String image : post.images) {
			images.put(server.imageUrl(image));
			// A post's pictures stand in its text as lines of their own, as the app reads them.
			content.append(server.imageUrl(image)).append('\n');
		}
		return new JSONObject().put("content", content.toString()).put("posttime", post.time).put("postTime", post.time)
				.put("ownerNickName", author == null ? post.author : author.nickname).put("author", post.author)
				.put("headimgURL", "").put("exp_level", "1").put("groupId", thread.id).put("articleId", post.id)
				.put("title", post.title).put("realImgUrl", images);
	}

	/** A page of a thread's posts, or of its opener's posts only. */
	private JSONObject thread(Session session, Map<String, String> form, boolean openerOnly) throws JSONException {
		Forum.Thread thread = forum.thread(intOf(form, "groupId"));
		if (thread == null) {
			return new JSONObject().put("result", "2").put("failedDesc", "文章不存在");
		}
		thread.reads++;
		List<Forum.Post> posts = new ArrayList<>();
		for (Forum.Post post : thread.posts) {
			if (!openerOnly || post.author.equals(thread.author)) {
				posts.add(post);
			}
		}
		int start = Math.max(1, intOf(form, "startPos")), size = intOf(form, "pagesize");
		JSONArray rows = new JSONArray();
		for (int i = start - 1; i < Math.min(posts.size(), start - 1 + size); i++) {
			rows.put(postRow(thread, posts.get(i)));
		}
		Forum.Board board = forum.board(thread.boardId);
		Integer favId = session.user == null ? null : session.user.favThreads.get(thread.id);
		return ok().put("oArticle", new JSONObject().put("boardID", board.id).put("isfav", favId == null ? "0" : "1")
				.put("favId", favId == null ? "" : String.valueOf(favId)).put("BoardsName", board.nameCh)
				.put("BoardsEngName", board.nameEn).put("title", thread.title)
				.put("replyNum", String.valueOf(thread.replies())).put("read_num", String.valueOf(thread.reads)))
				.put("data", rows.toString()).put("countRow", String.valueOf(posts.size()));
	}

	private JSONObject singlePost(Session session, Map<String, String> form) throws JSONException {
		int id = intOf(form, "articleId");
		Forum.Thread thread = forum.threadOf(id);
		if (thread == null) {
			return failed("文章不存在");
		}
		for (Forum.Post post : thread.posts) {
			if (post.id == id) {
				Forum.Board board = forum.board(thread.boardId);
				return ok().put("article", postRow(thread, post).put("BoardsName", board.nameCh)
						.put("BoardsEngName", board.nameEn).put("boardID", board.id));
			}
		}
		return failed("文章不存在");
	}

	/** A new thread (reId 0) or a reply to the thread of post reId, with the pictures uploaded. */
	private JSONObject post(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		Forum.Post post = new Forum.Post();
		post.id = forum.nextId++;
		post.author = session.user.name;
		post.title = form.get("title");
		post.content = form.get("content");
		post.time = String.valueOf(System.currentTimeMillis() / 1000);
		post.images.addAll(session.uploads);
		session.uploads.clear();
		int reId = intOf(form, "reId");
		if (reId == 0) {
			Forum.Thread thread = new Forum.Thread();
			thread.id = post.id;
			thread.boardId = intOf(form, "boardId");
			if (forum.board(thread.boardId) == null) {
				return failed("版面不存在");
			}
			thread.title = post.title;
			thread.author = post.author;
			thread.time = post.time;
			thread.images.addAll(post.images);
			thread.posts.add(post);
			forum.threads.add(0, thread);
		} else {
			Forum.Thread thread = forum.threadOf(reId);
			if (thread == null) {
				return failed("文章不存在");
			}
			thread.posts.add(post);
			if (!thread.author.equals(post.author)) {
				server.notice(thread.author, 32, post.author, post.author + "回复了你的话题：" + thread.title, String.valueOf(thread.id));
			}
		}
		return ok().put("articleId", String.valueOf(post.id));
	}

	private JSONObject update(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		Forum.Thread thread = forum.threadOf(intOf(form, "reId"));
		for (Forum.Post post : thread == null ? new ArrayList<Forum.Post>() : thread.posts) {
			if (post.id == intOf(form, "reId")) {
				if (!post.author.equals(session.user.name)) {
					return failed("只能修改自己的文章");
				}
				post.title = form.get("title");
				post.content = form.get("content");
				return ok().put("resContent", post.content);
			}
		}
		return failed("文章不存在");
	}

	private JSONObject delete(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		int id = intOf(form, "reId");
		Forum.Thread thread = forum.threadOf(id);
		if (thread == null) {
			return failed("文章不存在");
		}
		for (Forum.Post post : thread.posts) {
			if (post.id == id) {
				if (!post.author.equals(session.user.name)) {
					return failed("只能删除自己的文章");
				}
				if (id == thread.id) {
					forum.threads.remove(thread);
					forum.clubThreads.remove(thread);
				} else {
					thread.posts.remove(post);
				}
				return ok();
			}
		}
		return failed("文章不存在");
	}

	/** Keeps an uploaded picture for the next post and serves it under /img/. */
	private JSONObject upload(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		String name = "upload_" + forum.nextId++ + "_" + form.get("fileName");
		server.uploaded.put(name, Base64.getDecoder().decode(form.get("attachfile")));
		session.uploads.add(name);
		return ok();
	}

	/** The club boardId names, and whether the user is in it. */
	private JSONObject clubDetail(Session session, Map<String, String> form) throws JSONException {
		Forum.Board club = forum.board(intOf(form, "boardId"));
		if (club == null || club.joinway == 0) {
			return failed("俱乐部不存在");
		}
		boolean member = session.user != null && club.members.contains(session.user.name);
		return ok().put("club_id", String.valueOf(club.id)).put("club_name", club.nameEn).put("club_cname", club.nameCh)
				.put("club_description", club.nameCh).put("club_joinway", club.joinway).put("club_ismember", member ? "1" : "0");
	}

	/** Joins the club clubId at once (join way 2), or asks its moderators to let the user in (1). */
	private JSONObject joinClub(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		Forum.Board club = forum.board(intOf(form, "clubId"));
		if (club == null || club.joinway == 0) {
			return failed("俱乐部不存在");
		}
		(club.joinway == 2 ? club.members : club.applicants).add(session.user.name);
		return ok();
	}

	/** The boards to forward to (dst ""), by group, or forwards the post articleId to dst as a new thread. */
	private JSONObject transmit(Session session, Map<String, String> form) throws JSONException {
		if (session.user == null) {
			return loginNeeded();
		}
		String dst = form.get("dstBoardNameEn");
		if (dst == null || dst.length() == 0) {
			JSONArray groups = new JSONArray();
			for (int i = 0; i < SECTIONS.length; i++) {
				JSONArray group = new JSONArray();
				for (Forum.Board board : forum.boards) {
					if (board.section == section(i)) {
						group.put(new JSONObject().put("ChineseName", board.nameCh).put("EnglishName", board.nameEn));
					}
				}
				groups.put(group);
			}
			return ok().put("data", groups);
		}
		Forum.Thread source = forum.threadOf(intOf(form, "articleId"));
		Forum.Board board = forum.board(dst);
		if (source == null || board == null) {
			return new JSONObject().put("result", "2").put("faildesc", "转载失败");
		}
		Forum.Post original = null;
		for (Forum.Post post : source.posts) {
			original = post.id == intOf(form, "articleId") ? post : original;
		}
		Forum.Thread copy = new Forum.Thread();
		copy.id = forum.nextId++;
		copy.boardId = board.id;
		copy.title = "[转载] " + original.title;
		copy.author = session.user.name;
		copy.time = String.valueOf(System.currentTimeMillis() / 1000);
		Forum.Post post = new Forum.Post();
		post.id = copy.id;
		post.author = copy.author;
		post.title = copy.title;
		post.content = original.content;
		post.time = copy.time;
		copy.posts.add(post);
		forum.threads.add(0, copy);
		return ok();
	}

	private JSONObject myArticles(Session session, Map<String, String> form) throws JSONException {
		JSONArray rows = new JSONArray();
		for (Forum.Thread thread : forum.threads) {
			for (Forum.Post post : thread.posts) {
				if (post.author.equals(form.get("userName"))) {
					rows.put(threadRow(thread, post));
				}
			}
		}
		return ForumServer.data(rows);
	}
}
