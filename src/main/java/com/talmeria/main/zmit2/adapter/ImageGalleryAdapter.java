/*
 * Backs a Gallery whose cells are the picked pictures, plus one trailing add cell while fewer than
 * MAX are picked. A click on a picture removes it from the shared list, redraws and calls
 * released(); a click on the add cell calls choose(). ImageGalleryAdapterNew overrides these two
 * hooks to reach its own screen, and the base versions need the context to be a PostingActivity.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.commom.PostingActivity;

import java.util.List;

/**
 * The pictures picked for a reply, then an "add" cell while fewer than five are picked. Tapping the
 * add cell opens the chooser; tapping a picture takes it away again.
 */
public class ImageGalleryAdapter extends BaseAdapter {
	static final int MAX = 5;
	protected final Context context;
	/**
	 * This is the list handed to the constructor or to refreshDatas, so a removal in onClick
	 * changes the list the caller holds.
	 */
	private List<ImageBean> images;

	public ImageGalleryAdapter(Context context, List<ImageBean> images) {
		this.context = context;
		this.images = images;
	}

	public void refreshDatas(List<ImageBean> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	/** Opens the screen's picture chooser. */
	protected void choose() {
		((PostingActivity) context).initSelectPicPopupWindow();
	}

	/** Gives a slot back after a picture was taken away. */
	protected void released() {
		PostingActivity activity = (PostingActivity) context;
		activity.imgNum++;
		// imgNum counts free slots: with imgNum at 2, a removal makes it 3, and the tip then shows
		// 2 picked and 3 more allowed.
		activity.imgTipTv.setText("已选" + (MAX - activity.imgNum) + "张还可以添加" + activity.imgNum + "张");
	}

	@Override
	public int getCount() {
		// With 3 pictures there are 4 cells, the last being the add cell; at 5 pictures the add
		// cell disappears.
		return images.size() < MAX ? images.size() + 1 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView view = new ImageView(context);
		// 72 dp converted to pixels: at density 2.0 a cell is 144 by 144.
		int size = (int) (72 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new Gallery.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (position < images.size()) {
			ImageBean image = images.get(position);
			if (image.getImgBitmap() != null) {
				view.setImageBitmap(image.getImgBitmap());
			} else {
				view.setImageResource(R.drawable.listview_default_pic);
			}
		} else {
			view.setImageResource(R.drawable.add_picture);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < images.size()) {
					images.remove(position);
					notifyDataSetChanged();
					released();
				} else {
					choose();
				}
			}
		});
		return view;
	}
}
