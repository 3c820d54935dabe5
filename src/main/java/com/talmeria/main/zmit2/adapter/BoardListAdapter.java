/*
 * Backs a list of forum boards where a row with groupFlag 1 is a group that opens
 * BoardSectionListNew one level down, and any other row opens BoardArticleListActivity for that
 * board. The touch and click listeners share the isClick field, so a drag suppresses the click
 * that follows it. The handler receives the results of add-favorite and cancel-favorite requests.
 * It dismisses the TipsFactory loading dialog, shows a toast and updates the row's favorite icon.
 * On success it calls refreshData on the context, which must therefore be a BoardSectionListNew.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.BoardArticleListActivity;
import com.talmeria.main.zmit2.bbs.BoardSectionListNew;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.commom.ViewFactory;

import java.util.List;

public class BoardListAdapter extends BaseAdapter {

	private Context context;
	private List<BoardBean> datas;
	private ViewFactory viewFactory;

	private boolean searchFlag = false;

	private DatasFactory datasFactory;
	public TipsFactory tipsFactory;
	private Bundle resultBundle = null;
	/**
	 * Shared by every row: the touch listener clears it on ACTION_UP after a drag, and the click
	 * listener reads it and then resets it to true, so each drag cancels only one click.
	 */
	private boolean isClick = true;

	public BoardListAdapter(Context context, List<BoardBean> datas) {
		this.context = context;
		this.datas = datas;
		viewFactory = ViewFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
	}

	public BoardListAdapter(Context context, List<BoardBean> datas,
			boolean searchFlag) {
		this.context = context;
		this.datas = datas;
		this.searchFlag = searchFlag;
		viewFactory = ViewFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
	}

	public void refreshDatas(List<BoardBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	private static final int GROUP_BOARD_TYPE = 0;
	private static final int CHILD_BOARD_TYPE = 1;
	private static final int TYPE_COUNT = 2;

	/**
	 * A null or empty list reports 0 rows, so the adapter can be attached before any data arrives.
	 */
	@Override
	public int getCount() {
		if (datas != null && datas.size() >= 1) {
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only a groupFlag of exactly 1 makes a group row, and every other value, 0 included, is
		// treated as a child board.
		return datas.get(position).getGroupFlag() == 1 ? GROUP_BOARD_TYPE
				: CHILD_BOARD_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final BoardBean boardBean = datas.get(position);
		switch (type) {
		case GROUP_BOARD_TYPE:
			convertView = viewFactory.getGroupBoardView(context, convertView,
					boardBean);
			break;
		case CHILD_BOARD_TYPE:
			convertView = viewFactory.getBoardView(context, convertView,
					boardBean);
			break;
		default:
			break;
		}

		// Set again on every bind so the listener captures this row's boardBean and not the bean
		// of an earlier recycled use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClick) {
					// 进入本分区下一级列表
					if (boardBean.getGroupFlag() == 1) {
						// Group rows pass boardId, sectionId and nextTitle, and the next list uses
						// the Chinese board name as its title.
						Intent i = new Intent(context,
								BoardSectionListNew.class);
						i.putExtra("boardId", boardBean.getBoardID());
						i.putExtra("sectionId", boardBean.getSectionId());
						i.putExtra("nextTitle", boardBean.getBoardNameCh());

						Log.e("BoardListAdapter", "boardId : "
								+ boardBean.getBoardID() + " , sectionId : "
								+ boardBean.getSectionId()
								+ " , nextTitle : "
								+ boardBean.getBoardNameCh());
						Log.e("BoardListAdapter", "group--->boardBean : "
								+ boardBean.toString());
						context.startActivity(i);

					} else {
						// 板块下的文章列表
						Intent i = new Intent(context,
								BoardArticleListActivity.class);
						// Child rows use the key "boardID", with a capital ID, together with the
						// Chinese and English board names.
						i.putExtra("boardID", boardBean.getBoardID());
						i.putExtra("boardName", boardBean.getBoardNameCh());
						i.putExtra("boardNameEn", boardBean.getBoardNameEn());

						Log.e("BoardListAdapter", "boardID : "
								+ boardBean.getBoardID() + " , boardName : "
								+ boardBean.getBoardNameCh()
								+ " , boardNameEn : "
								+ boardBean.getBoardNameEn());
						Log.e("BoardListAdapter", "child--->boardBean : "
								+ boardBean.toString());
						context.startActivity(i);
					}
				}
				isClick = true;
			}
		});

		// Each bind creates a new listener, so downX and downY belong to that listener alone and
		// record where the current press started.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			float downX;
			float downY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					// Only a positive delta counts. For example, a press at (100,50) released at
					// (115,52) gives endX 15, which is over 10, so the click is dropped. A release
					// at (85,50) gives -15, so the click still navigates.
					float endX = event.getX() - downX;
					float endY = event.getY() - downY;
					if (endX > 10 || endY > 10) {
						isClick = false;
					}
					break;
				}
				// Returning false lets the view handle the touch itself and fire its click on
				// release after this runs, so isClick is already updated when onClick reads it.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * This is created without a looper, so it runs on the thread that builds the adapter. what 0
	 * answers an add-favorite request and what 1 a cancel. arg2 is the row position and obj is the
	 * favorite ImageView. The message's data holds the reply's "resultCode", "resultDesc" and
	 * "favId".
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before anything else, so it closes whatever the result is.
			tipsFactory.dismissLoadingDialog();
			resultBundle = msg.getData();
			// resultBundle must hold a numeric "resultCode", or Integer.valueOf throws. 1
			// means success and anything else means failure.
			int result = Integer.valueOf(resultBundle.getString("resultCode"));
			// arg2 indexes the current list, so the row must still exist if refreshDatas replaced
			// the list while the request was pending.
			BoardBean boardBean = datas.get(msg.arg2);
			ImageView favBtn = (ImageView) msg.obj;

			switch (msg.what) {
			case 0:
				if (result == 1) {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "收藏成功！",
							Toast.LENGTH_SHORT).show();
					// The cast that follows this line throws unless the adapter was built with a
					// BoardSectionListNew as its context.
					favBtn.setImageResource(R.drawable.zmit_favorite);
					((BoardSectionListNew) context).refreshData();
				} else {
					Toast.makeText(context,
							boardBean.getBoardNameCh()
									+ resultBundle.getString("resultDesc"),
							Toast.LENGTH_SHORT).show();
					// A failed add that still carries a favId marks the board as favorited anyway,
					// storing the id and switching the icon.
					if (resultBundle.containsKey("favId")) {
						String favId = resultBundle.getString("favId");
						favBtn.setImageResource(R.drawable.zmit_favorite);
						boardBean.setFav(true);
						boardBean.setFav_id(favId);
					}
				}
				break;
			case 1:
				if (result == 1) {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.zmit_cabcel_favorite);
					((BoardSectionListNew) context).refreshData();
				} else {
					// A failed cancel leaves both the icon and the bean's favorite state
					// unchanged.
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};
}
