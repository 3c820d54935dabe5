/*
 * Runs one background thread per start command. The thread asks DatasFactory for the top-thread
 * list of "0101" at page 0 and loads each thread's posts (page 1, 20 per page). It replaces that
 * group's rows in the article_content table with those posts. When the loop ends it clears the
 * "isOfflineDownload" flag in the "login" preferences, broadcasts DONE and stops. The stopped flag
 * is set by onDestroy on the main thread and read by the worker; once set, the loop skips the rest
 * of the list and every completion step.
 */
package com.talmeria.main;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.util.DBUtil;

import java.util.List;

/**
 * Downloads the first page of every top thread into the article_content cache, where a thread is
 * read from when there is no network, then tells that it is done (clearing the "isOfflineDownload"
 * preference that marks one under way) and stops.
 */
public class OfflineDownloadService extends Service {
	public static final String DONE = "com.talmeria.forum.OFFLINE_DOWNLOAD_DONE";
	/**
	 * Volatile so that the write made by onDestroy on the main thread is seen by the download
	 * thread.
	 */
	private volatile boolean stopped;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
				if (!stopped) {
					getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isOfflineDownload", false).commit();
					sendBroadcast(new Intent(DONE).setPackage(getPackageName()));
					// Stops only if startId is still the latest start, so a newer start request
					// keeps the service alive.
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download() {
		DatasFactory datas = DatasFactory.getInstance();
		DBUtil db = AppApplication.getApp().getDBUtil();
		for (ArticleBean article : datas.loadStickArticles("0101", 0)) {
			// Continue, not break: once stopped, the remaining entries are passed over without any
			// network call.
			if (stopped || article.getTitle() == null) {
				continue;
			}
			List<PostBean> posts = datas.loadPostContent(Integer.parseInt(article.getBoardId()),
					Integer.parseInt(article.getGroupId()), 1, 20);
			// An empty result leaves the group's cached rows untouched.
			if (posts.isEmpty()) {
				continue;
			}
			// The group's old rows go first, so downloading the same thread again replaces its
			// posts instead of adding duplicates.
			db.deleteArticle("article_content", "group_id = ?", new String[] { article.getGroupId() });
			for (PostBean post : posts) {
				ContentValues values = new ContentValues();
				values.put("order_id", 0);
				values.put("board_id", post.getBoardId());
				values.put("boards_name", post.getBoardsName());
				values.put("boards_name_en", post.getBoardsNameEn());
				values.put("group_id", post.getGroupId());
				values.put("article_id", post.getArticleId());
				values.put("author", post.getPoster());
				values.put("posttime", post.getTime());
				values.put("title", post.getTitle());
				values.put("read_num", post.getReadNum());
				values.put("reply_num", post.getReplyNum());
				values.put("nickname", post.getNickName());
				values.put("head_img_url", post.getHeadImg() == null ? "" : post.getHeadImg());
				values.put("content", post.getContent());
				values.put("isfav", post.getIsfav());
				values.put("fav_id", post.getFavId());
				db.insertArticleContent(values);
			}
		}
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
