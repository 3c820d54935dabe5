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
	private static final CookieManager cookies = new CookieManager();

	/** Sends method with its named arguments (name, value, name, value, ...). */
	private JSONObject request(String method, Object... args) throws WSError {
		StringBuilder form = new StringBuilder("method=").append(method);
		HttpURLConnection connection = null;
		try {
			for (int i = 0; i < args.length; i += 2) {
				form.append('&').append(args[i]).append('=')
						.append(URLEncoder.encode(args[i + 1] == null ? "" : String.valueOf(args[i + 1]), "UTF-8"));
			}
			URI uri = URI.create(StaticString.BBS_HOST);
			connection = (HttpURLConnection) new URL(StaticString.BBS_HOST).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (Map.Entry<String, List<String>> header : cookies.get(uri, connection.getRequestProperties()).entrySet()) {
				for (String value : header.getValue()) {
					connection.addRequestProperty(header.getKey(), value);
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			cookies.put(uri, connection.getHeaderFields());
			if (status != HttpURLConnection.HTTP_OK) {
				throw new WSError("HTTP " + status, WSError.SERVER);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public JSONObject requestComm(String reqType) throws WSError {
		return request("requestComm", "reqType", reqType);
	}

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

	public JSONObject requestGroupArticle(int boardId, int groupId, int startPos, int pagesize, int type)
			throws WSError {
		return request("requestGroupArticle", "boardId", boardId, "groupId", groupId, "startPos", startPos,
				"pagesize", pagesize, "type", type);
	}

	public JSONObject requestSingleNomalArticle(String boardId, String articleId) throws WSError {
		return request("requestSingleNomalArticle", "boardId", boardId, "articleId", articleId);
	}

	public JSONObject requestJinghuaPostContent(String reqType, String boardName, String boardFilePath,
			String essencePath, String essenceFileTitle) throws WSError {
		return request("requestJinghuaPostContent", "reqType", reqType, "boardName", boardName,
				"boardFilePath", boardFilePath, "essencePath", essencePath, "essenceFileTitle", essenceFileTitle);
	}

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

	public JSONObject requestRecommendedApp(String reqType, String startPos, String pageNum) throws WSError {
		return request("requestRecommendedApp", "reqType", reqType, "startPos", startPos, "pageNum", pageNum);
	}

	public JSONObject requestArticleListByBoard(int boardId, int startPos, int pagesize, int type)
			throws WSError {
		return request("requestArticleListByBoard", "boardId", boardId, "startPos", startPos,
				"pagesize", pagesize, "type", type);
	}

	public JSONObject requestJinghua(String reqType, String boardName, String boardFilePath) throws WSError {
		return request("requestJinghua", "reqType", reqType, "boardName", boardName, "boardFilePath", boardFilePath);
	}

	public JSONObject deleteArticleByArticleId(int boardId, int reId, String title, String signature,
			String content, String attachment) throws WSError {
		return request("deleteArticleByArticleId", "boardId", boardId, "reId", reId, "title", title,
				"signature", signature, "content", content, "attachment", attachment);
	}

	public JSONObject deleteClubArticleByArticleId(String clubName, String reId, String title, String signature,
			String content, String attachment) throws WSError {
		return request("deleteClubArticleByArticleId", "clubName", clubName, "reId", reId, "title", title,
				"signature", signature, "content", content, "attachment", attachment);
	}

	public JSONObject postArticlesBoardId(int boardId, int reId, String title, String signature,
			String content, String attachment) throws WSError {
		return request("postArticlesBoardId", "boardId", boardId, "reId", reId, "title", title,
				"signature", signature, "content", content, "attachment", attachment);
	}

	public JSONObject favorite(String favType, String boardId, String articleId, String favTitle,
			String favDesc) throws WSError {
		return request("favorite", "favType", favType, "boardId", boardId, "articleId", articleId,
				"favTitle", favTitle, "favDesc", favDesc);
	}

	public JSONObject delFavorite(String reqType, String favId) throws WSError {
		return request("delFavorite", "reqType", reqType, "favId", favId);
	}

	public JSONObject search(String reqType, String key) throws WSError {
		return request("search", "reqType", reqType, "key", key);
	}

	public JSONObject queryBoardDetail(String boardName) throws WSError {
		return request("queryBoardDetail", "boardName", boardName);
	}
}
