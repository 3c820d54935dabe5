/*
 * Backs a list of a board's articles, using two row types so that sticky articles and normal ones
 * get separate layouts from the shared ViewFactory singleton. getView builds or reuses the row for
 * its type, then sets its click listeners. On normal rows, the writer name and the image open the
 * writer's FriendsInfoActivity through goPerson. Clicking anywhere else on any row starts
 * PostContentActivity with the article's identifiers in a Bundle. refreshDatas swaps in a new
 * list, which must not be null because getCount reads its size directly.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;

import java.util.List;

public class BoardArticleListAdapter extends BaseAdapter {

	private Context context;
	private List<ArticleBean> datas;
	private ViewFactory viewFactory;
	private static final int TOP_ARTICLE_TYPE = 0;
	private static final int NOMAL_ARTICLE_TYPE = 1;
	private static final int TYPE_COUNT = 2;
	private List<ArticleBean> topArticleDatas;
	private Boolean hiddenTopAirticle;

	public BoardArticleListAdapter(Context context, List<ArticleBean> datas,
			Boolean hiddenTopArticle, List<ArticleBean> topArticleDatas) {
		this.context = context;
		this.datas = datas;
		this.topArticleDatas = topArticleDatas;
		this.hiddenTopAirticle = hiddenTopArticle;
		viewFactory = ViewFactory.getInstance();
	}

	/**
	 * Keeps the caller's list reference as it is, then notifies so the ListView asks again for the
	 * count and redraws the visible rows.
	 */
	public void refreshDatas(List<ArticleBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A sticky article is type 0 and any other is type 1. The ListView only passes a convertView
	 * of the same type back in, so a top layout never reaches the normal-view builder.
	 */
	@Override
	public int getItemViewType(int position) {
		return datas.get(position).isSticked() == true ? TOP_ARTICLE_TYPE
				: NOMAL_ARTICLE_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final ArticleBean articleBean = datas.get(position);
		switch (type) {
		case TOP_ARTICLE_TYPE:
			convertView = viewFactory.getBoardArticleTopView(context,
					convertView, articleBean);
			break;
		case NOMAL_ARTICLE_TYPE:
			convertView = viewFactory.getBoardArticleNomalView(context,
					convertView, articleBean);
			// Listeners are attached again on every bind because a recycled row still holds
			// listeners that captured the article it showed before.
			convertView.findViewById(R.id.tv_writer).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goPerson(articleBean.getWriter());
						}
					});
			convertView.findViewById(R.id.iv_img).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goPerson(articleBean.getWriter());
						}
					});
			break;
		default:
			break;
		}

		// The intent is rebuilt on each bind from the current article, with the boardId, groupId,
		// title, replyAndRead, boardName and articleId extras plus flag 1.
		final Intent i = new Intent(context, PostContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("boardId", articleBean.getBoardId());
		bundle.putString("groupId", articleBean.getGroupId());
		bundle.putString("title", articleBean.getTitle());
		bundle.putString("replyAndRead", articleBean.getReplyAndReading());
		bundle.putString("boardName", articleBean.getBoardName());
		bundle.putString("articleId", articleBean.getArticleId());
		bundle.putInt("flag", 1);
		i.putExtras(bundle);

		// Clicks on the writer name or image go to their own listeners, so only a click elsewhere
		// on the row reaches this one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(i);

			}
		});

		return convertView;
	}

	/**
	 * Skips null, empty and the two writer values meaning "none", so rows with no real writer open
	 * no profile.
	 */
	private void goPerson(String username) {
		if (username != null && !"".equals(username) && !"无".equals(username)
				&& !"暂无".equals(username)) {
			Intent intent = new Intent();
			intent.putExtra("userName", username);
			intent.setClass(context, FriendsInfoActivity.class);
			context.startActivity(intent);
		}
	}

	public void setHiddenTopAirticle(Boolean hiddenTopAirticle) {
		this.hiddenTopAirticle = hiddenTopAirticle;
	}

}
