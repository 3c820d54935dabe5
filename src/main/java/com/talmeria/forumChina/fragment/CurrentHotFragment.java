/*
 * Shows hot boards in a pull-to-refresh list. Creating the view shows a loading dialog and starts
 * a worker thread that loads the boards, stores them in tempBoards and posts GET_DATA_SUCCESS to
 * handler. The handler ends the refresh, closes the dialog and sets a new CurrentHotAdapter over
 * the boards. Pulling down runs the same worker again.
 */
package com.talmeria.forumChina.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.forumChina.adapter.CurrentHotAdapter;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;

import java.util.List;

public class CurrentHotFragment extends Fragment implements PullListView.OnRefreshListener {

	private View view;
	private PullListView listView;
	private CurrentHotAdapter adapter;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private List<BoardBean> tempBoards;
	private static final int GET_DATA_SUCCESS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.hot_listview, null);
		this.listView = (PullListView) view.findViewById(R.id.hot_listview);
		this.listView.setOnRefreshListener(this);
		tipsFactory.showLoadingDialog(getActivity());
		new Thread(new getHotRecommendedRunnable()).start();
		return view;
	}

	@Override
	public void onRefresh() {
		new Thread(new getHotRecommendedRunnable()).start();
	}
	
	/**
	 * Created together with the fragment, so messages are handled on the thread that built it and
	 * the list view is touched there rather than on the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				listView.onRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				// Both branches build a fresh adapter over the latest tempBoards and set it on the
				// list.
				if(adapter == null){
					adapter = new CurrentHotAdapter(tempBoards, getActivity());
					listView.setAdapter(adapter);
				}else{
					adapter = new CurrentHotAdapter(tempBoards, getActivity());
					listView.setAdapter(adapter);
				}
				break;

			}
		}

	};

	class getHotRecommendedRunnable implements Runnable {
		@Override
		public void run() {
			// tempBoards is written before the message is sent, so the handler reads the list this
			// run loaded.
			CurrentHotFragment.this.tempBoards = datasFactory.loadHotBoards("0104");
			Message msg = new Message();
			msg.what = GET_DATA_SUCCESS;
			handler.sendMessage(msg);
		}
	}

}
