/*
 * Loads the recommended apps from DatasFactory on a worker thread, then fills the simple list
 * layout on the main thread with a RowAdapter that shows each app's title and description. A tap
 * hands the row's URL to an ACTION_VIEW intent, so the system picks the app that opens it.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.adapter.RowAdapter;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.RecommendedApp;

import java.util.List;

/** The apps the forum recommends; a row opens the app's page. */
public class SettingRecommendApp extends MBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.recommend_app);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final ListView list = (ListView) findViewById(R.id.lv_simple);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is the RecommendedApp that the adapter below holds at that
				// position.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(((RecommendedApp) parent.getItemAtPosition(position)).getUrl())));
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread so the load does not block the UI; the returned list
				// must be non-null, because isEmpty is called on it below.
				final List<RecommendedApp> apps = DatasFactory.getInstance().loadRecommendedApp("100012", "0", "20");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Views are touched only here, on the main looper; an empty list shows
						// tv_empty and still gets an empty adapter.
						findViewById(R.id.tv_empty).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
						list.setAdapter(new RowAdapter<RecommendedApp>(SettingRecommendApp.this, apps) {
							@Override
							protected void bind(View row, RecommendedApp app, int position) {
								text(row, R.id.item_title, app.getTitle());
								text(row, R.id.item_detail, app.getDescription());
							}
						});
					}
				});
			}
		}).start();
	}
}
