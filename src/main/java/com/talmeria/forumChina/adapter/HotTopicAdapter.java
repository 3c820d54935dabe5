/*
 * Shows a list of ArticleBean entries as rows with title, writer and board name, and makes each
 * row open PostContentActivity for its article. The list from the constructor, or the one last
 * given to refresh, backs the count, the items and the rows.
 */
package com.talmeria.forumChina.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.forumChina.view.RoundAngleImageView;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;

import java.util.List;

public class HotTopicAdapter extends BaseAdapter {

	private List<ArticleBean> list;
	private List<ArticleBean> data;
	private Context context;

	public HotTopicAdapter(Context context, List<ArticleBean> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Replaces the backing list outright rather than copying into it, then asks the attached list
	 * view to redraw from it.
	 */
	public void refresh(List<ArticleBean> data){
		this.list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int resId) {
		return list.get(resId);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder hold;
		// Only the title, writer and board name views are looked up. The row layout is inflated
		// once and its holder is kept as the tag for reuse.
		if (v == null) {
			hold = new ViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.hot_topic_list_item, null);
			
			hold.title = (TextView) v.findViewById(R.id.tv_title);
			hold.writer = (TextView) v.findViewById(R.id.tv_writer);
			hold.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name);
			v.setTag(hold);
		} else {
			hold = (ViewHolder) v.getTag();
		}
		
		ArticleBean cb = list.get(i);

		hold.title.setText(cb.getTitle());
		hold.writer.setText(cb.getWriter());
		hold.boardNameCh.setText(cb.getBoardName());
		
		// The extras are rebuilt on each bind so a reused row opens the article it currently
		// shows. The flag is always 1 here, and replyAndRead passes the bean's combined reply and
		// reading text.
		Intent it = new Intent(context, PostContentActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("boardId", cb.getBoardId());
		bundle.putString("groupId", cb.getGroupId());
		bundle.putString("title", cb.getTitle());
		bundle.putString("replyAndRead", cb.getReplyAndReading());
		bundle.putString("boardName", cb.getBoardName());
		bundle.putString("articleId", cb.getArticleId());
		bundle.putInt("flag", 1);
		it.putExtras(bundle);

		final Intent intent = it;
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				context.startActivity(intent);
			}
		});
		return v;
	}

	class ViewHolder {
		RoundAngleImageView imgOne;
		TextView boardNameCh;
		TextView boardNameEn;
		TextView moderators;
		TextView onLineNum;
		TextView themeNum;
		TextView childBoardNum;
		ImageView imgTwo, imgThree;
		ImageView imgMG, imgG;
		ImageView imgM, imgTu;
		TextView title;
		TextView writer;
		TextView postTime;
		TextView replyAndReading;
		TextView clubNameCh;
		TextView clubNameEn;
		TextView clubIntro;
		TextView clubMemberNum;
		TextView clubPostNum;
	}

}
