/*
 * Shows one forum board's details and lets a logged-in user add or remove it as a favourite.
 * onCreate reads the board id and name from the launching intent, shows a loading dialog and
 * starts a worker thread that fetches a BoardBean. The handler runs on the main thread and fills
 * the views, the two moderator lists and the favourite icon from that bean. The favourite button
 * starts one of two worker runnables, whose results come back to the same handler under codes 1
 * and 2. isFav and favId are shared state: each fetched bean sets them and the add or remove
 * results flip them.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.LineBreakLayoutRight;
import com.talmeria.model.StaticString;

public class BoardDetail extends MBaseActivity{
	private static final String tag="BoardDetail";
	private DatasFactory datasFactory;
	private Thread getBoardDetailThread=null;
	private ImageView boardImg;
	private TextView boardNameCh;
	private TextView boardNameEn;
	private TextView totalArticleCount;
	private TextView totalThemeCount;
	private TextView onlineMembersCount;
	private TextView moderator;
	private TextView boardIntro;
	private Bundle bundle;
	private String boardName;
	private String boardId;
	private TipsFactory tipsFactory;
	private ImageButton favBtn;
	/**
	 * Picks the add or remove request on a button tap; it starts false until the first fetch
	 * replaces it with the bean's flag, so a tap before then tries to add.
	 */
	private boolean isFav=false;//是否收藏
	/**
	 * Known only after a fetch completes; after a successful add the handler refetches the board,
	 * which is how this gets the new id that a later remove sends.
	 */
	private String favId;//该版的收藏id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_boarddetail);
		setNeedBackGesture(true);
		bundle=getIntent().getExtras();
		// The id arrives as an int extra and is kept as a string to match FavoriteRunnable's
		// parameter; the handler later overwrites it with the id from the fetched bean.
		boardId=String.valueOf(bundle.getInt("boardId"));
		boardName=bundle.getString("boardName");
		datasFactory=DatasFactory.getInstance();
		tipsFactory=TipsFactory.getInstance();
		initToolbar();
		initData();
		// The handler's case 0 dismisses this dialog once the fetch posts its result.
		tipsFactory.showLoadingDialog(this);
		refreshDatas();
	}

	private void initToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("版面信息");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

	/**
	 * Runs at start-up and again after a successful add; each call starts a new thread, and its
	 * result overwrites everything the previous fetch filled in.
	 */
	private void refreshDatas(){
		// 在后台线程获取版面详情
		getBoardDetailThread = new Thread(new GetBoardDetailRunnable());
		getBoardDetailThread.start();
	}

	// 初始化控件
	private void initData() {
		boardImg=(ImageView)findViewById(R.id.iv_img);
		boardNameCh=(TextView)findViewById(R.id.tv_board_name_ch);
		boardNameEn=(TextView)findViewById(R.id.tv_board_name_en);
		totalArticleCount=(TextView)findViewById(R.id.tv_total_article_count);
		totalThemeCount=(TextView)findViewById(R.id.tv_total_theme_count);
		onlineMembersCount=(TextView)findViewById(R.id.tv_online_members_count);
		boardIntro=(TextView)findViewById(R.id.tv_board_intro);
		moderator=(TextView)findViewById(R.id.tv_moderator);
		favBtn=(ImageButton)findViewById(R.id.toolbar_right_img_btn);
		favBtn.setVisibility(View.VISIBLE);
		moderator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the displayed moderator text to goPerson, which ignores empty and
				// placeholder values.
				goPerson(BoardDetail.this.moderator.getText().toString());
			}
		});
		favBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-out tap opens the login screen instead of sending a request, with the
				// same extra the handler's code-100 branches use.
				if(!StaticString.isLogin){
					Intent i=new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				}else{
					tipsFactory.showLoadingDialog(BoardDetail.this);
					// The add request uses the board name as both the favourite's title and its
					// description.
					if(!isFav)
						new Thread(new FavoriteRunnable(boardId,boardName,boardName)).start();
					else
						new Thread(new DeleteFavoriteRunnable(favId)).start();
				}
			}
		});
	}
	/**
	 * Rebuilds the line-wrapping moderator layout from the bean's BM list, skipping entry 0.
	 * removeAllViews keeps a refetch from adding the names twice. With three names, entries 1 and
	 * 2 become two clickable labels; with one name or none, nothing is added.
	 */
	private void setWebmasters(BoardBean boardBean){
		LineBreakLayoutRight webmasterLayout=(LineBreakLayoutRight)this.findViewById(R.id.vice_webmaster_layout);
		webmasterLayout.removeAllViews();
		int length=boardBean.getBoardBMs().size();
		if(length>1){
			for(int i=1;i<length;i++){
				final TextView tv=new TextView(this);
				// The height of 30 is in pixels, since plain LayoutParams takes raw pixel sizes.
				ViewGroup.LayoutParams p=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 30);
				tv.setPadding(10, 3, 3, 3);
				tv.setTextSize(18);
				tv.setTextColor(0xFF515151);
				tv.setText(boardBean.getBoardBMs().get(i));
				tv.setLayoutParams(p);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goPerson(tv.getText().toString());
						
					}
				});
				
				webmasterLayout.addView(tv);
			}
		}
	}
	/**
	 * Fills the second moderator list with one inflated row per entry from index 1, and only the
	 * first row keeps the layout's tip label. When the list has at most one entry, a single row is
	 * added with the layout's own text.
	 */
	private void setWebmastersNew(BoardBean boardBean){
		LinearLayout webmasterLinearLayout=(LinearLayout)this.findViewById(R.id.ll_vice_webmasters);
		webmasterLinearLayout.removeAllViews();
		int length=boardBean.getBoardBMs().size();
		if(length>1){
			for(int i=1;i<length;i++){
				View v=LayoutInflater.from(this).inflate(R.layout.zmit_banfu_layout, null);
				final TextView moderatorTv=(TextView)v.findViewById(R.id.tv_moderator);
				  TextView tipTv=(TextView)v.findViewById(R.id.tv_vice_moderator_tip);
				  if(i!=1){
					  tipTv.setText("");
				  }
				  moderatorTv.setText(boardBean.getBoardBMs().get(i));
				  moderatorTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goPerson(moderatorTv.getText().toString());
					}
				  });
				  webmasterLinearLayout.addView(v);
			}
		}else{
			View v=LayoutInflater.from(this).inflate(R.layout.zmit_banfu_layout, null);
			webmasterLinearLayout.addView(v);
		}
	}

	/**
	 * Created on the main thread, so each branch runs there and can update views. Code 0 carries
	 * the fetched BoardBean, code 1 the add result Bundle, and code 2 the remove result in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				BoardBean boardBean = (BoardBean) msg.obj;
				Log.e(tag, boardBean.toString());
				// Favourite state and board id come from the server copy, so the next tap picks
				// the right request and sends the current favId.
				isFav=boardBean.isFav();
				favId=boardBean.getFav_id();
				boardId=String.valueOf(boardBean.getBoardID());
				boardNameCh.setText(boardBean.getBoardNameCh());
				boardNameEn.setText(boardBean.getBoardNameEn());
				totalThemeCount.setText("" + boardBean.getThemeNum());
				totalArticleCount.setText("" + boardBean.getArticleNum());
				onlineMembersCount.setText(boardBean.getOnLineMaxNum());
				boardIntro.setText(boardBean.getBoardDesc());
				moderator.setText(boardBean.getModerators());
				AppApplication.imageDownloader.download(boardBean.getBoardImgUrl(),
						boardImg,
						R.drawable.zmit_default_fangxingpic);
				setWebmasters(boardBean);
				setWebmastersNew(boardBean);
				// A logged-out user sees the not-favourite icon whatever the bean says.
				if (StaticString.isLogin) {
					if (boardBean.isFav()) {
						favBtn.setImageResource(R.drawable.zmit_news_fav);
					} else {
						favBtn.setImageResource(R.drawable.zmit_news_cancel_fav);
					}
				} else {
					favBtn.setImageResource(R.drawable.zmit_news_cancel_fav);
				}
				break;
			case 1:
				tipsFactory.dismissLoadingDialog();
				Bundle b= (Bundle) msg.obj;
				// resultCode "1" marks the board as a favourite and "100" opens login; any other
				// code shows the server's resultDesc text.
				if(b.getString("resultCode").equals("1")){
					isFav=true;
					// The refetch brings back the new favId that a later remove needs; the icon
					// changes right away instead of waiting for it.
					refreshDatas();
					favBtn.setImageResource(R.drawable.zmit_news_fav);
					Toast.makeText(BoardDetail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else if (b.getString("resultCode").equals("100")) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BoardDetail.this,
							b.getString("resultDesc"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				tipsFactory.dismissLoadingDialog();
				// arg1 is the integer parsed from deleteFavorite's reply: 1 clears the favourite,
				// 100 opens login, and anything else shows a failure toast. favId is left as it
				// was in every case.
				if(msg.arg1 == 1){
					isFav=false;
					favBtn.setImageResource(R.drawable.zmit_news_cancel_fav);
					Toast.makeText(BoardDetail.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 100) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				}else{
					Toast.makeText(BoardDetail.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	/**
	 * Opens the profile screen for a name, skipping null, empty and the literal strings 无 and 暂无,
	 * so tapping such a label does nothing.
	 */
	private void goPerson(String username){
		if(username!=null&&!"".equals(username)&&!"无".equals(username)&&!"暂无".equals(username)){
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.setClass(this, FriendsInfoActivity.class);
			StaticString.myStartActivity(person, this, false);
		}
	}
	class GetBoardDetailRunnable implements Runnable {
		@Override
		public void run() {
			// The board is looked up by the boardNameEn extra, not by boardId, so the launching
			// intent has to supply that extra.
			BoardBean board = datasFactory.getBoardDetail(bundle
					.getString("boardNameEn"));
			Message msg = new Message();
			msg.what = 0;
			msg.obj = board;
			handler.sendMessage(msg);
		}
		}
	public class FavoriteRunnable implements Runnable {
			String boardid;
			String favTitle;
			String favDesc;
			
			public FavoriteRunnable(String boardid,String favTitle,String favDesc) {
				this.boardid=boardid;
				this.favTitle=favTitle;
				this.favDesc=favDesc;
			}

			@Override
			public void run() {
				Bundle bundle = datasFactory.favorite("7", boardid, "", favTitle, favDesc);
				Message msg = new Message();
				msg.what = 1;
				msg.obj=bundle;
				handler.sendMessage(msg);
			}
	}
	public class DeleteFavoriteRunnable implements Runnable {
		String favId;
		
		public DeleteFavoriteRunnable(String favId) {
			this.favId=favId;
			}
		
		@Override
		public void run() {
			String result = datasFactory.deleteFavorite("1005", favId);
			Message msg = new Message();
			msg.what = 2;
			msg.arg1=Integer.valueOf(result);
			handler.sendMessage(msg);
		}
	}
}
