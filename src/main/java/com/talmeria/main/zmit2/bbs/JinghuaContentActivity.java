/*
 * Titles the toolbar from the "title" extra. The file's posts load on a worker thread from
 * DatasFactory, using the board English name, file path, essence path and file title extras, and
 * the adapter is set back on the main thread.
 */
package com.talmeria.main.zmit2.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.adapter.JinghuaContentAdapter;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.util.List;

/** One file of a board's essence tree, titled by the file. */
public class JinghuaContentActivity extends MBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		// Final so that the worker thread can read the same extras; the activity needs extras to
		// be present.
		final Bundle b = getIntent().getExtras();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(b.getString("title"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final ListView list = (ListView) findViewById(R.id.lv_simple);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PostBean> content = DatasFactory.getInstance().loadJinghuaPostContent(b.getString("boardNameEn"),
						b.getString("boardFilePath"), b.getString("essencePath"), b.getString("essenceFileTitle"));
				// The ListView may only be touched on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						list.setAdapter(new JinghuaContentAdapter(JinghuaContentActivity.this, content));
					}
				});
			}
		}).start();
	}
}
