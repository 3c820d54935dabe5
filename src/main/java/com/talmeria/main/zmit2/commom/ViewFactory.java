/*
 * Builds and recycles list row views for hot titles, boards, group boards, board articles, clubs,
 * and article cards with no picture, one, three or a full-width picture. Each get...View method
 * follows the same convert-view pattern: for a null view it inflates a layout, looks its children
 * up into a ViewHolder stored as the view's tag, and otherwise reuses the holder from the tag; it
 * then binds the bean's fields. Remote images go through the shared Universal Image Loader with
 * options from selectDisplayImageOptions, and while StaticString.isNoImage is set they load only
 * when BaseTools.isWifi reports true, a local placeholder being shown otherwise. A recycled view
 * must come from the same method that built it, since the holder has only the children that method
 * looked up.
 */
package com.talmeria.main.zmit2.commom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.forumChina.view.RoundAngleImageView;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用于生成各种ListView的ItemView
 */
public class ViewFactory {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ViewFactory viewFactory = null;
	/**
	 * ImageLoader.getInstance() returns the library-wide loader, which must have been configured
	 * with init before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Thumbnail width for three pictures in a row, computed once when the instance is built, so
	 * StaticString.SCREEN_WIDTH must already be set then; with SCREEN_WIDTH 1080 it is (1080 - 20
	 * - 50) / 3 = 336 px.
	 */
	private int width = (StaticString.SCREEN_WIDTH - 20 - 50)/3;
	/**
	 * Height at three quarters of the width, truncated to int; for width 336 it is 252 px.
	 */
	private int height = (int)(width * 0.75);
	
	/**
	 * Keys passed to selectDisplayImageOptions to choose the placeholder drawable.
	 */
	private static final String imageLoaderTypeForList = "list";
	private static final String imageLoaderTypeForBoard = "board";
	private static final String imageLoaderTypeForGroupBoard = "groupBoard";
	private static final String imageLoaderTypeForArticleHead = "articleHead";

	/**
	 * Maps a key to the drawable shown while loading, for an empty URI and on failure: list, board
	 * and groupBoard all get listview_default_pic, articleHead gets zmit_head. An unknown key
	 * leaves imageType at 0, which the builder takes as no placeholder resource. A new options
	 * object is built on every call, that is on every row bind.
	 */
	private DisplayImageOptions selectDisplayImageOptions(String imagePoolType){
		DisplayImageOptions displayImageOptions = null;
		int imageType = 0;
		if(imagePoolType.equals(imageLoaderTypeForList)){
			imageType = R.drawable.listview_default_pic;
		}else if(imagePoolType.equals(imageLoaderTypeForBoard)){
			imageType = R.drawable.listview_default_pic;
		}else if(imagePoolType.equals(imageLoaderTypeForGroupBoard)){
			imageType = R.drawable.listview_default_pic;
		}else if(imagePoolType.equals(imageLoaderTypeForArticleHead)){
			imageType = R.drawable.zmit_head;
		}
		
		displayImageOptions = new DisplayImageOptions.Builder()
		  .showImageOnLoading(imageType)	// 设置图片下载期间显示的图片
  		  .showImageForEmptyUri(imageType)	// 设置图片Uri为空或是错误的时候显示的图片
  		  .showImageOnFail(imageType)	// 设置图片加载/解码过程中错误时候显示的图片
		  .cacheOnDisc(true)
		  .cacheInMemory(true)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
		
		return displayImageOptions;
	}
	
	/**
	 * Lazily creates the one instance; the thumbnail width and height fields are fixed at that
	 * moment.
	 */
	public static ViewFactory getInstance(){
		if(viewFactory == null){
			viewFactory = new ViewFactory();
		}
		
		return viewFactory;
	}
	
	/**
	 * One holder type serves all layouts; each method fills only the fields its own layout has and
	 * leaves the rest null.
	 */
	public class ViewHolder{
		TextView title;
		TextView writer;
		TextView boardNameCh;
		TextView onLineNum;
		TextView themeNum;
		TextView replyAndReading;
		
		TextView boardNameEn;	
				
		LinearLayout board_linear;
		TextView childBoardNum;
		RoundAngleImageView roundImageView;
		
		TextView clubNameCh;
		TextView clubNameEn;
		TextView moderators;
		TextView clubIntro;
		TextView clubMemberNum;
		TextView clubPostNum;
		
		TextView postTime;
		ImageView imgOne;
		ImageView imgTwo;
		ImageView imgThree;
		
		ImageView imgWholeItem;
		
		ImageView imgM;
		ImageView imgG;
		ImageView imgMG;
		ImageView imgTu;
		
	}
	
	
	public View getHotTitleView(Context context,View view,String title){
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout_* attributes are not applied
			// from XML; the list gives the row its own layout params.
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_hot_recommended_item_title, null);
			holder.title = (TextView) view.findViewById(R.id.tv_hot_title);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(title);
		
		return view;
	}
	
	/**
	 * Binds a board row: Chinese and English names, moderators, online and topic counts, and the
	 * board image.
	 */
	public View getBoardView(Context context,View view,BoardBean boardBean){
		ViewHolder holder ;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_type_board_item_new, null);
			holder.roundImageView = (RoundAngleImageView) view.findViewById(R.id.img);
			holder.boardNameCh = (TextView) view.findViewById(R.id.tv_board_name_ch);
			holder.boardNameEn = (TextView) view.findViewById(R.id.tv_board_name_en);
			holder.moderators = (TextView) view.findViewById(R.id.tv_moderators);
			holder.onLineNum = (TextView) view.findViewById(R.id.tv_online_num);
			holder.themeNum = (TextView) view.findViewById(R.id.tv_theme_num);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		holder.boardNameCh.setText(boardBean.getBoardNameCh());
		holder.boardNameEn.setText(boardBean.getBoardNameEn());
		holder.moderators.setText(boardBean.getModerators());
		// Concatenating with "" turns the count into text; passing an int directly would pick
		// setText(int), which treats it as a string resource ID.
		holder.onLineNum.setText(""+boardBean.getOnLineNum());
		holder.themeNum.setText("" + boardBean.getThemeNum());
		
		// The URL must not be null, since length() is called on it; an empty URL shows the
		// placeholder without any request.
		if(boardBean.getBoardImgUrl().length() > 0){
			// Each branch sets the image, so a recycled row never keeps the previous row's
			// picture.
			if(StaticString.isNoImage){
				if(BaseTools.isWifi(context)){
					imageLoader.displayImage(boardBean.getBoardImgUrl(), holder.roundImageView, selectDisplayImageOptions(imageLoaderTypeForBoard));
				}else{
					holder.roundImageView.setImageResource(R.drawable.listview_default_pic);
				}
			}else{
				imageLoader.displayImage(boardBean.getBoardImgUrl(), holder.roundImageView, selectDisplayImageOptions(imageLoaderTypeForBoard));
			}
		}else{
			holder.roundImageView.setImageResource(R.drawable.listview_default_pic);
		}
		
		return view;
	}
	
	/**
	 * Binds a group-board row with names and the number of child boards; this layout has no image.
	 */
	public View getGroupBoardView(Context context,View view,BoardBean boardBean){
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_item_other_new, null);
			holder.boardNameCh = (TextView) view.findViewById(R.id.tv_board_name_ch);
			holder.boardNameEn = (TextView) view.findViewById(R.id.tv_board_name_en);
			holder.childBoardNum = (TextView) view.findViewById(R.id.tv_child_board_num);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		holder.boardNameCh.setText(boardBean.getBoardNameCh());
		holder.boardNameEn.setText(boardBean.getBoardNameEn());
		holder.childBoardNum.setText(""+boardBean.getChildBoardNum());
		
		return view;
	}
	
	/**
	 * Binds an article row in a board: title prefixed by pin and flag icons, writer, formatted
	 * post time, reply/read counts and the writer's avatar.
	 */
	public View getBoardArticleNomalView(Context context,View view,ArticleBean articleBean){
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.listview_item_normal_article, null);
			holder.roundImageView = (RoundAngleImageView) view.findViewById(R.id.iv_img);
			holder.writer = (TextView) view.findViewById(R.id.tv_writer);
			holder.postTime = (TextView) view.findViewById(R.id.tv_time);
			holder.replyAndReading = (TextView) view.findViewById(R.id.tv_reply_and_read);
			
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.imgM = (ImageView) view.findViewById(R.id.iv_m);
			holder.imgG = (ImageView) view.findViewById(R.id.iv_g);
			holder.imgMG = (ImageView) view.findViewById(R.id.iv_mg);
			holder.imgTu = (ImageView) view.findViewById(R.id.iv_tu);
			
			view.setTag(holder);
			
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		String flagType = articleBean.getFlagtype();
		
		// 占位文本，其中的字符区间会被替换为图标
		String str = "icon tu";
		// Pinned case (attflag "1"): the pin icon covers chars 5-7 ("tu") and, for flagType "1",
		// "2" or "3", the matching flag icon covers chars 0-4 ("icon"), leaving the space at index
		// 4 as text; for any other flagType the pin icon spans all 7 chars. attflag must not be
		// null, while flagType is compared as "1".equals(flagType), so a null flagType falls to
		// the last branch.
		if(articleBean.getAttflag().equals("1")){
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_zhiding_tu);
			ImageSpan imgSpan = new ImageSpan(context, b);
			SpannableString spanString1 = new SpannableString(str);
			if("1".equals(flagType)){
				Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_g);
				ImageSpan imgSpan1 = new ImageSpan(context, b1);
				spanString1.setSpan(imgSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString1.setSpan(imgSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}else if("2".equals(flagType)){
				Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m);
				ImageSpan imgSpan1 = new ImageSpan(context, b1);
				spanString1.setSpan(imgSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString1.setSpan(imgSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if("3".equals(flagType)){
				Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m_g);
				ImageSpan imgSpan1 = new ImageSpan(context, b1);
				spanString1.setSpan(imgSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString1.setSpan(imgSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				spanString1.setSpan(imgSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
			
			// append keeps the spans set here and adds two spaces and the title after the icons.
			holder.title.setText(spanString1);
			holder.title.append("  "+articleBean.getTitle());
			
		
		}else{
			
			// Not pinned: a flag icon for flagType "1", "2" or "3" spans the whole placeholder;
			// any other value clears the span string, so the plain title is shown with no
			// placeholder text.
			SpannableString spanString1 = new SpannableString(str); 
			if("1".equals(flagType)){
				Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_g);
				ImageSpan imgSpan1 = new ImageSpan(context, b1);
				spanString1.setSpan(imgSpan1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if("2".equals(flagType)){
				Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m);
				ImageSpan imgSpan1 = new ImageSpan(context, b1);
				spanString1.setSpan(imgSpan1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if("3".equals(flagType)){
				Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m_g);
				ImageSpan imgSpan1 = new ImageSpan(context, b1);
				spanString1.setSpan(imgSpan1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				spanString1 = null;
			}
			
			if(spanString1==null){
				holder.title.setText(articleBean.getTitle());
			}else{
				holder.title.setText(spanString1);
				holder.title.append("  "+articleBean.getTitle());
			}
		}
		
		holder.writer.setText(articleBean.getWriter());
		
		holder.postTime.setText(DateUtil.ToChatTime2(articleBean.getPostTime()));
		// Expects "replies/reads": "12/340" splits into ["12", "340"] and is shown again as
		// "12/340", while "1/2/3" shows as "1/2". A value with no "/" yields one element, and
		// reading index 1 throws ArrayIndexOutOfBoundsException.
		String [] replyAndReadings = articleBean.getReplyAndReading().split("/");
		holder.replyAndReading.setText(replyAndReadings[0]+"/"+replyAndReadings[1]);
		
		// Same image rule as the board row, but using zmit_head as the avatar placeholder and for
		// an empty URL.
		if(articleBean.getWriterImg().length() > 0){
			if(StaticString.isNoImage){
				if(BaseTools.isWifi(context)){
					imageLoader.displayImage(articleBean.getWriterImg(), holder.roundImageView, selectDisplayImageOptions(imageLoaderTypeForArticleHead));
				}else{
					holder.roundImageView.setImageResource(R.drawable.zmit_head);
				}
			}else{
				imageLoader.displayImage(articleBean.getWriterImg(), holder.roundImageView, selectDisplayImageOptions(imageLoaderTypeForArticleHead));
			}
		}else{
			holder.roundImageView.setImageResource(R.drawable.zmit_head);
		}
		
		
		return view;
		
	}
	
	/**
	 * Pinned articles at the top of a board show only their title.
	 */
	public View getBoardArticleTopView(Context context,View view,ArticleBean articleBean){
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_article_top_view_new, null);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(articleBean.getTitle());
		
		return view;
		
	}
	
	/**
	 * Binds a club row with names, intro, moderators prefixed by a fixed label, member and post
	 * counts, and the club image.
	 */
	public View getClubView(Context context,View view,ClubBean clubBean){
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.listview_item_club, null);
			holder.imgOne = (ImageView) view.findViewById(R.id.ivClub);
			holder.clubNameCh = (TextView) view.findViewById(R.id.tvName);
			holder.clubNameEn = (TextView) view.findViewById(R.id.tvNameEn);
			holder.clubIntro = (TextView) view.findViewById(R.id.tvDesc);
			holder.moderators = (TextView) view.findViewById(R.id.tvClubManager);
			holder.clubMemberNum = (TextView) view.findViewById(R.id.tvMember);
			holder.clubPostNum = (TextView) view.findViewById(R.id.tvArticle);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		holder.clubNameCh.setText(clubBean.getClubNameCh());
		holder.clubNameEn.setText(clubBean.getClubNameEn());
		holder.clubIntro.setText(clubBean.getClubIntro());
		holder.moderators.setText("版主："+clubBean.getClubModerators());
		holder.clubMemberNum.setText(""+clubBean.getClubMemberNum());
		holder.clubPostNum.setText(""+clubBean.getClubPostNum());
		
		// While loading, the board options show listview_default_pic, whereas a skipped or empty
		// image uses zmit_default_fangxingpic.
		if(clubBean.getClubImg().length() > 0){
			if(StaticString.isNoImage){
				if(BaseTools.isWifi(context)){
					imageLoader.displayImage(clubBean.getClubImg(), holder.imgOne, selectDisplayImageOptions(imageLoaderTypeForBoard));
				}else{
					holder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
				}
			}else{
				imageLoader.displayImage(clubBean.getClubImg(), holder.imgOne, selectDisplayImageOptions(imageLoaderTypeForBoard));
			}
		}else{
			holder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
		}
		
		
		return view;
		
	}
	
	/**
	 * Article card with one picture; reply/read text is shown as stored, not split.
	 */
	public View getOnePicView(Context context,View view,ArticleBean articleBean){
		ViewHolder holderOne;
		if(view == null){
			holderOne = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_one_pic, null);

			holderOne.title = (TextView) view.findViewById(R.id.tv_title);
			holderOne.writer = (TextView) view.findViewById(R.id.tv_writer);
			holderOne.boardNameCh = (TextView) view.findViewById(R.id.tv_board_name);
			holderOne.replyAndReading = (TextView) view.findViewById(R.id.tv_reply_and_reading);
			holderOne.imgOne = (ImageView) view.findViewById(R.id.img_url);
			
			view.setTag(holderOne);
		}else{
			holderOne = (ViewHolder) view.getTag();
		}
		
		holderOne.title.setText(articleBean.getTitle());
		holderOne.writer.setText(articleBean.getWriter());
		holderOne.boardNameCh.setText(articleBean.getBoardName());
		holderOne.replyAndReading.setText(articleBean.getReplyAndReading());
		
		// picNum 0 shows the placeholder without looking at picList; otherwise the first URL is
		// loaded only when picList is non-null and non-empty.
		if(articleBean.getPicNum()==0){
			holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
		}else{
			if(StaticString.isNoImage){
				if(BaseTools.isWifi(context)){
					if(articleBean.getPicList()!=null && articleBean.getPicList().size() > 0){
						imageLoader.displayImage(articleBean.getPicList().get(0), holderOne.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
					}else{
						holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
					}
				}else{
					holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
				}
			}else{
				if(articleBean.getPicList()!=null && articleBean.getPicList().size() > 0){
					imageLoader.displayImage(articleBean.getPicList().get(0), holderOne.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
				}else{
					holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
				}
			}
		
		}
		return view;
		
	}
	
	/**
	 * Article card with three pictures; picList entries 0 to 2 are read without a size check, so
	 * this layout must only be used for articles with at least three picture URLs.
	 */
	public View getThreePicView(Context context,View view,ArticleBean articleBean){
		ViewHolder holderThree;
		if(view == null){
			holderThree = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_three_pic, null);

			holderThree.title = (TextView) view.findViewById(R.id.tv_title);
			holderThree.writer = (TextView) view.findViewById(R.id.tv_writer);
			holderThree.boardNameCh = (TextView) view.findViewById(R.id.tv_board_name);
			holderThree.replyAndReading = (TextView) view.findViewById(R.id.tv_reply_and_reading);
			holderThree.imgOne = (ImageView) view.findViewById(R.id.img_one);
			holderThree.imgTwo = (ImageView) view.findViewById(R.id.img_two);
			holderThree.imgThree = (ImageView) view.findViewById(R.id.img_three);
			
			view.setTag(holderThree);
		}else{
			holderThree = (ViewHolder) view.getTag();
		}
		
		holderThree.title.setText(articleBean.getTitle());
		holderThree.writer.setText(articleBean.getWriter());
		holderThree.boardNameCh.setText(articleBean.getBoardName());
		holderThree.replyAndReading.setText(articleBean.getReplyAndReading());
		
		// Sizes are set on every bind, e.g. 336 x 252 px each; the second and third views share
		// one params object that adds a 15 px left margin, while the first has none.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,height);
		holderThree.imgOne.setLayoutParams(p);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(width,height);
		p1.setMargins(15, 0, 0, 0);
		holderThree.imgTwo.setLayoutParams(p1);
		holderThree.imgThree.setLayoutParams(p1);
		if(StaticString.isNoImage){
			if(BaseTools.isWifi(context)){
				imageLoader.displayImage(articleBean.getPicList().get(0), holderThree.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
				imageLoader.displayImage(articleBean.getPicList().get(1), holderThree.imgTwo, selectDisplayImageOptions(imageLoaderTypeForList));
				imageLoader.displayImage(articleBean.getPicList().get(2), holderThree.imgThree, selectDisplayImageOptions(imageLoaderTypeForList));
			}else{
				holderThree.imgOne.setImageResource(R.drawable.listview_default_pic);
				holderThree.imgTwo.setImageResource(R.drawable.listview_default_pic);
				holderThree.imgThree.setImageResource(R.drawable.listview_default_pic);
			}
		}else{
			imageLoader.displayImage(articleBean.getPicList().get(0), holderThree.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
			imageLoader.displayImage(articleBean.getPicList().get(1), holderThree.imgTwo, selectDisplayImageOptions(imageLoaderTypeForList));
			imageLoader.displayImage(articleBean.getPicList().get(2), holderThree.imgThree, selectDisplayImageOptions(imageLoaderTypeForList));
		}
		
		return view;
		
	}
	
	/**
	 * Article card with no picture, showing title, writer, board name and reply/read text.
	 */
	public View getNoPicView(Context context,View view,ArticleBean articleBean){
		ViewHolder holderNo;
		if(view == null){
			holderNo = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_no_pic, null);

			holderNo.title = (TextView) view.findViewById(R.id.tv_title);
			holderNo.writer = (TextView) view.findViewById(R.id.tv_writer);
			holderNo.boardNameCh = (TextView) view.findViewById(R.id.tv_board_name);
			holderNo.replyAndReading = (TextView) view.findViewById(R.id.tv_reply_and_reading);
			
			view.setTag(holderNo);
		}else{
			holderNo = (ViewHolder) view.getTag();
		}
		
		holderNo.title.setText(articleBean.getTitle());
		holderNo.writer.setText(articleBean.getWriter());
		holderNo.boardNameCh.setText(articleBean.getBoardName());
		holderNo.replyAndReading.setText(articleBean.getReplyAndReading());
		
		return view;
		
	}
	
	/**
	 * Same as getNoPicView but with a layout that has no reply/read line.
	 */
	public View getNoPicViewNew(Context context,View view,ArticleBean articleBean){
		ViewHolder holderNo;
		if(view == null){
			holderNo = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_no_pic_new, null);

			holderNo.title = (TextView) view.findViewById(R.id.tv_title);
			holderNo.writer = (TextView) view.findViewById(R.id.tv_writer);
			holderNo.boardNameCh = (TextView) view.findViewById(R.id.tv_board_name);
			
			view.setTag(holderNo);
		}else{
			holderNo = (ViewHolder) view.getTag();
		}
		
		holderNo.title.setText(articleBean.getTitle());
		holderNo.writer.setText(articleBean.getWriter());
		holderNo.boardNameCh.setText(articleBean.getBoardName());
		
		return view;
		
	}
	
	/**
	 * Full-width picture row; context must be an Activity, since it is cast to read the window's
	 * display metrics.
	 */
	public View getWholeItemPicView(Context context,View view,ArticleBean articleBean){
		ViewHolder holderWhole;
		if(view == null){
			holderWhole = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_whole_pic_new, null);

			holderWhole.imgWholeItem = (ImageView) view.findViewById(R.id.iv_whole_item);
			view.setTag(holderWhole);
		}else{
			holderWhole = (ViewHolder) view.getTag();
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();  
		  
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);    
		
		// adjustViewBounds must be true for setMaxWidth and setMaxHeight to take effect.
		holderWhole.imgWholeItem.setAdjustViewBounds(true);
		// This local width shadows the thumbnail field; on a 1080 px wide display the image may be
		// at most 1080 x 216 px, the height cap being width / 5.
		int width = displaymetrics.widthPixels;
		holderWhole.imgWholeItem.setMaxWidth(width);
		holderWhole.imgWholeItem.setMaxHeight(width/5);
		holderWhole.imgWholeItem.setScaleType(ImageView.ScaleType.FIT_XY);
		// Unlike the other image loads here, this one does not check isNoImage or Wi-Fi, and the
		// list options supply its placeholder.
		imageLoader.displayImage(articleBean.getImgUrl(), holderWhole.imgWholeItem, selectDisplayImageOptions(imageLoaderTypeForList));
		
		return view;
		
	}
	

}
