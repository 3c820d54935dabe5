/*
 * Browses a board's entries as a tree of paths. Each load fetches the entries for boardFilePath on
 * a worker thread and shows them through the handler. Tapping an entry opens its content (flag 1),
 * descends one level (flag 2) or reports an empty directory (flag 3). boardFilePaths maps each
 * depth to the path last loaded there, and the back control uses it to reload the parent. The
 * handler records a path at its depth only after that path's list has arrived.
 */
package com.talmeria.forumChina.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.adapter.JinghuaAdapter;
import com.talmeria.main.zmit2.bbs.JinghuaContentActivity;
import com.talmeria.main.zmit2.bean.JinghuaBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.util.List;

public class JinghuaActivity extends MBaseActivity implements
		AdapterView.OnItemClickListener, PullListView.OnRefreshListener {

	private static final String tag = "JinghuaActivity";

	private PullListView list;

	private LinearLayout backLayout;
	private TextView back;// 返回
	private TextView BoardEnName;
	private TextView boardCnName;

	private List<JinghuaBean> datas = null;
	private JinghuaAdapter adapter = null;
	private Bundle b;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private boolean isDownRefresh = false;
	/**
	 * Path of the level being shown or loaded. The worker reads it, and back and descend change
	 * it.
	 */
	private String boardFilePath = "";
	private SparseArray<String> boardFilePaths;
	/**
	 * Depth of the current level. The back control is hidden at 0.
	 */
	private int pathdepth = 0;

	private Thread getJinghuaThread = null;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_fragment_jinghua_new);
		b = getIntent().getExtras();
		tipsFactory = TipsFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
		boardFilePaths = new SparseArray<String>();
		initView();
	}

	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(b.getString("boardName"));
		mToolbar.setSubtitle(b.getString("boardNameEn"));
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		back = (TextView) findViewById(R.id.tv_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps up one level and reloads the path recorded for that depth. For example,
				// going back from depth 2 reloads the path stored at depth 1.
				pathdepth = pathdepth - 1;
				boardFilePath = boardFilePaths.get(pathdepth);
				refreshThread();
			}
		});
		list = (PullListView) findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
		list.setCacheColorHint(getResources().getColor(R.color.white));
		// The dialog is shown only for this first load. Later loads that are not pulls still
		// dismiss it in the handler.
		tipsFactory.showLoadingDialog(this);
		refreshThread();

	}

	private void refreshThread() {
		getJinghuaThread = new Thread(new getJinghuaRunnable());
		getJinghuaThread.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				datas = (List<JinghuaBean>) msg.obj;
				// A pull-refresh closes the list's pull header instead of the dialog.
				if (isDownRefresh) {
					list.onRefreshComplete();
				} else {
					tipsFactory.dismissLoadingDialog();
				}
				if (pathdepth == 0) {
					backLayout.setVisibility(View.GONE);
				} else {
					backLayout.setVisibility(View.VISIBLE);
				}
				if (adapter == null) {
					adapter = new JinghuaAdapter(JinghuaActivity.this, datas);
					list.setAdapter(adapter);
				} else {
					adapter.refreshData(datas);
				}
				// Recorded only after a successful arrival, so back returns to a level that was
				// actually shown.
				boardFilePaths.put(pathdepth, boardFilePath);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of datas, so the entry at position p is datas.get(p - 1).
		JinghuaBean jinghuaBean = datas.get(position - 1);
		// The flag comes as a string and is parsed to an int. Any value other than 1, 2 or 3 does
		// nothing.
		switch (Integer.valueOf(jinghuaBean.getFlag())) {
		case 1:
			Intent i = new Intent(JinghuaActivity.this,
					JinghuaContentActivity.class);
			Bundle b1 = new Bundle();
			b1.putString("title", jinghuaBean.getName());
			b1.putString("essencePath", jinghuaBean.getEssencePath());
			b1.putString("essenceFileTitle", jinghuaBean.getName());
			b1.putString("boardFilePath", jinghuaBean.getBoardFilePath());
			b1.putString("boardNameEn", b.getString("boardNameEn"));
			b1.putString("boardName", b.getString("boardName"));
			b1.putInt("boardID", b.getInt("boardID"));
			i.putExtras(b1);
			startActivity(i);
			break;
		case 2:
			// Descends one level. pathdepth is raised before the load, so the handler stores the
			// new path at the deeper depth.
			pathdepth = pathdepth + 1;
			boardFilePath = jinghuaBean.getBoardFilePath();
			refreshThread();
			break;
		case 3:
			Toast.makeText(JinghuaActivity.this, "此目录没有文件!", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	@Override
	public void onRefresh() {
		isDownRefresh = true;
		refreshThread();
	}

	class getJinghuaRunnable implements Runnable {
		@Override
		public void run() {
			// The rows travel in the message, and the handler makes them datas. A load for a path
			// that is no longer the one asked for is dropped.
			String path = boardFilePath;
			Message msg = new Message();
			msg.obj = datasFactory.loadJinghuaList(b.getString("boardNameEn"),
					path);
			msg.what = 0;
			if (android.text.TextUtils.equals(path, boardFilePath))
				handler.sendMessage(msg);
		}
	}
}
