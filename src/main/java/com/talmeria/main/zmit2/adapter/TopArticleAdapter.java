/*
 * Feeds a list of article summaries, giving each row one of four layouts built by ViewFactory. The
 * layout depends on the article's picture count, and the first row gets a full-width picture
 * layout when the first article has an image URL. getItemViewType and getViewTypeCount together
 * make sure the list only hands back a recycled view of the same layout. After the layout is
 * filled, getView makes the writer field open that user's profile and the whole row open the post
 * screen, with the article's ids passed in a Bundle.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;

import java.util.List;

/**
 * Description 最热话题  article adapter  / 三个不同的列表  adapter
 */
public class TopArticleAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_ONE_PICTURE = 0;//item显示一张图片
    private static final int VIEW_TYPE_THREE_PICTURE = 1;// item显示3张图片
    private static final int VIEW_TYPE_NO_PICTURE = 2;//item 不显示图片
    private static final int VIEW_TYPE_WHOLE_ITEM_PIC = 3; // item 显示整个条目的图片
    private static final int VIEW_TYPE_COUNT = 4;

    private Context context;
    private List<ArticleBean> data;
    private ViewFactory viewFactory;
    /**
     * When 1, the writer field shows the post time instead, the board name is hidden, and tapping
     * a row starts nothing.
     */
    private int flag=0; // 为1时候  表示 我回复的

    public TopArticleAdapter(Context context, List<ArticleBean> data) {
        this.context = context;
        this.data = data;
        viewFactory = ViewFactory.getInstance();
    }


    public TopArticleAdapter(Context context, List<ArticleBean> data,int flag) {
        this.context = context;
        this.data = data;
        this.flag=flag;
        viewFactory = ViewFactory.getInstance();
    }


    /**
     * Swaps in a new list and redraws; the adapter holds the caller's list, so later changes to it
     * also show.
     */
    public void refresh(List<ArticleBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 gets the whole-picture layout whenever the first article has an image URL.
     * Otherwise the picture count decides: 0 gives no picture, 1 or 2 give one picture, and any
     * other value, such as 3, gives three pictures.
     */
    @Override
    public int getItemViewType(int position) {
        ArticleBean articleBean = data.get(position);
        int pictureNum = articleBean.getPicNum();  // 图片数量
        if(data.get(0).getImgUrl()!=null && position==0){
            return VIEW_TYPE_WHOLE_ITEM_PIC;
        }
        if (pictureNum == 0) {
            return VIEW_TYPE_NO_PICTURE;
        } else if (pictureNum < 3 && pictureNum > 0) {
            return VIEW_TYPE_ONE_PICTURE;
        } else {
            return VIEW_TYPE_THREE_PICTURE;
        }

    }

    /**
     * Must equal the number of distinct types above (0 to 3). Otherwise the list could reuse a
     * view with the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ArticleBean mArticleBean = data.get(position);
        int type = getItemViewType(position);

        switch (type) {
            case VIEW_TYPE_NO_PICTURE:
                convertView = viewFactory.getNoPicView(context, convertView, mArticleBean);
                break;
            case VIEW_TYPE_THREE_PICTURE:
                convertView = viewFactory.getThreePicView(context, convertView, mArticleBean);
                break;
            case VIEW_TYPE_ONE_PICTURE:
                convertView = viewFactory.getOnePicView(context, convertView, mArticleBean);
                break;
            case VIEW_TYPE_WHOLE_ITEM_PIC:
                convertView = viewFactory.getWholeItemPicView(context, convertView, mArticleBean); // 具有完整 图片形式的条目
                break;
        }
        // Assumes every layout from ViewFactory contains tv_writer and tv_board_name; findViewById
        // on a missing id would return null here.
        if(flag==1){ //// 执行 我回复的
            TextView sourceTv = (TextView)convertView.findViewById(R.id.tv_writer);
            sourceTv.setText(mArticleBean.getPostTime());
            convertView.findViewById(R.id.tv_board_name).setVisibility(View.GONE);
        }
        // With a picture header at position 0, only the rows after it get the writer link. Without
        // a header, every row gets it.
        if(data.get(0).getImgUrl()!=null){
            if(position>0){
                convertView.findViewById(R.id.tv_writer).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goPerson(mArticleBean.getWriter());
                    }
                });
            }
        }else{
            convertView.findViewById(R.id.tv_writer).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goPerson(mArticleBean.getWriter());
                }
            });
        }
        // Sends the article's board, group and article ids, title, counts and board names under
        // fixed keys that the post screen reads.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("boardId", mArticleBean.getBoardId());
                bundle.putString("groupId", mArticleBean.getGroupId());
                bundle.putString("title", mArticleBean.getTitle());
                bundle.putString("replyAndRead", mArticleBean.getReplyAndReading());
                bundle.putString("boardName", mArticleBean.getBoardName());
                bundle.putString("boardNameEn", mArticleBean.getBoardNameEn());
                bundle.putString("articleId", mArticleBean.getArticleId());
                // Every item opens with flag 1. Only when flag is 0 is PostContentActivity set as
                // the target; this app has no other screen for a row.
                bundle.putInt("flag", 1);
                i.putExtras(bundle);
                if (flag==0) {
                    i.setClass(context, PostContentActivity.class);
                    context.startActivity(i);
                }
            }
        });

        return convertView;
    }
    /**
     * Does nothing for a null or empty name or for the placeholder values "无" and "暂无". Any other
     * name opens FriendsInfoActivity with it under "userName".
     */
    private void goPerson(String username){
        if(username==null||"".equals(username)||"无".equals(username)||"暂无".equals(username)){

        }else{
            Intent person=new Intent();
            person.putExtra("userName", username);
            person.setClass(context, FriendsInfoActivity.class);
            context.startActivity(person);
        }
    }


}
