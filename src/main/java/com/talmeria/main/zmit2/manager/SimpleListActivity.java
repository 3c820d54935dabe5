package com.talmeria.main.zmit2.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.adapter.RowAdapter;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists the rows of one server reply ("data", an array of objects), loaded when it
 * resumes; a tap on a row calls open().
 */
public abstract class SimpleListActivity extends MBaseActivity {
	/** What a list of server rows needs: the request, a row's look and what a tap on it does. */
	public interface Rows {
		JSONObject request() throws WSError;

		void bind(View row, JSONObject item);

		void open(JSONObject item);
	}

	/** A request for rows. */
	public interface Request {
		JSONObject send() throws WSError;
	}

	protected final LogicProxy lc = new LogicProxy();
	protected ListView list;
	private LoadingData loading;

	/** The screen's title. */
	protected abstract CharSequence title();

	/** The rows this screen lists. */
	protected abstract Rows rows();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		list = (ListView) findViewById(R.id.lv_simple);
		loading = new LoadingData(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	/** Loads the rows again. */
	protected void load() {
		loading.show();
		fill(list, findViewById(R.id.tv_empty), rows(), loading);
	}

	/**
	 * Asks for rows on a worker thread and shows them in list; empty shows when there are none.
	 * A failure is told in a toast.
	 */
	public static void fill(final ListView list, final View empty, final Rows rows, final LoadingData loading) {
		final Context context = list.getContext();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rows.open((JSONObject) parent.getItemAtPosition(position));
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<JSONObject> items = new ArrayList<JSONObject>();
				String failure = null;
				try {
					JSONObject reply = rows.request();
					if ("100".equals(reply.optString("result"))) {
						failure = context.getString(R.string.login_needed);
					} else {
						JSONArray data = new JSONArray(reply.optString("data", "[]"));
						for (int i = 0; i < data.length(); i++) {
							items.add(data.getJSONObject(i));
						}
					}
				} catch (WSError e) {
					failure = e.getTip(context);
				} catch (JSONException e) {
					failure = context.getString(R.string.network_error);
				}
				final String shown = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						StaticString.closeLoading(loading);
						if (shown != null) {
							Toast.makeText(context, shown, Toast.LENGTH_SHORT).show();
						}
						if (empty != null) {
							empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
						}
						list.setAdapter(new RowAdapter<JSONObject>(context, items) {
							@Override
							protected void bind(View row, JSONObject item, int position) {
								rows.bind(row, item);
							}
						});
					}
				});
			}
		}).start();
	}

	/** Rows of users (user_id, nickname) from request; a tap opens the user's profile. */
	public static Rows userRows(final Context context, final Request request) {
		return new Rows() {
			@Override
			public JSONObject request() throws WSError {
				return request.send();
			}

			@Override
			public void bind(View row, JSONObject user) {
				show(row, R.id.item_title, user.optString("user_id"));
				show(row, R.id.item_detail, user.optString("nickname"));
			}

			@Override
			public void open(JSONObject user) {
				context.startActivity(new Intent(context, FriendsInfoActivity.class).putExtra("userName",
						user.optString("user_id")));
			}
		};
	}

	/** Opens the thread of a row that carries boardID, groupID, articleID, title, BoardsName, BoardsEngName. */
	public static Intent threadIntent(Context context, JSONObject row) {
		return new Intent(context, PostContentActivity.class).putExtra("boardId", row.optString("boardID"))
				.putExtra("groupId", row.optString("groupID")).putExtra("articleId", row.optString("articleID"))
				.putExtra("title", row.optString("title")).putExtra("boardName", row.optString("BoardsName"))
				.putExtra("boardNameEn", row.optString("BoardsEngName")).putExtra("flag", 1);
	}

	public static void show(View row, int id, CharSequence text) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}
}
