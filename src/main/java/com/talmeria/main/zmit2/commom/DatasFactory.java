/*
 * Turns JSON replies from a LogicProxy into bean lists and Bundles for the forum screens. Each
 * method makes one request (loadBBSpicks makes twelve), reads the "data" payload and sometimes an
 * "oArticle" or "article" header, and copies fields into new beans. Callers reach the class
 * through getInstance, which lazily builds one shared instance, and that instance's single proxy
 * serves every request. WSError and JSONException are caught everywhere, and several methods catch
 * any Exception, so a failure usually returns the beans built so far (possibly none) or a Bundle
 * missing the keys not yet written. Reply and read counts are often joined as text, e.g. 3 replies
 * and 120 reads become "3/120".
 */
package com.talmeria.main.zmit2.commom;

import android.os.Bundle;
import android.util.Log;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BbsBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.bean.JinghuaBean;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.RecommendedApp;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state; apart from the proxy field, the only other state is the static instance
 * that getInstance creates.
 */
public class DatasFactory {
	private static final String tag = "DatasFactory";

	/**
	 * Created once per factory object; callers going through getInstance therefore share this one
	 * proxy for every request below.
	 */
	private LogicProxy lc = new LogicProxy();

	/**
	 * Creates the instance on the first call, while the static field is still null, and returns
	 * that same object on every later call.
	 */
	public static DatasFactory getInstance() {
		if (datasFactory == null) {
			datasFactory = new DatasFactory();

		}
		return datasFactory;
	}

	/**
	 * Read and set only by getInstance; Java allows the field to be declared after the method that
	 * uses it.
	 */
	private static DatasFactory datasFactory = null;

	// 获取热门版面信息
	public List<BoardBean> loadHotBoards(String reqType) {
		// Builds one BoardBean per element of "data". That value is read with getString and parsed
		// again, so it works whether the reply holds JSON text or a nested array. If the request
		// or any getString/getInt fails partway, the beans already added are returned and the rest
		// are lost.
		List<BoardBean> boardBeans = new ArrayList<BoardBean>();
		try {
			JSONObject result = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				BoardBean boardBean = new BoardBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String BoardsName = jsonObject.getString("BoardsName");
				String BoardsEngName = jsonObject.getString("BoardsEngName");
				String boardImgUrl = jsonObject.getString("boardImgUrl");
				int currentOnline = jsonObject.getInt("currentOnline");
				int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
				int boardID = jsonObject.getInt("boardID");
				String fav = jsonObject.getString("fav");
				String fav_id = jsonObject.getString("fav_id");
				// The moderator list is also read as text and parsed again; each element is cast
				// to String, so the entries must be JSON strings.
				JSONArray boardBMList = new JSONArray(jsonObject
						.getString("boardBM"));
				List<String> boardBMs = new ArrayList<String>();
				for (int j = 0; j < boardBMList.length(); j++) {
					String boardBM = (String) boardBMList.get(j);
					boardBMs.add(boardBM);
				}
				boardBean.setBoardNameCh(BoardsName);
				boardBean.setBoardNameEn(BoardsEngName);
				boardBean.setOnLineNum(currentOnline);
				boardBean.setThemeNum(boardtotalarticle);
				// The first boardBM entry becomes the moderator; an empty boardBM array sets none.
				if (!boardBMs.isEmpty())
					boardBean.setModerators(boardBMs.get(0));
				// The full list, including the entry just set as moderator, stays on the bean for
				// screens that show every moderator.
				boardBean.setBoardBMs(boardBMs);
				boardBean.setBoardImgUrl(boardImgUrl);
				boardBean.setBoardID(boardID);
				boardBean.setFav_id(fav_id);
				// Only the exact string "1" marks the board as a favourite; "0", an empty string
				// or any other value gives false, and fav_id is stored in both cases.
				if (fav.equals("1")) {
					boardBean.setFav(true);
				} else {
					boardBean.setFav(false);
				}
				boardBeans.add(boardBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boardBeans;
	}

	// 获取热门俱乐部信息
	public List<ClubBean> loadHotClubs(String reqType) {
		// Same shape as loadHotBoards, but for clubs: "club_member" fills the member count, and
		// "club_joinway" is kept as a plain number with no meaning applied here.
		List<ClubBean> clubBeans = new ArrayList<ClubBean>();
		try {
			JSONObject result = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ClubBean clubBean = new ClubBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String club_cname = jsonObject.getString("club_cname");
				String club_name = jsonObject.getString("club_name");
				int club_articleNum = jsonObject.getInt("club_articleNum");
				String club_img = jsonObject.getString("club_img");
				String club_description = jsonObject
						.getString("club_description");
				int club_totalmember = jsonObject.getInt("club_member");
				int club_joinway = jsonObject.getInt("club_joinway");
				// Club moderators arrive as text and are parsed again, like boardBM in
				// loadHotBoards; each entry must be a JSON string.
				JSONArray clubBMlist = new JSONArray(jsonObject
						.getString("club_BMlist"));
				List<String> clubBMs = new ArrayList<String>();
				for (int j = 0; j < clubBMlist.length(); j++) {
					String clubBM = (String) clubBMlist.get(j);
					clubBMs.add(clubBM);
				}
				clubBean.setClubBMs(clubBMs);
				clubBean.setClubImg(club_img);
				clubBean.setClubIntro(club_description);
				// The first club_BMlist entry becomes the moderator; an empty array sets none.
				if (!clubBMs.isEmpty())
					clubBean.setClubModerators(clubBMs.get(0));
				clubBean.setClubNameCh(club_cname);
				clubBean.setClubNameEn(club_name);
				clubBean.setClubPostNum(club_articleNum);
				clubBean.setClubMemberNum(club_totalmember);
				clubBean.setClubJoinway(club_joinway);
				clubBeans.add(clubBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clubBeans;
	}

	// 获取热门文章
	public List<ArticleBean> loadHotArticles(String reqType) {
		// Counts stay strings here. replyNum and readNum are only joined, so replyNum "3" and
		// readNum "120" give the bean "3/120", with no numeric check.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");
				String readNum = jsonObject.getString("readNum");
				String replyNum = jsonObject.getString("replyNum");
				String BoardsName = jsonObject.getString("BoardsName");
				int imgNum = jsonObject.getInt("imgNum");
				String author = jsonObject.getString("author");
				String groupID = jsonObject.getString("groupID");
				String articleID = jsonObject.getString("groupID");
				String boardID = jsonObject.getString("boardID");
				// Every URL in imgList goes into the bean's picture list in order, while imgNum is
				// stored separately as the picture count the server reported.
				JSONArray imgList = new JSONArray(jsonObject
						.getString("imgList"));
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	// 获取首页置顶文章
	public List<ArticleBean> loadStickArticles(String reqType, int page) {
		// Uses requestStickArticles with a page number. The reply may carry an optional "img"
		// header object beside the "data" array, and when that header is kept it becomes the first
		// bean in the list.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestStickArticles(reqType, page);
			Log.e("loadStickArticles", "result" + result.toString());
			// 首先判断是否有img头
			if (!(result.isNull("img"))) {
				// optString returns an empty string for a missing key, so a partial img object
				// still yields a bean instead of throwing.
				JSONObject imgJsonObject = result.getJSONObject("img");
				String imgBoardID = imgJsonObject.optString("bid");
				String imgArticleId = imgJsonObject.optString("aid");
				String imgBoardNameEn = imgJsonObject.optString("boardname");
				String imgUrl = imgJsonObject.optString("imgurl");
				ArticleBean imgArticleBean = new ArticleBean();
				// The relative path is joined to StaticString.BASE_URL with a slash; imgurl
				// "a/b.jpg" becomes BASE_URL + "/a/b.jpg".
				String trueImgUrl = StaticString.BASE_URL + "/" + imgUrl;
				imgArticleBean.setBoardId(imgBoardID);
				imgArticleBean.setArticleId(imgArticleId);
				// The header supplies only an article id, so the same value is also stored as the
				// group id.
				imgArticleBean.setGroupId(imgArticleId);
				imgArticleBean.setBoardNameEn(imgBoardNameEn);
				imgArticleBean.setImgUrl(trueImgUrl);
				com.umeng.common.Log.e("imgUrltuangou", "imgUrl" + imgUrl);
				// The header bean is added only when the raw imgurl differs from the literal
				// compared here; otherwise the list holds only the data entries.
				if (imgUrl != null && !imgUrl.equals("/tggl_img//"))
					articleBeans.add(imgArticleBean);
			}
			// Unlike loadHotArticles, these rows also set separate reading and reply counts and
			// the English board name, which loadPostContent-style screens can reuse.
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			Log.e("loadStickArticles", "data--0-->"
					+ jsonArray.get(0).toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");// 文章标题
				String readNum = jsonObject.getString("readNum");// 阅读数
				String replyNum = jsonObject.getString("replyNum");// 回复数
				String BoardsName = jsonObject.getString("BoardsName");// 版面中文名称
				String boardsNameEn = jsonObject.getString("BoardsEngName");// 版面英文名称
				int imgNum = jsonObject.getInt("imgNum");// 图片数量
				String author = jsonObject.getString("author");// 发表者名称
				String groupID = jsonObject.getString("groupID");
				String articleID = jsonObject.getString("articleID");
				String boardID = jsonObject.getString("boardID");
				JSONArray imgList = new JSONArray(jsonObject
						.getString("imgList"));
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBean.setReadingNum(readNum);
				articleBean.setReplyNum(replyNum);
				articleBean.setBoardNameEn(boardsNameEn);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	// 获取时政新讯版面数据
	public List<ArticleBean> loadNews(String reqType, int page) {
		// News rows use different keys from stick articles: "read_num" and "total_reply" instead
		// of "readNum"/"replyNum", plus "source" and "postTime", which are stored as given.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestNews(reqType, page);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");// 文章标题
				String readNum = jsonObject.getString("read_num");// 阅读数
				String replyNum = jsonObject.getString("total_reply");// 回复数
				String BoardsName = jsonObject.getString("BoardsName");// 版面中文名称
				String boardsNameEn = jsonObject.getString("BoardsEngName");// 版面英文名称
				int imgNum = jsonObject.getInt("imgNum");// 图片数量
				String author = jsonObject.getString("author");// 发表者名称
				String groupID = jsonObject.getString("groupID");
				String articleID = jsonObject.getString("articleID");
				String boardID = jsonObject.getString("boardID");
				String source = jsonObject.getString("source");
				String posttime = jsonObject.getString("postTime");
				JSONArray imgList = new JSONArray(jsonObject
						.getString("imgList"));
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setBoardNameEn(boardsNameEn);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setReadingNum(readNum);
				articleBean.setReplyNum(replyNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBean.setSource(source);
				articleBean.setPostTime(posttime);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	// 获取每个板块的板块精选
	public List<BbsBean> loadBBSpicks(String reqType) {
		// Builds one BbsBean per title in bbsNames, each filled by its own request. The section
		// number sent is the array index plus one, so the first title asks for section 1 and the
		// last for section 12.
		List<BbsBean> bbsBeans = new ArrayList<BbsBean>();
		String[] bbsNames = {"\u65b0\u95fb\u4e2d\u5fc3", "\u6d77\u5916\u751f\u6d3b", "\u534e\u4eba\u4e16\u754c",
				"\u4f53\u80b2\u5065\u8eab", "\u5a31\u4e50\u4f11\u95f2", "\u60c5\u611f\u6742\u60f3",
				"\u6587\u5b66\u827a\u672f", "\u6821\u53cb\u8054\u8c0a", "\u4e61\u91cc\u4e61\u60c5",
				"\u7535\u8111\u7f51\u7edc", "\u5b66\u672f\u5b66\u79d1", "\u672c\u7ad9\u7cfb\u7edf"};
		for (int k = 0; k < bbsNames.length; k++) {
			BbsBean bbsBean = new BbsBean();
			bbsBean.setBbsTitle(bbsNames[k]);
			List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
			// The try sits inside the loop, so a failed request or parse for one section leaves
			// only that section's list empty or partial; the remaining sections are still fetched
			// and every title still gets a bean.
			try {
				JSONObject result = lc.requestSectionHotArticles(reqType,
						k + 1);
				JSONArray jsonArray = new JSONArray(result.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String title = jsonObject.getString("title");
					String readNum = jsonObject.getString("readNum");
					String replyNum = jsonObject.getString("replyNum");
					String BoardsName = jsonObject.getString("BoardsName");
					int imgNum = jsonObject.getInt("imgNum");
					String author = jsonObject.getString("author");
					JSONArray imgList = new JSONArray(jsonObject
							.getString("imgList"));
					String articleID = jsonObject.getString("articleID");
					// boardID arrives as a number in these rows and is converted to text for
					// ArticleBean, e.g. 57 becomes "57".
					int boardID = jsonObject.getInt("boardID");
					String groupID = jsonObject.getString("groupID");
					List<String> picList = new ArrayList<String>();
					for (int j = 0; j < imgList.length(); j++) {
						String pic = (String) imgList.get(j);
						picList.add(pic);
					}
					articleBean.setBoardName(BoardsName);
					articleBean.setPicNum(imgNum);
					articleBean.setTitle(title);
					articleBean.setWriter(author);
					articleBean.setReplyAndReading(replyNum + "/" + readNum);
					articleBean.setPicList(picList);
					articleBean.setArticleId(articleID);
					articleBean.setBoardId(String.valueOf(boardID));
					articleBean.setGroupId(groupID);
					articleBeans.add(articleBean);
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a failure above, so the result keeps the order and length of
			// bbsNames.
			bbsBean.setArticles(articleBeans);
			bbsBeans.add(bbsBean);
		}
		return bbsBeans;
	}

	// 获取各个版块的板块精选
	public List<ArticleBean> loadHighlights(String reqType, int groupId) {
		// Single-section form of the loop in loadBBSpicks: the caller passes the section number
		// directly, and the row parsing is identical.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc
					.requestSectionHotArticles(reqType, groupId);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");
				String readNum = jsonObject.getString("readNum");
				String replyNum = jsonObject.getString("replyNum");
				String BoardsName = jsonObject.getString("BoardsName");
				int imgNum = jsonObject.getInt("imgNum");
				String author = jsonObject.getString("author");
				JSONArray imgList = new JSONArray(jsonObject
						.getString("imgList"));
				String articleID = jsonObject.getString("articleID");
				int boardID = jsonObject.getInt("boardID");
				String groupID = jsonObject.getString("groupID");
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setBoardId(String.valueOf(boardID));
				articleBean.setGroupId(groupID);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	// 获取版面的轮播图片文章,带有板块名称
	public List<ArticleBean> loadViewPagerPics(int boardId) {
		// Sends the fixed request type "100011". The board's Chinese name is read once from the
		// top of the reply and copied onto every bean, and each row's single "imgURL" is wrapped
		// in a one-element picture list.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestViewPagerPics("100011", boardId);
			String BoardsName = result.getString("boardCnName");
			// An empty "data" string skips parsing and returns an empty list; a missing "data" or
			// "boardCnName" key makes getString throw, which the JSONException catch handles.
			if (result.getString("data") != null
					&& result.getString("data").toString().length() > 0) {
				JSONArray jsonArray = new JSONArray(result.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String title = jsonObject.getString("title");
					String readNum = jsonObject.getString("read_num");
					String replyNum = jsonObject.getString("reply_num");
					String groupid = jsonObject.getString("groupid");
					String board_id = jsonObject.getString("board_id");
					String articleid = jsonObject.getString("articleid");
					String author = jsonObject.getString("owner");
					String imgUrl = jsonObject.getString("imgURL");
					List<String> imgList = new ArrayList<String>();
					imgList.add(imgUrl);

					articleBean.setArticleId(articleid);
					articleBean.setBoardId(board_id);
					articleBean.setGroupId(groupid);
					articleBean.setTitle(title);
					articleBean.setWriter(author);
					articleBean.setReplyAndReading(replyNum + "/" + readNum);
					articleBean.setPicList(imgList);
					articleBean.setBoardName(BoardsName);
					articleBeans.add(articleBean);
				}
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	// 获取帖子内容
	public List<PostBean> loadPostContent(int boardId, int groupId,
			int startPos, int pagesize) {
		// Requests one page of a thread (startPos, pagesize, final argument 1) and turns every
		// element of "data" into a PostBean. Board, favourite and title fields are read once from
		// the "oArticle" header and copied onto each post.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestGroupArticle(boardId, groupId,
					startPos, pagesize, 1);
			Log.e("loadPostContent", "result--->" + result.toString());
			JSONObject oArticle = result.getJSONObject("oArticle");
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String boardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			String title = oArticle.getString("title");
			String dataString = result.getString("data");
			JSONArray content = new JSONArray(dataString);
			// Reply and read counts come from the first element only and are reused on every post,
			// so "data" must hold at least one element; an empty array throws here and the method
			// returns an empty list.
			JSONObject jsonObject0 = (JSONObject) content.get(0);
			String replyNum = jsonObject0.optString("replyNum");
			String read_num = jsonObject0.optString("read_num");
			for (int i = 0; i < content.length(); i++) {
				PostBean postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				// Per-post fields use optString/optInt, so a missing key yields an empty string or
				// 0 for that post instead of ending the page.
				String textString = jsonObject.optString("content");
				String posttime = jsonObject.optString("posttime");
				String ownerNickName = jsonObject.optString("ownerNickName");
				String author = jsonObject.optString("author");
				String headimgURL = jsonObject.optString("headimgURL");
				int groupID = jsonObject.optInt("groupId");
				int articleId = jsonObject.optInt("articleId");
				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleId);

				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(boardsName);

				// Same count join as the list methods: replyNum "4" and read_num "85" give "4/85"
				// on every post of the page.
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setReadNum(read_num);
				postBean.setReplyNum(replyNum);
				postBean.setBoardId(boardID);
				postBean.setBoardsNameEn(BoardsEngName);
				Log.e("loadPostContent", "postBean[" + i + "]-->"
						+ postBean.toString());
				postBeans.add(postBean);
			}
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	// 首次单独获取的单篇文章内容
	public List<PostBean> loadSinglePostContent(String boardId, String articleId) {
		// Fetches one article by board and article id and returns a list holding at most one
		// PostBean. The inner catch of Exception ends parsing with no bean added, because the add
		// is the last step.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			try {
				JSONObject result = lc.requestSingleNomalArticle(boardId,
						articleId);
				com.umeng.common.Log.e("Single", "single-->" + result.toString());
				JSONObject jsonObject = result.getJSONObject("article");
				PostBean postBean = new PostBean();
				String textString = jsonObject.getString("content");
				String posttime = jsonObject.getString("postTime");
				String ownerNickName = jsonObject.getString("ownerNickName");
				String author = jsonObject.getString("author");
				String headimgURL = jsonObject.getString("headimgURL");
				String title = jsonObject.getString("title");
				// Only exp_level uses optString, so a missing level becomes an empty string, while
				// any other missing key discards the bean.
				String exp_level = jsonObject.optString("exp_level");
				int groupID = jsonObject.getInt("groupId");
				int boardID = jsonObject.getInt("boardID");

				String BoardsName = jsonObject.getString("BoardsName");
				String boardsEngName = jsonObject.getString("BoardsEngName");
				// realImgUrls is set only when the key is present and not JSON null; otherwise
				// this method leaves it unset on the bean.
				if(jsonObject.isNull("realImgUrl")){
					Log.e("myarticle","-->执行,realImgUrl==null");
				}else{
				Log.e("myarticle","-->执行else");
				JSONArray realImgUrl = jsonObject.optJSONArray("realImgUrl");
				
				ArrayList<String> realImgUrlList = new ArrayList<String>();
				for(int j =0;j<realImgUrl.length();j++){
					String realImgUrlString = (String) realImgUrl.get(j);
					Log.e("myarticle","-->执行赋值"+j);
					realImgUrlList.add(realImgUrlString);
				}
				postBean.setRealImgUrls(realImgUrlList);	
				}
				
				
				postBean.setExp_level(exp_level);
				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setBoardId(boardID);
				// The article id comes from the argument, not the reply, and must parse as an int;
				// "12" gives 12, while a non-numeric value throws and the inner catch returns the
				// empty list.
				postBean.setArticleId(Integer.valueOf(articleId));
				postBean.setBoardsName(BoardsName);
				postBean.setBoardsNameEn(boardsEngName);

				postBeans.add(postBean);
			} catch (Exception e) {
			}
		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	// 获取精华区内容
	public List<PostBean> loadJinghuaPostContent(String boardName,
			String boardFilePath, String essencePath, String essenceFileTitle) {
		// Sends the fixed request type "100010" with the path arguments and returns one PostBean
		// carrying only the "content" text of the "data" object; no other PostBean field is set
		// here.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestJinghuaPostContent("100010",
					boardName, boardFilePath, essencePath, essenceFileTitle);
			JSONObject jsonObject = result.getJSONObject("data");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			postBean.setContent(textString);
			postBeans.add(postBean);
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	// 获取俱乐部内容
	public List<PostBean> loadClubArticleContent(String clubName,
			String groupId, String articleId, int startPos, int pagesize) {
		// Club form of loadPostContent: the request's first argument is an empty string and the
		// club name comes second. Here reply and read counts come from the "oArticle" header, not
		// from the first data element, and every per-post key is required, so one missing key
		// stops the loop after the posts already added.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestArticleReplyByClub("", clubName,
					groupId, articleId, startPos, pagesize, 1);
			JSONObject oArticle = result.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String replyNum = oArticle.getString("replyNum");
			String read_num = oArticle.getString("read_num");
			String dataString = result.getString("data");
			JSONArray content = new JSONArray(dataString);
			for (int i = 0; i < content.length(); i++) {
				PostBean postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				String textString = jsonObject.getString("content");
				String posttime = jsonObject.getString("posttime");
				String ownerNickName = jsonObject.getString("ownerNickName");
				String author = jsonObject.getString("author");
				String headimgURL = jsonObject.getString("headimgURL");
				String title = jsonObject.getString("title");
				int groupID = jsonObject.getInt("groupId");
				int articleID = jsonObject.getInt("articleId");

				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleID);

				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(BoardsName);

				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setBoardsNameEn(BoardsEngName);
				postBean.setBoardId(boardID);
				postBeans.add(postBean);
			}
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	// 获取单篇俱乐部文章内容
	public List<PostBean> loadSingleClubArticleContent(String clubName,
			String articleId) {
		// Club form of loadSinglePostContent: the nickname key is "nickName" instead of
		// "ownerNickName", every key is required, and the result again holds at most one bean.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestSingleClubArticle(clubName, articleId);
			JSONObject jsonObject = result.getJSONObject("article");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			String ownerNickName = jsonObject.getString("nickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");
			String BoardsEngName = jsonObject.getString("BoardsEngName");
			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);
			postBean.setBoardsNameEn(BoardsEngName);

			postBeans.add(postBean);
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	// 获取时政新讯-新闻内容
	public List<NewsBean> loadNewsContent(int boardId, int groupId) {
		// Fetches the thread with fixed paging (start 1, size 20) and final argument 3, where
		// loadPostContent passes 1. Author, reply count, time, source and favourite fields come
		// from the "oArticle" header and repeat on every NewsBean, while content, read count and
		// title come from each data element.
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		try {
			JSONObject result = lc.requestGroupArticle(boardId, groupId, 1, 20,
					3);
			JSONObject oArticle = result.getJSONObject("oArticle");
			String author = oArticle.getString("author");
			String replyNum = oArticle.getString("replyNum");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String BoardsName = oArticle.getString("BoardsName");
			String source = oArticle.getString("source");
			String posttime = oArticle.getString("postTime");
			String boardsNameEn = oArticle.getString("BoardsEngName");
			String articleId = oArticle.getString("articleId");
			String dataString = result.getString("data");
			JSONArray contentJsonArray = new JSONArray(dataString);
			for (int i = 0; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);

				String content = jsonObject.getString("content");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");

				newsBean.setAuthor(author);
				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setBoardName(BoardsName);
				newsBean.setSource(source);
				newsBean.setFavId(favId);
				newsBean.setIsfav(isfav);
				newsBean.setArticleId(articleId);
				newsBean.setBoardsNameEn(boardsNameEn);
				// The group id is the method argument turned into text, e.g. 42 becomes "42", not
				// a value read from the reply.
				newsBean.setGroupId(String.valueOf(groupId));
				newsBeans.add(newsBean);
				Log.e("loadNewsContent", "newsbean--->" + newsBean.toString());
			}
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return newsBeans;
	}

	// 获取时政新讯-评论内容
	public List<NewsBean> loadNewsReply(int boardId, int groupId,
			int startPos, int pagesize) {
		// Same request as loadNewsContent, but with caller paging. The loop starts at index 1, so
		// five elements in "data" give four NewsBeans, and a one-element array gives an empty
		// list.
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		try {
			JSONObject result = lc.requestGroupArticle(boardId, groupId,
					startPos, pagesize, 3);
			JSONObject oArticle = result.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String dataString = result.getString("data");
			JSONArray contentJsonArray = new JSONArray(dataString);
			for (int i = 1; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				// data中的第一贴实际是文章主体
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);
				String content = jsonObject.getString("content");
				String posttime = jsonObject.getString("posttime");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");
				String replyNum = jsonObject.getString("replyNum");
				String headimgURL = jsonObject.getString("headimgURL");
				String author = jsonObject.getString("author");

				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setImg(headimgURL);
				newsBean.setAuthor(author);
				newsBean.setBoardName(BoardsName);
				newsBeans.add(newsBean);
			}
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return newsBeans;
	}

	// 获取同一版面下的相关新讯
	public List<ArticleBean> loadSameHotNews(String boardId) {
		// The board id stored on each bean comes from the reply's top-level "boardId", not from
		// the argument; each row supplies only post time, title, group id and "article_id".
		List<ArticleBean> newsBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestSameHotNews(boardId);
			String boardID = result.getString("boardId");
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean newsBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String posttime = jsonObject.getString("posttime");
				String title = jsonObject.getString("title");
				String groupId = jsonObject.getString("groupId");
				String article_id = jsonObject.getString("article_id");
				newsBean.setPostTime(posttime);
				newsBean.setTitle(title);
				newsBean.setGroupId(groupId);
				newsBean.setArticleId(article_id);
				newsBean.setBoardId(boardID);
				newsBeans.add(newsBean);
			}
		} catch (Exception e) {
		} catch (WSError e) {
			e.printStackTrace();
		}
		return newsBeans;
	}

	// 获取更多应用
	public List<RecommendedApp> loadRecommendedApp(String reqType,
			String startPos, String pageNum) {
		// Paging values are passed as strings. Each row's pic, url, title and description are
		// copied unchanged onto a RecommendedApp, and any missing key ends the loop with the apps
		// already added.
		List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();
		try {
			JSONObject result = lc.requestRecommendedApp(reqType, startPos,
					pageNum);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				RecommendedApp app = new RecommendedApp();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				app.setPic(jsonObject.getString("pic"));
				app.setUrl(jsonObject.getString("url"));
				app.setTitle(jsonObject.getString("title"));
				app.setDescription(jsonObject.getString("description"));
				recommendedApps.add(app);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendedApps;
	}

	// 获取版面下的文章列表
	public List<ArticleBean> loadBoardArticleList(int boardId, int startPos,
			int pagesize) {
		// Lists a board page with final argument 1. Numeric ids and counts are read as ints and
		// turned into text for ArticleBean, so boardID 57 is stored as "57", and replyNum 3 with
		// readnum 120 as "3/120".
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestArticleListByBoard(boardId, startPos,
					pagesize, 1);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");
				String author = jsonObject.getString("author");
				String postTime = jsonObject.getString("postTime");
				int replyNum = jsonObject.getInt("replyNum");
				int readnum = jsonObject.getInt("readnum");
				String stick = jsonObject.getString("stick");
				String headimgURL = jsonObject.getString("headimgURL");
				int boardID = jsonObject.getInt("boardID");
				int groupID = jsonObject.getInt("groupID");
				int articleID = jsonObject.getInt("articleID");
				String BoardsName = jsonObject.getString("BoardsName");
				String flagtype = jsonObject.getString("flagtype");
				String attflag = jsonObject.getString("attflag");

				articleBean.setArticleId(String.valueOf(articleID));
				articleBean.setBoardId(String.valueOf(boardID));
				articleBean.setGroupId(String.valueOf(groupID));
				articleBean.setWriterImg(headimgURL);
				articleBean.setReplyAndReading(replyNum + "/" + readnum);
				articleBean.setPostTime(postTime);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setBoardName(BoardsName);
				articleBean.setFlagtype(flagtype);
				articleBean.setAttflag(attflag);
				// Only stick equal to "1" marks the row as pinned; flagtype and attflag are stored
				// as given, with no check here.
				if (stick.equals("1")) {
					articleBean.setSticked(true);
				} else {
					articleBean.setSticked(false);
				}
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	// 获取版面下的精华区目录列表
	public List<JinghuaBean> loadJinghuaList(String boardName,
			String boardFilePath) {
		// Sends the fixed request type "100010" and parses every row, but keeps only rows whose
		// essenceFlag is "1" or "2"; flags "1", "3", "2" yield two beans.
		List<JinghuaBean> jinghuaBeans = new ArrayList<JinghuaBean>();
		try {
			Log.e("DatasFactory",
					"loadJinghuaList--->100010"
							+ " , boardName--->" + boardName
							+ " , boardFilePath--->" + boardFilePath);
			JSONObject result = lc.requestJinghua("100010", boardName,
					boardFilePath);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JinghuaBean jinghuaBean = new JinghuaBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String essenceFileTitle = jsonObject
						.getString("essenceFileTitle");
				int essenceFileTime = jsonObject.getInt("essenceFileTime");
				String essenceFlag = jsonObject.getString("essenceFlag");
				String essenceFilePath = jsonObject
						.getString("essenceFilePath");

				// essencePath and boardID are required only for flag "1" rows, so a flag "2" row
				// without them still parses.
				if (essenceFlag.equals("1")) {
					jinghuaBean.setEssencePath(jsonObject
							.getString("essencePath"));
					jinghuaBean.setBoardID(jsonObject.getString("boardID"));
				}
				jinghuaBean.setFlag(essenceFlag);
				// essenceFileTime must be an int and is kept as its decimal text, e.g. 1700
				// becomes "1700".
				jinghuaBean.setTime(String.valueOf(essenceFileTime));
				jinghuaBean.setName(essenceFileTitle);
				// The row's essenceFilePath is stored as the bean's board file path, the same kind
				// of value this method takes as its boardFilePath argument.
				jinghuaBean.setBoardFilePath(essenceFilePath);

				if (essenceFlag.equals("1") || (essenceFlag.equals("2"))) {
					jinghuaBeans.add(jinghuaBean);
				}
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jinghuaBeans;
	}

	// 删除帖子
	public Bundle deletePost(int boardId, int reId, String title, String content) {
		// Returns a Bundle whose "resultCode" holds the reply's "result" string, with empty
		// strings as the fourth and sixth request arguments. After a WSError or JSONException the
		// Bundle has no "resultCode", so callers must handle a missing code.
		Bundle b = new Bundle();
		try {
			JSONObject jsonObj = lc.deleteArticleByArticleId(boardId, reId,
					title, "", content, "");
			String resultCode = jsonObj.getString("result");
			b.putString("resultCode", resultCode);

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	// 删除俱乐部帖子
	public Bundle deleteClubArticle(String clubName, String reId, String title,
			String content) {
		// Club form of deletePost: the club name and a string reply id replace the board id and
		// int reply id, and the same Bundle rules apply.
		Bundle b = new Bundle();
		try {
			JSONObject jsonObj = lc.deleteClubArticleByArticleId(clubName, reId,
					title, "", content, "");
			String resultCode = jsonObj.getString("result");
			b.putString("resultCode", resultCode);

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	// 回复帖子
	public Bundle sendNewsComments(int boardId, int reId, String title,
			String content) {
		// Posts a reply through postArticlesBoardId. Code "1" counts as success; any other code
		// adds the reply's "faildesc" text as "resultDesc", and if that key is missing the Bundle
		// keeps only resultCode.
		Bundle bundle = new Bundle();

		try {
			JSONObject resultJsonObject = lc.postArticlesBoardId(boardId, reId,
					title, "", content, "");
			String resultCode = resultJsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			if (!resultCode.equals("1")) {
				String resultDesc = resultJsonObject.getString("faildesc");
				bundle.putString("resultDesc", resultDesc);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	// 收藏文章
	public Bundle favorite(String favType, String boardid, String articleid,
			String favTitle, String favDesc) {
		// Maps three outcomes into the Bundle. Code "14" stores both "exception_desc" and the id
		// from "fav_id"; any other code except "1" stores only the description; "1" stores the id
		// read from "favId". Both reply id keys end up under the Bundle key "favId".
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = lc.favorite(favType, boardid, articleid,
					favTitle, favDesc);
			String resultCode = jsonObject.getString("result");
			Log.e("favorite", jsonObject.toString());
			bundle.putString("resultCode", resultCode);
			if (resultCode.equals("14")) {
				String resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
				String favId = jsonObject.getString("fav_id");
				bundle.putString("favId", favId);
			} else if (!resultCode.equals("1")) {
				String resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			} else {
				String favId = jsonObject.getString("favId");
				bundle.putString("favId", favId);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	// 取消收藏文章

	public Bundle deleteFavoriteNew(String reqType, String favId) {
		// Bundle form of deleteFavorite: resultCode is stored when "result" is present, and
		// "exception_desc" is added as resultDesc when the code is not "1".
		Bundle bundle = new Bundle();
		String resultCode;
		try {
			JSONObject jsonObject = lc.delFavorite(reqType, favId);
			resultCode = jsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			if (!resultCode.equals("1")) {
				String resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;
	}
	// 取消收藏文章

	public String deleteFavorite(String reqType, String favId) {
		// Returns the raw "result" string, or the starting empty string when the request or parse
		// fails, so an empty return covers both cases.
		String result = "";
		try {
			JSONObject jsonObj = lc.delFavorite(reqType, favId);
			result = jsonObj.getString("result");
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 根据关键字搜索版面
	public List<BoardBean> searchBoards(String key) {
		// Searches with request type "08051" and maps rows to BoardBeans. The keys differ from
		// loadHotBoards ("ChineseName", "EnglishName", and "member" used as the online count), and
		// no favourite fields are read.
		List<BoardBean> boardBeans = new ArrayList<BoardBean>();
		try {
			JSONObject result = lc.search("08051", key);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				BoardBean boardBean = new BoardBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String BoardsName = jsonObject.getString("ChineseName");
				String BoardsEngName = jsonObject.getString("EnglishName");
				String boardImgUrl = jsonObject.getString("boardImgUrl");
				int currentOnline = jsonObject.getInt("member");
				int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
				int boardID = jsonObject.getInt("boardID");
				int groupFlag = jsonObject.getInt("groupFlag");
				int childBoardNum = 0;
				// childBoardNum is read only when groupFlag is 1; every other board keeps 0 and
				// need not send the key.
				if (groupFlag == 1) {
					childBoardNum = jsonObject.getInt("childBoardNum");
				}
				JSONArray boardBMList = new JSONArray(jsonObject
						.getString("boardBM"));
				List<String> boardBMs = new ArrayList<String>();
				for (int j = 0; j < boardBMList.length(); j++) {
					String boardBM = (String) boardBMList.get(j);
					boardBMs.add(boardBM);
				}
				boardBean.setBoardNameCh(BoardsName);
				boardBean.setBoardNameEn(BoardsEngName);
				boardBean.setOnLineNum(currentOnline);
				boardBean.setThemeNum(boardtotalarticle);
				// The first boardBM entry becomes the moderator; an empty array sets none.
				if (!boardBMs.isEmpty())
					boardBean.setModerators(boardBMs.get(0));
				boardBean.setBoardBMs(boardBMs);
				boardBean.setBoardImgUrl(boardImgUrl);
				boardBean.setBoardID(boardID);
				boardBean.setGroupFlag(groupFlag);
				boardBean.setChildBoardNum(childBoardNum);

				boardBeans.add(boardBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boardBeans;
	}

	// 根据关键字搜索好友
	public ArrayList<MyFriend> searchFriend(String key) {
		// Uses request type "08053". Every field is read with optString, so a row with missing
		// keys still becomes a friend with empty strings.
		ArrayList<MyFriend> friendList = new ArrayList<MyFriend>();
		try {
			JSONObject result = lc.search("08053", key);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				MyFriend friend = new MyFriend();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				friend.setUserID(jsonObject.optString("user_id"));
				friend.setIsOnline(jsonObject.optString("user_status"));
				friend.setIconURL(jsonObject.optString("headimgURL"));
				friend.setNum_userID(jsonObject.optString("numUserId"));
				friendList.add(friend);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friendList;
	}

	// 获取版面详细信息
	public BoardBean getBoardDetail(String boardName) {
		// Returns a BoardBean even on failure, holding whatever fields were set before the
		// exception, so a failed lookup and a sparse board look alike to the caller.
		BoardBean board = new BoardBean();
		try {
			JSONObject jsonObject = lc.queryBoardDetail(boardName);
			Log.e(tag, "jsonObject--->" + jsonObject.toString());
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			com.umeng.common.Log.e("getBoardDetail-data", dataJsonObject.toString());
			int boardId = dataJsonObject.getInt("boardID");
			String cnName = dataJsonObject.getString("cnName");
			String enName = dataJsonObject.getString("enName");
			int boardtotalarticle = dataJsonObject.getInt("boardtotalarticle");
			int currentNum = dataJsonObject.getInt("currentNum");
			int maxNum = dataJsonObject.getInt("maxNum");
			int boardSub = dataJsonObject.getInt("boardSub");
			String boardDES = dataJsonObject.getString("boardDES");
			String boardIMG = dataJsonObject.getString("boardIMG");
			String fav = dataJsonObject.getString("fav");
			String fav_id = dataJsonObject.getString("fav_id");

			JSONArray boardBMList = new JSONArray(dataJsonObject
					.getString("boardBM"));
			List<String> boardBMs = new ArrayList<String>();
			for (int j = 0; j < boardBMList.length(); j++) {
				String boardBM = (String) boardBMList.get(j);
				boardBMs.add(boardBM);
			}
			board.setBoardID(boardId);
			board.setBoardNameCh(cnName);
			board.setBoardNameEn(enName);
			board.setBoardImgUrl(boardIMG);
			// Here boardSub fills the theme count and boardtotalarticle goes to the article count.
			board.setThemeNum(boardSub);
			board.setArticleNum(boardtotalarticle);
			// Online figures are joined as "current/max", e.g. 12 and 300 become "12/300".
			board.setOnLineMaxNum(currentNum + "/" + maxNum);
			board.setBoardDesc(boardDES);
			if (fav.equals("1")) {
				board.setFav(true);
			} else {
				board.setFav(false);
			}
			board.setFav_id(fav_id);
			// The first entry becomes moderator whenever the list is non-empty, but the second
			// becomes vice only when there are exactly two entries; with three entries no vice is
			// set, though all three stay in boardBMs.
			if (boardBMList.length() >= 1) {
				board.setModerators(boardBMs.get(0));

			}
			if (boardBMList.length() == 2) {
				board.setViceWebmaster(boardBMs.get(1));

			}
			board.setBoardBMs(boardBMs);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return board;
	}
}
