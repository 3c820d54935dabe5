/*
 * Supplies a ViewPager with one clickable image page per article. initImageViews builds every page
 * up front and keeps them in imageViews, in the same order as picsData. Each page shows the first
 * URL in the article's picture list through Universal Image Loader. It shows a default picture
 * instead when the list is null, or when images are switched off and the device is not on Wi-Fi.
 * refresh rebuilds all pages, and getItemPosition returning POSITION_NONE makes the pager drop and
 * re-add every page so the new views appear.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description  ViewPager 显示图片数据集合的adapter
 */
public class ViewPagerPicsAdapter extends PagerAdapter {

    private Context context;
    /**
     * Holds one page view per entry of picsData, at the same index; instantiateItem hands these
     * out by position.
     */
    private List<ImageView> imageViews;
    private List<ArticleBean> picsData;

    private ImageLoader imageLoader = ImageLoader.getInstance();  /*universal-image-loader  引擎*/
    private boolean isNews=false;  // 其他地方使用
    private static final int PIC_COUNT = 3;
    /**
     * Uses the same default picture while loading, for an empty URL and on failure. Images are
     * cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
     */
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bbs_viewpager_default_pic)
            .showImageForEmptyUri(R.drawable.bbs_viewpager_default_pic)
            .showImageOnFail(R.drawable.bbs_viewpager_default_pic)
            .cacheOnDisc(true).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();


    public ViewPagerPicsAdapter(Context context, List<ArticleBean> picsData) {
        this.context = context;
        this.picsData = picsData;
        initImageViews();

    }

    public ViewPagerPicsAdapter(Context context, List<ArticleBean> picsData,boolean isNews) {
        this.context = context;
        this.picsData = picsData;
        this.isNews=isNews;
        initImageViews();
    }

    /**
     * Creates a new list each time it is called, so views from an earlier call are dropped rather
     * than mixed in.
     */
    private void initImageViews() {

        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < picsData.size(); i++) {
            ImageView imageView = new ImageView(context); // 因为数据中 图片有三个地址 ,现只取第一个地址
            Log.e("ViewPagerPicsAdapter", picsData.get(i).toString());
            // Only the first URL is used. An empty but non-null list would fail at get(0).
            if(picsData.get(i).getPicList()!=null){  //  后台的数据 可能有null
                // With images switched off, a network image is loaded only on Wi-Fi; on any other
                // connection the default picture is shown.
                if(StaticString.isNoImage){  /*   不显示图片时    */
                    if(!BaseTools.isWifi(context)){
                        imageView.setImageResource(R.drawable.bbs_viewpager_default_pic);  /*  非wifi时    */
                    }else {
                        imageLoader.displayImage((String) picsData.get(i).getPicList().get(0),imageView,displayImageOptions);
                    }
                }else {
                    imageLoader.displayImage((String) picsData.get(i).getPicList().get(0),imageView,displayImageOptions);
                }
            }else {
                imageView.setImageResource(R.drawable.bbs_viewpager_default_pic);  /* 没有图片地址时  */
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Captured per page, so each click listener opens its own article.
            final ArticleBean article = picsData.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("boardId", article.getBoardId());
                        bundle.putString("groupId", article.getGroupId());
                        bundle.putString("title", article.getTitle());
                        bundle.putString("replyAndRead", article.getReplyAndReading());
                        bundle.putString("boardName", article.getBoardName());
                        // The "articleId" key is filled from getGroupId, the same value as
                        // "groupId".
                        bundle.putString("articleId", article.getGroupId());
                        bundle.putInt("flag", 1);
                        intent.putExtras(bundle);
                        // Only when isNews is false is PostContentActivity set as the target; this
                        // app has no news screen.
                        if(!isNews) {
                            intent.setClass(context, PostContentActivity.class);
                            context.startActivity(intent);
                        }
                }
            });
            imageViews.add(imageView);
        }
    }

    /**
     * Runs initImageViews before the notify, so the pager finds the new views when it re-adds its
     * pages.
     */
    public void refresh(List<ArticleBean> picsData){
        this.picsData=picsData;
        initImageViews();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picsData.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Adds the view built for this position and returns it as the page key; isViewFromObject
     * matches them by identity.
     */
    @Override
    public Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView(imageViews.get(arg1));
        return imageViews.get(arg1);
    }

    /**
     * Only detaches the view; it stays in imageViews and is added again when the page comes back.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Marks every page as changed, so after refresh the pager destroys and re-instantiates all
     * pages instead of keeping the old views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
