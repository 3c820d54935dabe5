/*
 * Feeds SimpleListActivity the title and the Rows that articles builds for the logged-in user.
 * articles is static and takes any user name. Its Rows fetch requestMyArticles for that name, fill
 * each row with the post's title, board name and formatted post time, and open a tapped post
 * through threadIntent.
 */
package com.talmeria.main.zmit2.home;

import android.content.Context;
import android.view.View;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.SimpleListActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.DateUtil;

import org.json.JSONObject;

/** The logged-in user's posts, newest first; a row opens the post. */
public class NewMyArticleActivity extends SimpleListActivity {
	@Override
	protected CharSequence title() {
		return getString(R.string.my_article);
	}

	@Override
	protected Rows rows() {
		return articles(this, StaticString.user_name);
	}

	/** The posts of userName, newest first; a row opens the post. */
	public static Rows articles(final Context context, final String userName) {
		return new Rows() {
			@Override
			public JSONObject request() throws WSError {
				return new LogicProxy().requestMyArticles(userName);
			}

			@Override
			public void bind(View row, JSONObject article) {
				show(row, R.id.item_title, article.optString("title"));
				// Two spaces separate board and time. optString yields "" for an absent key, so a
				// missing board name leaves only the spaces and the time.
				show(row, R.id.item_detail, article.optString("BoardsName") + "  " + DateUtil.ToChatTime2(article.optString("postTime")));
			}

			@Override
			public void open(JSONObject article) {
				context.startActivity(threadIntent(context, article));
			}
		};
	}
}
