package com.talmeria.main.zmit2.adapter;

import com.talmeria.forumChina.activity.NewPostingActivity;
import com.talmeria.main.zmit2.bean.ImageBean;

import java.util.List;

/** The pictures picked for a new thread, as ImageGalleryAdapter shows them for a reply. */
public class ImageGalleryAdapterNew extends ImageGalleryAdapter {
	public ImageGalleryAdapterNew(NewPostingActivity context, List<ImageBean> images) {
		super(context, images);
	}

	@Override
	protected void choose() {
		((NewPostingActivity) context).initSelectPicDialog();
	}

	@Override
	protected void released() {
		NewPostingActivity activity = (NewPostingActivity) context;
		activity.imgNum++;
		activity.imgTipTv.setText("已选" + (MAX - activity.imgNum) + "张还可以添加" + activity.imgNum + "张");
	}
}
