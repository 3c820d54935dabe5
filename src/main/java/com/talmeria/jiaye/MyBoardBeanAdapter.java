package com.talmeria.jiaye;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.chat.adapter.RowAdapter;

import java.util.ArrayList;

/** The collected boards; a tap asks to open the board (5), the button to un-collect it (4). */
public class MyBoardBeanAdapter extends RowAdapter<BoardBean> {
	private final Handler handler;

	public MyBoardBeanAdapter(Activity context, ArrayList<BoardBean> boards, Handler handler) {
		super(context, boards);
		this.handler = handler;
	}

	public void setData(ArrayList<BoardBean> boards) {
		items = boards;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, BoardBean board, final int position) {
		text(row, R.id.item_title, board.getBoardNameCh());
		text(row, R.id.item_detail, board.getBoardNameEn());
		Button cancel = (Button) text(row, R.id.item_button, context.getString(R.string.cancel_collect));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(4, Integer.valueOf(position)).sendToTarget();
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(5, Integer.valueOf(position)).sendToTarget();
			}
		});
	}
}
