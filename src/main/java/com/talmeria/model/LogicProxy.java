/*
 * Every public method funnels into the private request helper. That helper turns the name/value
 * pairs into a URL-encoded form body, attaches and then stores cookies through one static
 * CookieManager, and parses the reply. Failures come back as WSError with a kind code: NETWORK for
 * I/O, SERVER for a status other than 200, and PARSE for a reply that is not a JSON object or for
 * an unreadable upload file. Upload methods read a local file and send it Base64-encoded as an
 * ordinary form field. Cookies set by a login reply go with every later call from any instance.
 */
package com.talmeria.model;

import com.talmeria.comm.WSError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The app's one client of its forum server. Each request is a form POST to StaticString.BBS_HOST
 * naming the method, with its request type and arguments; the reply is one JSON object. The
 * session cookie is shared by every instance, so any instance may be used from any thread.
 */
public class LogicProxy {
	/**
	 * A default CookieManager keeps cookies in memory for the life of the process and accepts them
	 * only from the server that set them.
	 */
	private static final CookieManager cookies = new CookieManager();

	/** Sends method with its named arguments (name, value, name, value, ...). */
	private JSONObject request(String method, Object... args) throws WSError {
		// The body starts with method=<name>, and each pair adds &name=value with only the value
		// URL-encoded. So request("requestNews", "reqType", "x", "page", 2) sends
		// method=requestNews&reqType=x&page=2. The method and argument names go in as given and
		// must already be form-safe.
		StringBuilder form = new StringBuilder("method=").append(method);
		HttpURLConnection connection = null;
		try {
			// args must come in name/value pairs. A null value is sent as an empty field, and a
			// number becomes its decimal text through String.valueOf.
			for (int i = 0; i < args.length; i += 2) {
				form.append('&').append(args[i]).append('=')
						.append(URLEncoder.encode(args[i + 1] == null ? "" : String.valueOf(args[i + 1]), "UTF-8"));
			}
			// This URI serves only as the key under which cookies are looked up and stored.
			URI uri = URI.create(StaticString.BBS_HOST);
			connection = (HttpURLConnection) new URL(StaticString.BBS_HOST).openConnection();
			// A connect over 15 s or a read over 30 s raises SocketTimeoutException, an
			// IOException, so the caller sees a NETWORK error.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Asking for output makes HttpURLConnection send a POST instead of a GET.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Stored cookies are added as request headers here, before getOutputStream opens the
			// connection; headers set after that could no longer be sent.
			for (Map.Entry<String, List<String>> header : cookies.get(uri, connection.getRequestProperties()).entrySet()) {
				for (String value : header.getValue()) {
					connection.addRequestProperty(header.getKey(), value);
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Reading the status waits for the server's reply to the written body.
			int status = connection.getResponseCode();
			// Cookies in the reply are stored before the status check, so even an error reply can
			// update the session.
			cookies.put(uri, connection.getHeaderFields());
			// Any status other than 200, even another 2xx such as 204, becomes a SERVER error and
			// the body is not read.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new WSError("HTTP " + status, WSError.SERVER);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the reply in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The whole body is decoded as UTF-8 and must be one JSON object; an array, an empty
			// body or an HTML page throws JSONException and becomes a PARSE error.
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			// Encoding, connect, write and read failures all end up here.
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} finally {
			if (connection != null) {
				// Runs on success and on every error, so the connection is released each time.
				connection.disconnect();
			}
		}
	}

	/**
	 * The shortest form: method=requestComm&reqType= followed by the encoded reqType.
	 */
	public JSONObject requestComm(String reqType) throws WSError {
		return request("requestComm", "reqType", reqType);
	}

	/**
	 * page goes out as decimal text, so page 3 becomes page=3 in the body.
	 */
	public JSONObject requestStickArticles(String reqType, int page) throws WSError {
		return request("requestStickArticles", "reqType", reqType, "page", page);
	}

	public JSONObject requestNews(String reqType, int page) throws WSError {
		return request("requestNews", "reqType", reqType, "page", page);
	}

	public JSONObject requestSectionHotArticles(String reqType, int groupId) throws WSError {
		return request("requestSectionHotArticles", "reqType", reqType, "groupId", groupId);
	}

	public JSONObject requestViewPagerPics(String reqType, int boardId) throws WSError {
		return request("requestViewPagerPics", "reqType", reqType, "boardId", boardId);
	}

	/**
	 * The five ints are sent in the order given, each as decimal text.
	 */
	public JSONObject requestGroupArticle(int boardId, int groupId, int startPos, int pagesize, int type)
			throws WSError {
		return request("requestGroupArticle", "boardId", boardId, "groupId", groupId, "startPos", startPos,
				"pagesize", pagesize, "type", type);
	}

	/**
	 * Both ids are strings here, unlike the int boardId of requestGroupArticle; a null id goes out
	 * as an empty value.
	 */
	public JSONObject requestSingleNomalArticle(String boardId, String articleId) throws WSError {
		return request("requestSingleNomalArticle", "boardId", boardId, "articleId", articleId);
	}

	/**
	 * The path strings are URL-encoded like any value, so each / travels as %2F.
	 */
	public JSONObject requestJinghuaPostContent(String reqType, String boardName, String boardFilePath,
			String essencePath, String essenceFileTitle) throws WSError {
		return request("requestJinghuaPostContent", "reqType", reqType, "boardName", boardName,
				"boardFilePath", boardFilePath, "essencePath", essencePath, "essenceFileTitle", essenceFileTitle);
	}

	/**
	 * Mixes string ids with int paging fields, and all seven are sent in this order.
	 */
	public JSONObject requestArticleReplyByClub(String reqType, String clubName, String groupId,
			String articleId, int startPos, int pagesize, int type) throws WSError {
		return request("requestArticleReplyByClub", "reqType", reqType, "clubName", clubName, "groupId", groupId,
				"articleId", articleId, "startPos", startPos, "pagesize", pagesize, "type", type);
	}

	public JSONObject requestSingleClubArticle(String clubName, String articleId) throws WSError {
		return request("requestSingleClubArticle", "clubName", clubName, "articleId", articleId);
	}

	public JSONObject requestSameHotNews(String boardId) throws WSError {
		return request("requestSameHotNews", "boardId", boardId);
	}

	/**
	 * startPos and pageNum are strings, so the caller formats the numbers itself.
	 */
	public JSONObject requestRecommendedApp(String reqType, String startPos, String pageNum) throws WSError {
		return request("requestRecommendedApp", "reqType", reqType, "startPos", startPos, "pageNum", pageNum);
	}

	/**
	 * Same paging fields as requestGroupArticle, without groupId.
	 */
	public JSONObject requestArticleListByBoard(int boardId, int startPos, int pagesize, int type)
			throws WSError {
		return request("requestArticleListByBoard", "boardId", boardId, "startPos", startPos,
				"pagesize", pagesize, "type", type);
	}

	public JSONObject requestJinghua(String reqType, String boardName, String boardFilePath) throws WSError {
		return request("requestJinghua", "reqType", reqType, "boardName", boardName, "boardFilePath", boardFilePath);
	}

	/**
	 * Sends the same six fields in the same order as postArticlesBoardId; only the method name
	 * differs.
	 */
	public JSONObject deleteArticleByArticleId(int boardId, int reId, String title, String signature,
			String content, String attachment) throws WSError {
		return request("deleteArticleByArticleId", "boardId", boardId, "reId", reId, "title", title,
				"signature", signature, "content", content, "attachment", attachment);
	}

	/**
	 * All-string counterpart of deleteArticleByArticleId, with clubName in place of boardId.
	 */
	public JSONObject deleteClubArticleByArticleId(String clubName, String reId, String title, String signature,
			String content, String attachment) throws WSError {
		return request("deleteClubArticleByArticleId", "clubName", clubName, "reId", reId, "title", title,
				"signature", signature, "content", content, "attachment", attachment);
	}

	/**
	 * Non-ASCII title or content text is turned into UTF-8 bytes, each written as %XX, before it
	 * is sent.
	 */
	public JSONObject postArticlesBoardId(int boardId, int reId, String title, String signature,
			String content, String attachment) throws WSError {
		return request("postArticlesBoardId", "boardId", boardId, "reId", reId, "title", title,
				"signature", signature, "content", content, "attachment", attachment);
	}

	/**
	 * All five fields are strings, and any left null are sent empty.
	 */
	public JSONObject favorite(String favType, String boardId, String articleId, String favTitle,
			String favDesc) throws WSError {
		return request("favorite", "favType", favType, "boardId", boardId, "articleId", articleId,
				"favTitle", favTitle, "favDesc", favDesc);
	}

	public JSONObject delFavorite(String reqType, String favId) throws WSError {
		return request("delFavorite", "reqType", reqType, "favId", favId);
	}

	/**
	 * The key is URL-encoded, so a space arrives as + and an & inside the key cannot split the
	 * form.
	 */
	public JSONObject search(String reqType, String key) throws WSError {
		return request("search", "reqType", reqType, "key", key);
	}

	public JSONObject queryBoardDetail(String boardName) throws WSError {
		return request("queryBoardDetail", "boardName", boardName);
	}

	/**
	 * Same fields and order as requestGroupArticle, under its own method name.
	 */
	public JSONObject requestOnlyLandlord(int boardId, int groupId, int startPos, int pagesize, int type) throws WSError {
		return request("requestOnlyLandlord", "boardId", boardId, "groupId", groupId, "startPos", startPos, "pagesize", pagesize, "type", type);
	}

	public JSONObject requestClubDetail(String boardId, String boardNameEn, int type) throws WSError {
		return request("requestClubDetail", "boardId", boardId, "boardNameEn", boardNameEn, "type", type);
	}

	public JSONObject requestJoinClub(String clubId, String clubName, String desc) throws WSError {
		return request("requestJoinClub", "clubId", clubId, "clubName", clubName, "desc", desc);
	}

	public JSONObject requestTransmit(String srcBoardNameEn, String dstBoardNameEn, String articleId, int type) throws WSError {
		return request("requestTransmit", "srcBoardNameEn", srcBoardNameEn, "dstBoardNameEn", dstBoardNameEn, "articleId", articleId, "type", type);
	}

	public JSONObject requestSendReport(String description, String title, String type, String boardId, String articleId) throws WSError {
		return request("requestSendReport", "description", description, "title", title, "type", type, "boardId", boardId, "articleId", articleId);
	}

	/**
	 * Unlike postArticlesBoardId, every field is a string, and both boardId and clubName are sent.
	 */
	public JSONObject postArticlesClubId(String boardId, String clubName, String reId, String title, String signature, String content, String attachment) throws WSError {
		return request("postArticlesClubId", "boardId", boardId, "clubName", clubName, "reId", reId, "title", title, "signature", signature, "content", content, "attachment", attachment);
	}

	/**
	 * Same six fields as postArticlesBoardId, in the same order.
	 */
	public JSONObject UpdateArticlesBoardId(int boardId, int reId, String title, String signature, String content, String attachment) throws WSError {
		return request("UpdateArticlesBoardId", "boardId", boardId, "reId", reId, "title", title, "signature", signature, "content", content, "attachment", attachment);
	}

	/**
	 * Same seven string fields as postArticlesClubId.
	 */
	public JSONObject UpdateArticlesClubId(String boardId, String clubName, String reId, String title, String signature, String content, String attachment) throws WSError {
		return request("UpdateArticlesClubId", "boardId", boardId, "clubName", clubName, "reId", reId, "title", title, "signature", signature, "content", content, "attachment", attachment);
	}

	/**
	 * The password travels in the POST body as an encoded form value, and request keeps any cookie
	 * from the reply for every later call.
	 */
	public JSONObject requestLogin(String userName, String password, int type, String deviceId) throws WSError {
		return request("requestLogin", "userName", userName, "password", password, "type", type, "deviceId", deviceId);
	}

	/**
	 * Carries no arguments, so the body is just method=getLogoutData and only the stored cookies
	 * go with it.
	 */
	public JSONObject getLogoutData() throws WSError {
		return request("getLogoutData");
	}

	public JSONObject refreshJiaYeData(String reqType, String userName) throws WSError {
		return request("refreshJiaYeData", "reqType", reqType, "userName", userName);
	}

	/**
	 * The int flag is sent first, as decimal text.
	 */
	public JSONObject requestRegisterAuth(int flag, String phone, String zone) throws WSError {
		return request("requestRegisterAuth", "flag", flag, "phone", phone, "zone", zone);
	}

	public JSONObject requestRegisterUserInfo(int flag, String phone, String zone, String userName, String password, String email) throws WSError {
		return request("requestRegisterUserInfo", "flag", flag, "phone", phone, "zone", zone, "userName", userName, "password", password, "email", email);
	}

	/**
	 * This overload leaves out the password field; the three-argument one below adds it after
	 * phone.
	 */
	public JSONObject requestReturnPassword(int flag, String phone) throws WSError {
		return request("requestReturnPassword", "flag", flag, "phone", phone);
	}

	public JSONObject requestReturnPassword(int flag, String phone, String password) throws WSError {
		return request("requestReturnPassword", "flag", flag, "phone", phone, "password", password);
	}

	public JSONObject getPsdByEmail(String code, String userName, String email) throws WSError {
		return request("getPsdByEmail", "code", code, "userName", userName, "email", email);
	}

	public JSONObject requestUserBoundList(String reqType) throws WSError {
		return request("requestUserBoundList", "reqType", reqType);
	}

	/**
	 * type is a string, so the type code is sent exactly as the caller writes it.
	 */
	public JSONObject requestBound(String reqType, String uuid, String type) throws WSError {
		return request("requestBound", "reqType", reqType, "uuid", uuid, "type", type);
	}

	public JSONObject requestUnBound(String reqType, String type) throws WSError {
		return request("requestUnBound", "reqType", reqType, "type", type);
	}

	/**
	 * Sends the third-party uuid and type together with the account's user name and password.
	 */
	public JSONObject bindOldUser(String reqType, String uuid, String type, String userName, String password, String deviceId) throws WSError {
		return request("bindOldUser", "reqType", reqType, "uuid", uuid, "type", type, "userName", userName, "password", password, "deviceId", deviceId);
	}

	public JSONObject checkUsername(String reqType, String userName, String email) throws WSError {
		return request("checkUsername", "reqType", reqType, "userName", userName, "email", email);
	}

	/**
	 * Unlike bindOldUser, this call sends no password.
	 */
	public JSONObject registNewUser(String reqType, String uuid, String type, String userName, String email, String deviceId) throws WSError {
		return request("registNewUser", "reqType", reqType, "uuid", uuid, "type", type, "userName", userName, "email", email, "deviceId", deviceId);
	}

	public JSONObject requestChangePassword(String oldPassword, String newPassword, String nickname) throws WSError {
		return request("requestChangePassword", "oldPassword", oldPassword, "newPassword", newPassword, "nickname", nickname);
	}

	public JSONObject requestAlertSelfIntroduceContent(String content) throws WSError {
		return request("requestAlertSelfIntroduceContent", "content", content);
	}

	/**
	 * The paging field is named pageSize here, while the board calls use pagesize.
	 */
	public JSONObject getConllectionData(String reqType, String userName, String type, String startPos, String pageSize) throws WSError {
		return request("getConllectionData", "reqType", reqType, "userName", userName, "type", type, "startPos", startPos, "pageSize", pageSize);
	}

	public JSONObject cancleCollection(String reqType, String favId) throws WSError {
		return request("cancleCollection", "reqType", reqType, "favId", favId);
	}

	/**
	 * Paging values are ints here, sent under startPos and pageSize.
	 */
	public JSONObject requestJiayeComm(String reqType, int startPos, int pageSize, int type) throws WSError {
		return request("requestJiayeComm", "reqType", reqType, "startPos", startPos, "pageSize", pageSize, "type", type);
	}

	/**
	 * Mixes an int page with a string box and type.
	 */
	public JSONObject requestEmailList(String reqType, String box, int page, String type) throws WSError {
		return request("requestEmailList", "reqType", reqType, "box", box, "page", page, "type", type);
	}

	public JSONObject requestEmail(String reqType, String type, int num) throws WSError {
		return request("requestEmail", "reqType", reqType, "type", type, "num", num);
	}

	public JSONObject deleteEmail(String path, String filename) throws WSError {
		return request("deleteEmail", "path", path, "filename", filename);
	}

	/**
	 * friendIds goes out as one field, so any list in it must already be joined by the caller.
	 */
	public JSONObject sendEmailToFriend(String userName, String friendIds, String content, String title) throws WSError {
		return request("sendEmailToFriend", "userName", userName, "friendIds", friendIds, "content", content, "title", title);
	}

	public JSONObject requestUserInfo(int type, String userName) throws WSError {
		return request("requestUserInfo", "type", type, "userName", userName);
	}

	public JSONObject requestAddAttention(String userName, String numeralUserId) throws WSError {
		return request("requestAddAttention", "userName", userName, "numeralUserId", numeralUserId);
	}

	public JSONObject requestCancelAttention(String userName, String numeralUserId) throws WSError {
		return request("requestCancelAttention", "userName", userName, "numeralUserId", numeralUserId);
	}

	public JSONObject requestAddFriendsApply(String userName, String friendName, String reason) throws WSError {
		return request("requestAddFriendsApply", "userName", userName, "friendName", friendName, "reason", reason);
	}

	public JSONObject requestMyContract(String reqType, String userName) throws WSError {
		return request("requestMyContract", "reqType", reqType, "userName", userName);
	}

	public JSONObject requestNewFriends(String userName) throws WSError {
		return request("requestNewFriends", "userName", userName);
	}

	/**
	 * replyType is an int, sent last as decimal text.
	 */
	public JSONObject requestAgreeOrRefuseFriend(String userName, String numUserId, String msgId, int replyType) throws WSError {
		return request("requestAgreeOrRefuseFriend", "userName", userName, "numUserId", numUserId, "msgId", msgId, "replyType", replyType);
	}

	public JSONObject requestAddBlackList(String userName, String blackUserName) throws WSError {
		return request("requestAddBlackList", "userName", userName, "blackUserName", blackUserName);
	}

	public JSONObject isBt(String clientId, String deviceId) throws WSError {
		return request("isBt", "clientId", clientId, "deviceId", deviceId);
	}

	/** Uploads the picture at path, its bytes in Base64 under field. */
	public JSONObject sendUserImage(String reqType, String path, String field) throws WSError {
		byte[] bytes;
		try {
			// The whole file is read into memory before encoding. A missing or unreadable file
			// fails here as a PARSE error, before any request is made.
			bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
		} catch (IOException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		// The method name is reqType itself only when reqType is exactly sendChatFile; otherwise
		// it is sendUserImage. For a file b.mp4, sendChatFile sends
		// method=sendChatFile&reqType=sendChatFile&fileName=b.mp4&file=<Base64>. NO_WRAP keeps the
		// Base64 on one line, and request then encodes its +, / and = as %2B, %2F and %3D.
		return request("sendChatFile".equals(reqType) ? reqType : "sendUserImage", "reqType", reqType,
				"fileName", new java.io.File(path).getName(), field,
				android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP));
	}

	/**
	 * This call and the next three list calls each send only userName, each under its own method
	 * name.
	 */
	public JSONObject requestAttentionList(String userName) throws WSError {
		return request("requestAttentionList", "userName", userName);
	}

	public JSONObject requestFansList(String userName) throws WSError {
		return request("requestFansList", "userName", userName);
	}

	public JSONObject requestMyArticles(String userName) throws WSError {
		return request("requestMyArticles", "userName", userName);
	}

	public JSONObject requestBlackList(String userName) throws WSError {
		return request("requestBlackList", "userName", userName);
	}

	public JSONObject requestChildBoards(int boardId) throws WSError {
		return request("requestChildBoards", "boardId", boardId);
	}

	/**
	 * Sends the same two fields as requestAddBlackList under another method name.
	 */
	public JSONObject requestRemoveBlackList(String userName, String blackUserName) throws WSError {
		return request("requestRemoveBlackList", "userName", userName, "blackUserName", blackUserName);
	}

	public JSONObject requestDeleteFriend(String userName, String friendName) throws WSError {
		return request("requestDeleteFriend", "userName", userName, "friendName", friendName);
	}

	/** Logs in with a third-party id (uuid, of type "1".."5") that an account is bound to. */
	public JSONObject otherLogin(String reqType, String uuid, String type, String deviceId) throws WSError {
		// deviceId goes last, after the uuid and its type code.
		return request("otherLogin", "reqType", reqType, "uuid", uuid, "type", type, "deviceId", deviceId);
	}

	/** Uploads a chat message's file (a video); the reply's "url" is where the other side fetches it. */
	public JSONObject sendChatFile(String path) throws WSError {
		// Passes sendChatFile as reqType, which also makes it the method name, and puts the file's
		// bytes under the field file.
		return sendUserImage("sendChatFile", path, "file");
	}
}
