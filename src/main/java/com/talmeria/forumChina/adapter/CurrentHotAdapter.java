/*
 * Binds a list of BoardBean entries to board rows. getView inflates a row or reuses one, then
 * fills in the names, moderators, online count and theme count. It loads the board image through
 * the shared ImageLoader and makes the whole row open BoardArticleListActivity for that board. The
 * count, the items and the rows are all read from the list passed to the constructor. The theme
 * count is grouped in threes: its digits are reversed, getThemeNum inserts the commas, and
 * reverseString turns the text back.
 */
package com.talmeria.forumChina.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.BoardArticleListActivity;
import com.talmeria.forumChina.view.RoundAngleImageView;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CurrentHotAdapter extends BaseAdapter {

	private List<BoardBean> list;
	private List<BoardBean> data;
	private Context context;
	private static String tag = "CurrentHotAdapter";

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public CurrentHotAdapter(List<BoardBean> list, Context context) {
		this.list = list;
		this.context = context;
		
		this.imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disc, and the same default square picture is shown
		// while loading and when loading fails.
		this.options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.zmit_default_fangxingpic)
				.showImageOnFail(R.drawable.zmit_default_fangxingpic).build();
	}
	
	public void refresh(List<BoardBean> data){
		this.data = data;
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
		// A null view means a new row, so the layout is inflated once and its child views are kept
		// in a ViewHolder stored as the tag; a reused row then skips findViewById.
		if (v == null) {
			hold = new ViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_board_item_new, null);
			hold.imgOne = (RoundAngleImageView) v.findViewById(R.id.img);
			
			hold.boardNameCh = (TextView) v
					.findViewById(R.id.tv_board_name_ch);
			hold.boardNameEn = (TextView) v
					.findViewById(R.id.tv_board_name_en);
			hold.moderators = (TextView) v.findViewById(R.id.tv_moderators);
			hold.onLineNum = (TextView) v.findViewById(R.id.tv_online_num);
			hold.themeNum = (TextView) v.findViewById(R.id.tv_theme_num);
			v.setTag(hold);

		} else {
			hold = (ViewHolder) v.getTag();
		}
		
		BoardBean cb = list.get(i);
		hold.boardNameCh.setText(cb.getBoardNameCh());
		hold.boardNameEn.setText(cb.getBoardNameEn());
		hold.moderators.setText(cb.getModerators());
		hold.onLineNum.setText("在线人数：" + cb.getOnLineNum());
		
		// Format the theme count with a comma every three digits
		String themeNum = String.valueOf(cb.getThemeNum());
		hold.themeNum.setText("主题总数：" + getThemeNum(reverseString(themeNum)));
		
		// An empty URL sets the default picture directly; this is needed because a reused row
		// would otherwise still show the previous board's image.
		if (cb.getBoardImgUrl().length() > 0) {
			imageLoader.displayImage(cb.getBoardImgUrl(), hold.imgOne, options);
		} else {
			hold.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
		}
		// The intent and listener are set on every bind, not only on inflation, so a reused row
		// opens the board it now shows; the intent carries the board id and both names.
		Intent it = new Intent(context, BoardArticleListActivity.class);
		it.putExtra("boardID", cb.getBoardID());
		it.putExtra("boardName", cb.getBoardNameCh());
		it.putExtra("boardNameEn", cb.getBoardNameEn());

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
	
	/**
	 * Expects the digits already reversed and puts a comma after every third one unless it is the
	 * last. For 1234567 the input 7654321 becomes 765,432,1, and the final reverse gives
	 * 1,234,567. For 123456 the input 654321 becomes 654,321 with no trailing comma, since index 5
	 * is last, and then 123,456.
	 */
	private String getThemeNum(String themeNum){
		String themeNumString = "";
		for(int i=0;i<themeNum.length();i++){
			if(i == 0){
				themeNumString += themeNum.charAt(i);
				Log.e(tag, "i--->" + i + " , themeNumString--->" + themeNumString);
			}else{
				// Index i is the (i+1)th digit counted from the ones place, so a multiple of three
				// marks the end of a group.
				if((i+1) % 3 != 0){
					themeNumString += themeNum.charAt(i);
					Log.e(tag, "i--->" + i + " , themeNumString--->" + themeNumString);
				}else{
					if(i == (themeNum.length() - 1)){
						themeNumString += themeNum.charAt(i);
						Log.e(tag, "i--->" + i + " , themeNumString--->" + themeNumString);
					}else{
						themeNumString += themeNum.charAt(i) + ",";
						Log.e(tag, "i--->" + i + " , themeNumString--->" + themeNumString);
					}
				}
			}
		}
		return reverseString(themeNumString);
	}
	
	/**
	 * Builds the reversed text by walking the characters from the end; an empty string gives an
	 * empty string.
	 */
	private String reverseString(String str){
		char[] c = str.toCharArray();
		String strFinished = "";
		for(int j=c.length-1;j>=0;j--){
			strFinished += c[j];
		}
		return strFinished;
	}

}
