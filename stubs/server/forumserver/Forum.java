// Part of the forum server stand-in: the forum's state in memory, seeded from the data file.
package forumserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Forum {
	static final Comparator<Thread> BY_READS = Comparator.comparingInt((Thread t) -> t.reads).reversed();
	static final Comparator<Thread> BY_REPLIES = Comparator.comparingInt(Thread::replies).reversed();
	static final int HOT_SIZE = 20;

	static class Board {
		int id, section, online;
		/** A club's: 1 asks to join, 2 joins at once; 0 is a board. */
		int joinway;
		String nameCh, nameEn, image;
		List<String> moderators = new ArrayList<>();
		Set<String> members = new LinkedHashSet<>(), applicants = new LinkedHashSet<>();
	}

	static class User {
		String name, password, nickname = "", email = "", phone = "", shuomd = "", image = "";
		/** The device of the user's last login; null before any. */
		String device;
		int numId, logins;
		/** Favourite boards and threads: board or thread id to favourite id. */
		Map<Integer, Integer> favBoards = new HashMap<>(), favThreads = new HashMap<>();
		Set<String> following = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), black = new LinkedHashSet<>();
		/** Friend requests to this user: who asks, why, and the request's message id. */
		List<String[]> requests = new ArrayList<>();
		/** Third-party accounts bound: type ("1".."5") to its id. */
		Map<String, String> bound = new HashMap<>();
	}

	static class Mail {
		int num;
		boolean read;
		/** Whose mailbox it is in, and which box: receive, send, deleted or a folder of the owner's. */
		String owner, box, from, to, title, content, time;
	}

	final List<Mail> mails = new ArrayList<>();

	User user(String name) {
		for (User user : users) {
			if (user.name.equalsIgnoreCase(String.valueOf(name))) {
				return user;
			}
		}
		return null;
	}

	static class Post {
		int id;
		/** Epoch seconds, as a string. */
		String author, content, time, title;
		List<String> images = new ArrayList<>();
	}

	/** One entry of a board's essence tree: a folder ("2") or a file ("1") under dir. */
	static class Essence {
		String board, dir, name, flag, path, content;
	}

	final List<Essence> essence = new ArrayList<>();
	/** The apps the forum recommends, as the data file lists them. */
	JSONArray apps = new JSONArray();

	/** "yyyy-MM-dd HH:mm" as epoch seconds. */
	static String seconds(String time) {
		return String.valueOf(java.time.LocalDateTime.parse(time.replace(' ', 'T'))
				.atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
	}

	Thread thread(int id) {
		for (Thread thread : allThreads()) {
			if (thread.id == id) {
				return thread;
			}
		}
		return null;
	}

	/** The boards' threads, then the clubs'. */
	List<Thread> allThreads() {
		List<Thread> all = new ArrayList<>(threads);
		all.addAll(clubThreads);
		return all;
	}

	/** The thread that holds the post postId. */
	Thread threadOf(int postId) {
		for (Thread thread : allThreads()) {
			for (Post post : thread.posts) {
				if (post.id == postId) {
					return thread;
				}
			}
		}
		return null;
	}

	Board board(String nameEn) {
		for (Board board : boards) {
			if (board.nameEn.equalsIgnoreCase(nameEn)) {
				return board;
			}
		}
		return null;
	}

	static class Thread {
		int id, boardId, reads;
		boolean sticky;
		String title, author, time;
		List<String> images = new ArrayList<>();
		List<Post> posts = new ArrayList<>();

		int replies() {
			return Math.max(0, posts.size() - 1);
		}
	}

	final List<Board> boards = new ArrayList<>();
	/** Clubs: boards of their own, out of the sections and the hot lists. */
	final List<Board> clubs = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	final List<Thread> threads = new ArrayList<>(), clubThreads = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	int nextId;

	Forum(JSONObject seed) throws JSONException {
		JSONArray b = seed.getJSONArray("boards");
		for (int i = 0; i < b.length(); i++) {
			JSONObject o = b.getJSONObject(i);
			Board board = new Board();
			board.id = o.getInt("id");
			board.section = o.getInt("section");
			board.online = o.optInt("online");
			board.nameCh = o.getString("nameCh");
			board.nameEn = o.getString("nameEn");
			board.image = o.optString("image", null);
			addStrings(o.getJSONArray("moderators"), board.moderators);
			board.joinway = o.optInt("joinway");
			addStrings(o.optJSONArray("members"), board.members);
			(board.joinway == 0 ? boards : clubs).add(board);
		}
		JSONArray u = seed.getJSONArray("users");
		for (int i = 0; i < u.length(); i++) {
			JSONObject o = u.getJSONObject(i);
			User user = new User();
			user.name = o.getString("name");
			user.password = o.getString("password");
			user.nickname = o.optString("nickname", user.name);
			user.email = o.optString("email");
			user.phone = o.optString("phone");
			user.shuomd = o.optString("shuomd");
			user.numId = 1000 + i;
			addStrings(o.optJSONArray("friends"), user.friends);
			users.add(user);
		}
		JSONArray t = seed.getJSONArray("threads");
		for (int i = 0; i < t.length(); i++) {
			JSONObject o = t.getJSONObject(i);
			Thread thread = new Thread();
			thread.id = o.getInt("id");
			thread.boardId = o.getInt("board");
			thread.reads = o.optInt("reads");
			thread.sticky = o.optBoolean("sticky");
			thread.title = o.getString("title");
			thread.author = o.getString("author");
			thread.time = seconds(o.getString("time"));
			addStrings(o.optJSONArray("images"), thread.images);
			JSONArray posts = o.getJSONArray("posts");
			for (int j = 0; j < posts.length(); j++) {
				Post post = new Post();
				post.id = j == 0 ? thread.id : posts.getJSONObject(j).getInt("id");
				post.author = posts.getJSONObject(j).getString("author");
				post.content = posts.getJSONObject(j).getString("content");
				post.time = thread.time;
				post.title = j == 0 ? thread.title : "Re: " + thread.title;
				if (j == 0) {
					post.images.addAll(thread.images);
				}
				thread.posts.add(post);
				nextId = Math.max(nextId, post.id);
			}
			(board(thread.boardId).joinway == 0 ? threads : clubThreads).add(thread);
		}
		nextId++;
		apps = seed.optJSONArray("apps") == null ? apps : seed.getJSONArray("apps");
		JSONArray m = seed.optJSONArray("mails");
		for (int i = 0; m != null && i < m.length(); i++) {
			JSONObject o = m.getJSONObject(i);
			Mail mail = new Mail();
			mail.num = mails.size() + 1;
			mail.owner = mail.to = o.getString("owner");
			mail.box = o.getString("box");
			mail.from = o.getString("from");
			mail.title = o.getString("title");
			mail.content = o.getString("content");
			mail.time = o.getString("time");
			mail.read = true;
			mails.add(mail);
		}
		JSONArray e = seed.optJSONArray("essence");
		for (int i = 0; e != null && i < e.length(); i++) {
			JSONObject o = e.getJSONObject(i);
			Essence entry = new Essence();
			entry.board = o.getString("board");
			entry.dir = o.getString("dir");
			entry.name = o.getString("name");
			entry.flag = o.getString("flag");
			entry.path = o.getString("path");
			entry.content = o.optString("content");
			essence.add(entry);
		}
	}

	/** Adds the strings of array, when the data file has it, to into. */
	private static void addStrings(JSONArray array, Collection<String> into) throws JSONException {
		for (int j = 0; array != null && j < array.length(); j++) {
			into.add(array.getString(j));
		}
	}

	/** The session named by id, or a new one. */
	synchronized Session session(String id) {
		Session session = id == null ? null : sessions.get(id);
		if (session == null) {
			session = new Session(UUID.randomUUID().toString());
			sessions.put(session.id, session);
		}
		return session;
	}

	Board board(int id) {
		List<Board> all = new ArrayList<>(boards);
		all.addAll(clubs);
		for (Board board : all) {
			if (board.id == id) {
				return board;
			}
		}
		return null;
	}

	int threadsIn(int boardId) {
		int count = 0;
		for (Thread thread : threads) {
			count += thread.boardId == boardId ? 1 : 0;
		}
		return count;
	}

	List<Thread> inSection(int section) {
		List<Thread> found = new ArrayList<>();
		for (Thread thread : threads) {
			if (board(thread.boardId).section == section) {
				found.add(thread);
			}
		}
		return found;
	}

	/** The HOT_SIZE first threads in order. */
	List<Thread> hot(List<Thread> from, Comparator<Thread> order) {
		List<Thread> sorted = new ArrayList<>(from);
		sorted.sort(order);
		return sorted.subList(0, Math.min(HOT_SIZE, sorted.size()));
	}
}
