// Stand-in for the forum's server (not served anywhere): a small working server that keeps boards,
// users and threads in memory, seeded from stubs/data/forum.json, and answers the requests that
// LogicProxy sends (a form POST naming the method) in the JSON shapes the app reads. It also serves
// the pictures in stubs/data/img under /img/.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumServer {
	/** The board whose threads' pictures make the home carousel. */
	static final int PICTURE_BOARD = 366;
	static final int STICK_PAGE_SIZE = 40;

	final Forum forum;
	private final File dataDir;
	private HttpServer http;
	private String base;
	/** The reports received, newest last: who, what (a user or a post), why. */
	public final List<String[]> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** The text messages and e-mails sent, newest last: to, text. They are printed too. */
	public final List<String[]> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Pictures uploaded by the app, by name. */
	final Map<String, byte[]> uploaded = new java.util.concurrent.ConcurrentHashMap<>();

	public ForumServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		forum = new Forum(new JSONObject(new String(Files.readAllBytes(new File(dataDir, "forum.json").toPath()), "UTF-8")));
		home();
		Accounts.register(this);
		Boards.register(this);
		Social.register(this);
	}

	/** Listens on 127.0.0.1:port (0 picks a free port); returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/iphone_new/service_new.php", this::answer);
		http.createContext("/img/", this::picture);
		http.createContext("/sns/", this::wechat);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void picture(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(new File(dataDir, "img"), name);
		byte[] body = uploaded.containsKey(name) ? uploaded.get(name)
				: file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, body.length > 0 ? 200 : 404, body);
	}

	/** The WeChat users signed in through WeChat's web API: access token to openid. */
	private final Map<String, String> wechatTokens = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * WeChat's web API (a sign-in service, stood in here): /sns/oauth2/access_token trades the code
	 * that the WeChat SDK stand-in handed out for a token and the openid of that WeChat user, and
	 * /sns/userinfo names the token's user.
	 */
	private void wechat(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> form = parse(new java.io.ByteArrayInputStream((query == null ? "" : query).getBytes("UTF-8")));
		JSONObject reply = new JSONObject();
		try {
			if (exchange.getRequestURI().getPath().endsWith("/oauth2/access_token") && form.get("code") != null) {
				String token = java.util.UUID.randomUUID().toString(), openid = "wx" + form.get("code");
				wechatTokens.put(token, openid);
				reply.put("access_token", token).put("openid", openid).put("expires_in", 7200);
			} else if (exchange.getRequestURI().getPath().endsWith("/userinfo") && wechatTokens.containsKey(form.get("access_token"))) {
				String openid = wechatTokens.get(form.get("access_token"));
				reply.put("openid", openid).put("nickname", "微信用户" + openid.substring(2)).put("headimgurl", "");
			} else {
				reply.put("errcode", 40001).put("errmsg", "invalid credential");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, 200, reply.toString().getBytes("UTF-8"));
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(exchange.getRequestBody());
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Session session = forum.session(cookie == null ? null : cookie.replaceAll(".*sid=([^;]*).*", "$1"));
		exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session.id + "; Path=/");
		int status = 200;
		byte[] body;
		try {
			JSONObject reply = reply(session, form.get("method"), form);
			body = reply == null ? "unknown method".getBytes("UTF-8") : reply.toString().getBytes("UTF-8");
			status = reply == null ? 404 : 200;
		} catch (JSONException | RuntimeException e) {
			body = String.valueOf(e).getBytes("UTF-8");
			status = 400;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, status, body);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parse(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> form = new HashMap<>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The work of one request method. */
	interface Handler {
		JSONObject handle(Session session, Map<String, String> form) throws JSONException;
	}

	final Map<String, Handler> handlers = new HashMap<>();

	private void home() {
		handlers.put("requestStickArticles", (session, form) -> stickArticles(Integer.parseInt(form.get("page"))));
		handlers.put("requestViewPagerPics", (session, form) -> viewPagerPics(Integer.parseInt(form.get("boardId"))));
		handlers.put("requestSectionHotArticles", (session, form) -> data(articles(
				forum.hot(forum.inSection(Integer.parseInt(form.get("groupId"))), Forum.BY_READS), true)));
		handlers.put("requestComm", (session, form) -> {
			switch (String.valueOf(form.get("reqType"))) {
			case "0102":
				return data(articles(forum.hot(forum.threads, Forum.BY_REPLIES), false));
			case "0103":
				return data(articles(forum.hot(forum.threads, Forum.BY_READS), false));
			case "0104":
				return data(hotBoards(session));
			default:
				return null;
			}
		});
	}

	/** Does the work of one request; null for a method this server does not know. */
	JSONObject reply(Session session, String method, Map<String, String> form) throws JSONException {
		Handler handler = handlers.get(method);
		return handler == null ? null : handler.handle(session, form);
	}

	/** Where notices to users go (the chat broker); none while unset. */
	public volatile Notifier notifier;

	/** Hands a notice (30 friends, 31 mail, 32 topic reply) for a user to whoever delivers them. */
	public interface Notifier {
		void notice(String to, int type, String from, String content, String extra);
	}

	void notice(String to, int type, String from, String content, String extra) {
		Notifier n = notifier;
		if (n != null) {
			n.notice(to, type, from, content, extra);
		}
	}

	/** Sends text to a phone or an e-mail address: the stand-in prints it and keeps it in sent. */
	void sendText(String to, String text) {
		sent.add(new String[] { to, text });
		System.out.println("Forum server stand-in sends to " + to + ": " + text);
	}

	String imageUrl(String name) {
		return base + "/img/" + name;
	}

	static JSONObject data(Object data) throws JSONException {
		return new JSONObject().put("result", "1").put("data", data);
	}

	private JSONObject stickArticles(int page) throws JSONException {
		List<Forum.Thread> sticky = new ArrayList<>();
		for (Forum.Thread thread : forum.threads) {
			if (thread.sticky) {
				sticky.add(thread);
			}
		}
		int from = Math.min(sticky.size(), page * STICK_PAGE_SIZE);
		JSONObject reply = new JSONObject().put("data",
				articles(sticky.subList(from, Math.min(sticky.size(), from + STICK_PAGE_SIZE)), false));
		if (page == 0) {
			for (Forum.Thread thread : sticky) {
				if (!thread.images.isEmpty()) {
					Forum.Board board = forum.board(thread.boardId);
					reply.put("img", new JSONObject().put("bid", String.valueOf(board.id))
							.put("aid", String.valueOf(thread.id)).put("boardname", board.nameEn)
							.put("imgurl", "img/" + thread.images.get(0)));
					break;
				}
			}
		}
		return reply;
	}

	private JSONObject viewPagerPics(int boardId) throws JSONException {
		Forum.Board board = forum.board(boardId);
		JSONArray items = new JSONArray();
		for (Forum.Thread thread : forum.threads) {
			if (thread.boardId == boardId && !thread.images.isEmpty()) {
				items.put(new JSONObject().put("title", thread.title).put("read_num", String.valueOf(thread.reads))
						.put("reply_num", String.valueOf(thread.replies())).put("groupid", String.valueOf(thread.id))
						.put("board_id", String.valueOf(boardId)).put("articleid", String.valueOf(thread.id))
						.put("owner", thread.author).put("imgURL", imageUrl(thread.images.get(0))));
			}
		}
		return new JSONObject().put("result", "1").put("boardCnName", board == null ? "" : board.nameCh)
				.put("data", items.length() == 0 ? "" : items.toString());
	}

	/** Thread rows; boardIdAsNumber gives boardID as a number, as the highlights read it. */
	private JSONArray articles(List<Forum.Thread> threads, boolean boardIdAsNumber) throws JSONException {
		JSONArray rows = new JSONArray();
		for (Forum.Thread thread : threads) {
			Forum.Board board = forum.board(thread.boardId);
			JSONArray images = new JSONArray();
			for (String image : thread.images) {
				images.put(imageUrl(image));
			}
			rows.put(new JSONObject().put("title", thread.title).put("readNum", String.valueOf(thread.reads))
					.put("replyNum", String.valueOf(thread.replies())).put("BoardsName", board.nameCh)
					.put("BoardsEngName", board.nameEn).put("imgNum", thread.images.size()).put("author", thread.author)
					.put("groupID", String.valueOf(thread.id)).put("articleID", String.valueOf(thread.id))
					.put("boardID", boardIdAsNumber ? (Object) board.id : String.valueOf(board.id)).put("imgList", images));
		}
		return rows;
	}

	private JSONArray hotBoards(Session session) throws JSONException {
		List<Forum.Board> boards = new ArrayList<>(forum.boards);
		boards.sort(Comparator.comparingInt((Forum.Board b) -> b.online).reversed());
		JSONArray rows = new JSONArray();
		for (Forum.Board board : boards.subList(0, Math.min(20, boards.size()))) {
			Integer favId = session.user == null ? null : session.user.favBoards.get(board.id);
			rows.put(new JSONObject().put("BoardsName", board.nameCh).put("BoardsEngName", board.nameEn)
					.put("boardImgUrl", board.image == null ? "" : imageUrl(board.image))
					.put("currentOnline", board.online).put("boardtotalarticle", forum.threadsIn(board.id))
					.put("boardID", board.id).put("fav", favId == null ? "0" : "1")
					.put("fav_id", favId == null ? "" : String.valueOf(favId))
					.put("boardBM", new JSONArray(board.moderators)));
		}
		return rows;
	}

	/** Starts the server: ForumServer [port] [data folder] [chat broker URI, for notices]. */
	public static void main(String[] args) throws Exception {
		ForumServer server = new ForumServer(new File(args.length > 1 ? args[1] : "stubs/data"));
		if (args.length > 2) {
			server.notifier = new MqttNotifier(args[2]);
		}
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Forum server stand-in on http://127.0.0.1:" + port);
	}
}
