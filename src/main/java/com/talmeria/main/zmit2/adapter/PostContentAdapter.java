/*
 * Backs the list of posts on a thread screen. getView inflates a row for each post, fills in the
 * poster, floor number, time and avatar, then splits the post body into lines and adds a text view
 * or an image view for each line. Images are shown through Universal Image Loader when contentFlag
 * is 1. When it is 2, background threads fill hashMap and post message 1 to the handler so the
 * list is redrawn. Each row's menus lead to editing, deleting, reporting or forwarding. Forwarding
 * fetches a board list on a thread, message 16 shows a picker, and the picked board starts the
 * forward request. Every screen-level call casts the Context to PostContentActivity, so the
 * adapter only works inside that activity.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.MyTextView;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.forumChina.view.RoundAngleImageView;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.ImageShow;
import com.talmeria.main.zmit2.commom.ImageShowWithUIL;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.main.zmit2.commom.ReportActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DateUtil;
import com.talmeria.util.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a Runnable: run sleeps 200 ms and then calls notifyDataSetChanged on whichever thread runs
 * it.
 */
public class PostContentAdapter extends BaseAdapter implements Runnable {

	private Context context;
	/**
	 * Article id of the post being forwarded. A menu's forward item sets it before
	 * requsetBoardList, and both request runnables read it.
	 */
	private String articleID;
	private List<PostBean> datas;
	/**
	 * Poster name of the first post on page 1, compared in getView to show the landlord badge on
	 * every post by the same user.
	 */
	private String opener;
	/**
	 * Image URL to Drawable for contentFlag 2 rows. It holds either the downloaded image or the
	 * failure drawable, so a URL that is present is not fetched again.
	 */
	private Map<String, Drawable> hashMap = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int pageIndex;
	private int pageCount;
	private int totalCount;
	private int pageSize;
	/**
	 * URLs whose load failed or was skipped. putData2 reads it to show the failure image instead
	 * of sizing the drawable.
	 */
	private Map<String, Boolean> tupianfail = null;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Per row position, whether loadImg has already scanned that post. It is keyed by position, so
	 * refreshDatas must clear it when the list changes.
	 */
	private SparseBooleanArray isImgLoaded = null;
	/**
	 * Target pixel width for wide contentFlag 2 images: the screen width less 20.
	 */
	private int width = -1;
	private LoadingData loading;
	private RotateAnimation animation;
	/**
	 * 1 selects Universal Image Loader display, ImageShowWithUIL and deletePost. 2 selects the
	 * hashMap download path, ImageShow and deleteClubArticle.
	 */
	private int contentFlag = 1;
	/**
	 * The "login" preferences. getView reads "isShow" from them and putData2 reads "textSize".
	 */
	private SharedPreferences sp = null;
	private TipsFactory tipsFactory = null;
	/**
	 * Row index of the last edit or delete request. deleteCurrentPosData and modifyCurrentPosData
	 * act on it, so it must be set before those are called.
	 */
	private int currentPos = 0;
	private static final String tag = "PostContentAdapter";
	/**
	 * Source board name given to the constructor and sent by TransmitRuannable as the board to
	 * forward from.
	 */
	String boardNameEn;
	// 匹配视频播放链接文字
	public final Pattern vedioLink = Pattern.compile("点此播放");
	/**
	 * Keys accepted by selectDisplayImageOptions. Any other string leaves all three placeholder
	 * ids at 0.
	 */
	private static final String imageLoaderTypeForArticleHead = "articleHead";
	private static final String imageLoaderTypeForArticleContent = "articleContent";

	/**
	 * 根据具体显示页面选择具体的{@link DisplayImageOptions}
	 * 
	 * @param type
	 *            显示文章头像或者文章内容图片
	 */
	private DisplayImageOptions selectDisplayImageOptions(String type) {
		// The three resource ids start at 0 and are set only when type matches one of the two
		// keys.
		DisplayImageOptions displayImageOptions = null;
		int loadingImageType = 0, loadingErrorImageType = 0, errorImageType = 0;
		if (type.equals(imageLoaderTypeForArticleHead)) {
			loadingImageType = R.drawable.zmit_head;
			loadingErrorImageType = R.drawable.zmit_head;
			errorImageType = R.drawable.zmit_head;
		} else if (type.equals(imageLoaderTypeForArticleContent)) {
			loadingImageType = R.drawable.post_content_pic_loading;
			loadingErrorImageType = R.drawable.post_content_pic_loading_fail;
			errorImageType = R.drawable.post_content_pic_loading_fail;
		}

		// A new options object is built on each call, once per avatar and once per content image
		// in getView. RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. Images
		// are cached in memory and on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageType)
				.showImageForEmptyUri(loadingErrorImageType)
				.showImageOnFail(errorImageType).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return displayImageOptions;
	}

	/** 以下为转载功能用的参数 **/
	OptionsPickerView pvOptions;
	/**
	 * English name of the target board. The picker's listener looks it up in boardNameMap from the
	 * chosen Chinese name, and TransmitRuannable sends it.
	 */
	String dstboardNameEn;
	private String vedioUrl;
	/**
	 * The twelve fixed top-level categories, added once by addPickerViewOption1 in the
	 * constructor. Index i here is paired with options2Items.get(i).
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	/**
	 * One list of board Chinese names per category. GetTransmitListRunnable appends these in the
	 * order of the server's groups.
	 */
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	/** 转载功能用的参数 END **/

	public ArrayList<ArrayList<String>> getOptions2Items() {
		return options2Items;
	}

	public void setOptions2Items(ArrayList<ArrayList<String>> options2Items) {
		this.options2Items = options2Items;
	}

	/**
	 * isImgLoaded is cleared, so each position is scanned again for the new data; images already
	 * in hashMap are not fetched again.
	 */
	public void refreshDatas(List<PostBean> datas) {
		this.datas = datas;
		isImgLoaded.clear();
		// Runs before notifying, so the badge test in getView sees the opener of the new data when
		// pageIndex is 1.
		keepOpener();
		notifyDataSetChanged();
	}

	/**
	 * Removes the row chosen by the last delete confirmation. It throws if currentPos is outside
	 * the list.
	 */
	public void deleteCurrentPosData() {
		this.datas.remove(currentPos);
		notifyDataSetChanged();
	}

	/**
	 * Edits the post at currentPos in place. The title is replaced outright. Every occurrence of
	 * oldcontent in the body is replaced with content plus a newline. For example, body "a\nb\n"
	 * with oldcontent "b" and content "c" becomes "a\nc\n\n".
	 */
	public void modifyCurrentPosData(String title, String oldcontent,
			String content, String time) {
		PostBean postBean = datas.get(currentPos);
		postBean.setTitle(title);
		String contentStr = postBean.getContent();
		contentStr = contentStr.replace(oldcontent, content + "\n");
		Log.e("------>", oldcontent + "---" + content + "---" + contentStr);
		postBean.setContent(contentStr);
		notifyDataSetChanged();
	}

	/** The thread's opener is the first poster of page 1; later pages keep that name. */
	private void keepOpener() {
		// An empty list leaves opener unchanged. On later pages opener keeps the page 1 value.
		if (pageIndex == 1 && !datas.isEmpty())
			opener = datas.get(0).getPoster();
	}

	/**
	 * Ceiling division. For example, 45 posts at 20 per page gives 45 / 20 = 2 with remainder 5,
	 * so pageCount is 3. pageSize must not be 0, or the division throws ArithmeticException.
	 */
	private void countPage() {
		pageCount = totalCount / pageSize;
		if (totalCount % pageSize > 0)
			pageCount++;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean hasNextPg() {
		// Example with pageSize 20 and totalCount 45: page 2 gives 40 < 45, so there is a next
		// page; page 3 gives 60 < 45, so there is none.
		return pageIndex * pageSize < totalCount;
	}

	public boolean hasPrevPg() {
		return pageIndex > 1;
	}

	/**
	 * datas must not be null, since its size is read below. Every paging field is set before
	 * countPage and keepOpener, which both depend on them.
	 */
	public PostContentAdapter(Context context, List<PostBean> datas,
			int contentFlag, int pageSize, int pageindex, int countRow,
			String boardNameEn) {
		this.context = context;
		this.datas = datas;
		this.boardNameEn = boardNameEn;
		this.contentFlag = contentFlag;
		this.pageSize = pageSize;
		this.pageIndex = pageindex;
		this.totalCount = countRow;
		countPage();
		keepOpener();
		// Read in getView for the "isShow" header setting and in putData2 for "textSize".
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		tipsFactory = TipsFactory.getInstance();
		// The download threads write both maps while the UI thread reads them.
		hashMap = new ConcurrentHashMap<String, Drawable>();
		asyncImageLoader = new AsyncImageLoader();
		tupianfail = new ConcurrentHashMap<String, Boolean>();
		isImgLoaded = new SparseBooleanArray(datas.size());
		width = StaticString.SCREEN_WIDTH - 20;

		// A linear full turn about the view's own centre, 700 ms per turn, repeated 1000 times. It
		// does not stay at the final angle.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setRepeatCount(1000);

		// A Handler built with no Looper argument binds to the constructing thread, so the adapter
		// must be created on the main thread for these UI calls to run there. Message 1 refreshes
		// the list; message 16 opens the board picker, and 17 says that the board list failed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Log.e("", "tupian chushihua" + "  notify");
					notifyDataSetChanged();
					break;
				case 16:
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					initPickerView();
					pvOptions.show();
					break;
				case 17:
					loading.dismiss();
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}
		};
		// The top-level picker items are filled once here. The second level comes later from the
		// server.
		addPickerViewOption1();
		loading = new LoadingData(context);
	}

	/**
	 * Created in the constructor. Worker threads only send empty messages 1, 16 and 17 to it.
	 */
	private Handler handler;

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
	 * Stays -1 in the shown code and positions are never negative, so the test in getView always
	 * inflates a new row rather than reusing convertView.
	 */
	int flag = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PostBean postBean = datas.get(position);
		final ViewHolder holder;
		// Because a new layout is inflated each time, postContent starts empty and putData2 can
		// append views without clearing them first.
		if (flag != position) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_post_content_item, null);

			/** add ui resource **/
			holder.postContent = (LinearLayout) convertView
					.findViewById(R.id.ll_post_content);
			holder.poster = (TextView) convertView
					.findViewById(R.id.tv_poster);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.floor = (TextView) convertView.findViewById(R.id.tv_floor);
			holder.headImg = (RoundAngleImageView) convertView
					.findViewById(R.id.img_head);
			holder.reply = (ImageView) convertView.findViewById(R.id.iv_reply);
			holder.more = (ImageView) convertView.findViewById(R.id.iv_more);
			holder.landlord = (TextView) convertView
					.findViewById(R.id.tv_landlord);
			holder.expLevel = (TextView) convertView.findViewById(R.id.tv_call);
			/** add ui resource END **/

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The comparison is against the thread's opener, kept from page 1.
		// Visibility is only ever turned on, which works because each row is freshly inflated.
		if (postBean.getPoster().equals(opener)) {
			holder.landlord.setVisibility(View.VISIBLE);
		}

		if (StaticString.isNightMode) {
			convertView.setBackgroundResource(R.color.itembackground_night);
		} else {
			convertView.setBackgroundResource(R.color.itembackground);
		}

		// The first row of page 1 shows the landlord badge instead of a floor number. Other rows
		// show (pageIndex - 1) * pageSize + position + 1; for example, page 3, pageSize 20,
		// position 4 gives 45楼.
		if (pageIndex == 1 && position == 0) {
			holder.landlord.setVisibility(View.VISIBLE);
		} else {
			holder.floor.setText((pageIndex - 1) * pageSize + position + 1
					+ "楼");
		}
		holder.poster.setText(postBean.getPoster());
		holder.time.setText(DateUtil.ToChatTime2(postBean.getTime()));

		// A row with no experience level hides that label.
		if (postBean.getExp_level() != null)
			holder.expLevel.setText(postBean.getExp_level());
		else
			holder.expLevel.setVisibility(View.GONE);

		/** setting head img **/
		if (StaticString.isNoImage) {
			if (!BaseTools.isWifi(context)) {
				holder.headImg.setImageResource(R.drawable.zmit_head);
			} else {
				Log.e(tag, "img_url--->" + postBean.getHeadImg());
				imageLoader.displayImage(postBean.getHeadImg(), holder.headImg,
						selectDisplayImageOptions(imageLoaderTypeForArticleHead));
			}
		} else {
			Log.e(tag, "img_url--->" + postBean.getHeadImg());
			imageLoader.displayImage(postBean.getHeadImg(), holder.headImg,
					selectDisplayImageOptions(imageLoaderTypeForArticleHead));
		}

		/** setting head img END **/

		/** setting image content **/
		if (isImgLoaded == null || !isImgLoaded.get(position)) {
			loadImg(postBean, position);
		}
		/** setting image content END **/

		/** 根据设置决定是否去除文章头 **/
		String contentSetting;
		// "isShow" true keeps the full body. False strips the header and signature lines through
		// getContent.
		if (sp.getBoolean("isShow", false)) {
			contentSetting = postBean.getContent();
		} else {
			contentSetting = getContent(postBean.getContent());
		}
		// Images in the body are found from the unstripped content in loadImg, but they are laid
		// out from contentSetting here.
		putData2(holder, hashMap, contentSetting);
		/** 根据设置决定是否去除文章头 END **/

		final Bundle bundle = new Bundle();
		// These casts throw ClassCastException if the adapter is used with any other Context.
		final String boardId = ((PostContentActivity) context).boardId;
		final String boardName = ((PostContentActivity) context).boardName;
		final String groupId = ((PostContentActivity) context).groupId;
		final String boardNameEn = ((PostContentActivity) context).boardNameEn;
		bundle.putString("content", postBean.getContent());
		bundle.putString("boardId", boardId);
		bundle.putString("articleId", String.valueOf(postBean.getArticleId()));
		bundle.putString("title", postBean.getTitle());
		bundle.putString("boardName", boardName);
		bundle.putString("boardNameEn", boardNameEn);
		bundle.putStringArrayList("realImgUrls", postBean.getRealImgUrls());
		bundle.putString("author", postBean.getPoster());

		// 单篇文章中自己发的帖子不显示回复按钮
		if (StaticString.user_name.equals(postBean.getPoster())
				&& ((PostContentActivity) context).isSingleArticle) {
			holder.reply.setVisibility(View.GONE);
		}

		// Tapping the avatar or the name opens the poster's profile.
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPerson(postBean.getPoster());
			}
		});
		holder.poster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPerson(postBean.getPoster());
			}
		});

		// Chooses the menu: own posts get showSelfMore2 on a single-article screen and
		// showSelfMore otherwise, and other users' posts get showOtherMore.
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StaticString.user_name.equals(postBean.getPoster())) {
					if (((PostContentActivity) context).isSingleArticle) {
						showSelfMore2(postBean, boardId, position, bundle,
								groupId, boardName);
					} else {
						showSelfMore(postBean, boardId, position, bundle,
								groupId);
					}
				} else {
					showOtherMore(postBean, boardId, bundle, position);
				}
			}
		});

		// Logged-out users go to LoginActivity with a "postcontent" extra. Logged-in users open
		// PostingActivity with flag 0 and request code 0, so the activity's result handler sees
		// the outcome.
		holder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StaticString.isLogin) {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					context.startActivity(i);
				} else {
					Intent i = new Intent(context, PostingActivity.class);
					bundle.putInt("flag", 0);
					bundle.putInt("contentFlag", contentFlag);
					bundle.putString("nameSign", postBean.getPoster() + "("
							+ postBean.getNickName() + ")");
					bundle.putString("articleId",
							String.valueOf(postBean.getArticleId()));
					i.putExtras(bundle);
					((PostContentActivity) context).startActivityForResult(i, 0);
				}
			}
		});
		return convertView;
	}

	/**
	 * The menu item indices follow the order of R.array.self_more_dialog_item: 0 forwards, 1
	 * edits, 2 deletes after confirmation, 3 closes.
	 */
	private void showSelfMore(final PostBean postBean, final String boardId,
			final int position, final Bundle bundle, final String groupId) {
		MaterialDialog.ListCallback selfItemClick = new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,
					CharSequence text) {
				switch (which) {
				case 0:
					if (StaticString.isNetworkConnected(context)) {
						if (!StaticString.isLogin) {
							Toast.makeText(context, "您还没有登陆，请先登录",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(context, LoginActivity.class);
							context.startActivity(i);
						} else {
							// Stored on the adapter because GetTransmitListRunnable and, after the
							// picker, TransmitRuannable both read articleID.
							PostContentAdapter.this.articleID = String
									.valueOf(datas.get(position).getArticleId());
							requsetBoardList();
						}
					} else {
						Snackbar snack = Snackbar.make(
								((PostContentActivity) context).rootView,
								"当前网络不可用,请检查网络设置", Snackbar.LENGTH_SHORT);
						TextView tv = (TextView) snack.getView().findViewById(
								R.id.snackbar_text);
						tv.setTextColor((int) (Color.WHITE));
						snack.show();
					}
					break;
				case 1:
					// Set before launching the editor so modifyCurrentPosData later changes this
					// row.
					currentPos = position;
					Intent i = new Intent(context, PostingActivity.class);
					bundle.putInt("flag", 1);
					bundle.putInt("contentFlag", contentFlag);
					bundle.putString("groupId", groupId);
					i.putExtras(bundle);
					((PostContentActivity) context).startActivityForResult(i, 0);
					break;
				case 2:
					tipsFactory.showTipsDialog(context, "删除文章",
							"确认删除此文章？（删除文章后将无法找回）",
							new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									switch (which) {
									case POSITIVE:
										// Set only on the positive button, so cancelling leaves
										// the earlier target unchanged.
										currentPos = position;
										if (context instanceof PostContentActivity) {
											switch (contentFlag) {
											// boardId and the article id must be numeric text
											// here, or Integer.valueOf throws
											// NumberFormatException.
											case 1:
												((PostContentActivity) context)
														.deletePost(
																Integer.valueOf(boardId),
																Integer.valueOf(bundle
																		.getString("articleId")),
																bundle.getString("title"),
																bundle.getString("content"));
												tipsFactory
														.showLoadingDialog(context);
												break;
											case 2:
												((PostContentActivity) context)
														.deleteClubArticle(
																bundle.getString("articleId"),
																bundle.getString("title"),
																bundle.getString("content"));
												tipsFactory
														.showLoadingDialog(context);
												break;
											default:
												break;
											}
										}
										break;
									default:
										break;
									}
								}
							});
					break;
				case 3:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		// The items appear in the array resource's order, which must stay in step with the switch
		// indices above.
		MaterialDialog builder = new MaterialDialog.Builder(context)
				.items(R.array.self_more_dialog_item)
				.itemsCallback(selfItemClick).show();
	}

	/**
	 * 新增跳到同主题的item
	 */
	private void showSelfMore2(final PostBean postBean, final String boardId,
			final int position, final Bundle bundle, final String groupId,
			final String boardName) {

		// Same items as showSelfMore plus a "same topic" entry at index 3, so closing the menu
		// moves to index 4 to match R.array.self_more_dialog_item2.
		MaterialDialog.ListCallback selfItemClick = new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,
					CharSequence text) {
				switch (which) {
				case 0:
					if (StaticString.isNetworkConnected(context)) {
						if (!StaticString.isLogin) {
							Toast.makeText(context, "您还没有登陆，请先登录",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(context, LoginActivity.class);
							context.startActivity(i);
						} else {
							PostContentAdapter.this.articleID = String
									.valueOf(datas.get(position).getArticleId());
							requsetBoardList();
						}
					} else {
						Snackbar snack = Snackbar.make(
								((PostContentActivity) context).rootView,
								"当前网络不可用,请检查网络设置", Snackbar.LENGTH_SHORT);
						TextView tv = (TextView) snack.getView().findViewById(
								R.id.snackbar_text);
						tv.setTextColor((int) (Color.WHITE));
						snack.show();
					}
					break;
				case 1:
					currentPos = position;
					Intent i = new Intent(context, PostingActivity.class);
					bundle.putInt("flag", 1);
					bundle.putInt("contentFlag", contentFlag);
					bundle.putString("groupId", groupId);
					i.putExtras(bundle);
					((PostContentActivity) context).startActivityForResult(i, 0);
					break;
				case 2:
					tipsFactory.showTipsDialog(context, "删除文章",
							"确认删除此文章？（删除文章后将无法找回）",
							new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									switch (which) {
									case POSITIVE:
										currentPos = position;
										if (context instanceof PostContentActivity) {
											switch (contentFlag) {
											case 1:
												((PostContentActivity) context)
														.deletePost(
																Integer.valueOf(boardId),
																Integer.valueOf(bundle
																		.getString("articleId")),
																bundle.getString("title"),
																bundle.getString("content"));
												tipsFactory
														.showLoadingDialog(context);
												break;
											case 2:
												((PostContentActivity) context)
														.deleteClubArticle(
																bundle.getString("articleId"),
																bundle.getString("title"),
																bundle.getString("content"));
												tipsFactory
														.showLoadingDialog(context);
												break;
											default:
												break;
											}
										}
										break;
									default:
										break;
									}
								}
							});
					break;
				case 3:
					// 跳到同主题
					Intent intentSameTheme = new Intent(context,
							PostContentActivity.class);
					Bundle b = new Bundle();
					b.putString("boardId", boardId);
					b.putString("groupId", groupId);
					// articleId is filled with groupId, not with this post's own article id. flag
					// carries contentFlag to the new screen.
					b.putString("articleId", groupId);
					b.putString("boardName", boardName);
					b.putInt("flag", contentFlag);
					intentSameTheme.putExtras(b);
					context.startActivity(intentSameTheme);
					break;
				case 4:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		MaterialDialog builder = new MaterialDialog.Builder(context)
				.items(R.array.self_more_dialog_item2)
				.itemsCallback(selfItemClick).show();
	}

	/**
	 * Menu for other users' posts: 0 forwards, 1 reports, 2 closes, in the order of
	 * R.array.other_more_dialog_item.
	 */
	private void showOtherMore(final PostBean postBean, final String boardId,
			final Bundle bundle, final int position) {

		MaterialDialog.ListCallback otherItemClick = new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,
					CharSequence text) {
				switch (which) {
				case 0:

					if (StaticString.isNetworkConnected(context)) {
						if (!StaticString.isLogin) {
							Toast.makeText(context, "您还没有登陆，请先登录",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(context, LoginActivity.class);
							context.startActivity(i);
						} else {
							PostContentAdapter.this.articleID = String
									.valueOf(datas.get(position).getArticleId());
							requsetBoardList();
						}
					} else {
						Snackbar snack = Snackbar.make(
								((PostContentActivity) context).rootView,
								"当前网络不可用,请检查网络设置", Snackbar.LENGTH_SHORT);
						TextView tv = (TextView) snack.getView().findViewById(
								R.id.snackbar_text);
						tv.setTextColor((int) (Color.WHITE));
						snack.show();
					}
					break;
				case 1:
					// Sets title, boardId and the article id again and adds contentFlag to the
					// row's shared bundle. ReportActivity is started without waiting for a result.
					Intent intent = new Intent(context, ReportActivity.class);
					bundle.putString("title", postBean.getTitle());
					bundle.putString("boardId", boardId);
					bundle.putString("articleId",
							String.valueOf(postBean.getArticleId()));
					bundle.putInt("contentFlag", contentFlag);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		MaterialDialog builder = new MaterialDialog.Builder(context)
				.items(R.array.other_more_dialog_item)
				.itemsCallback(otherItemClick).show();
	}

	/**
	 * 插入图片
	 */
	private void loadImg(final PostBean postBean, final int position) {
		String[] processString = postBean.getContent().split("\n");
		final List<String> lis = new ArrayList<String>();
		for (int i = 0; i < processString.length; i++) {

			String temp = processString[i];
			Log.e("", "tupianfujian" + "  " + temp);
			int http = -1;
			if (!temp.startsWith("：")) {
				http = temp.indexOf("http");
			}
			int Position = Suffix(temp);
			if (http >= 0 && http < 3 && Position >= 3) {
				Log.e("", "tupian url" + " temp " + temp);
				String urlString = temp.substring(http, Position);
				lis.add(urlString);
			}
		}
		// Marked before the download thread starts, so a redraw during the download does not scan
		// this post again.
		isImgLoaded.put(position, true);
		// The outer thread only acts for contentFlag 2 and for URLs not already in hashMap. For
		// contentFlag 1 it does nothing, since putData2 hands those URLs to Universal Image
		// Loader.
		new Thread(new Runnable() {

			@Override
			public void run() {

				for (final String urlString : lis) {
					if (contentFlag == 2
							&& hashMap.get(urlString) == null) {

						// A hit in ImageDownloader's cache is stored directly and the list is
						// redrawn. A miss starts one more thread for that URL.
						if (ImageDownloader.getBitmapFromCache(urlString) != null) {
							Bitmap bitmap = ImageDownloader
									.getBitmapFromCache(urlString);
							Drawable drawable = new BitmapDrawable(bitmap);
							hashMap.put(urlString, drawable);
							handler.sendEmptyMessage(1);
						} else {
							// 从网络获取图片
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// In no-image mode on a non-Wi-Fi connection, nothing is
										// downloaded. The failure drawable is stored and the URL
										// is marked failed, so the row shows the failure image.
										if (StaticString.isNoImage) {
											if (!BaseTools.isWifi(context)) {
												Drawable dra = context
														.getResources()
														.getDrawable(
																R.drawable.tupianfail);
												hashMap.put(urlString, dra);
												tupianfail
														.put(urlString, true);
											} else {
												loadDrawable(urlString);
											}
										} else {
											loadDrawable(urlString);
										}
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Log.e("", "tupian chushihua" + "  thread");
								}
							}).start();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 返回youtube视频链接标识之后的位置
	 * 
	 * @param temp
	 * @return
	 */
	private int checkIsYoutubeUrl(String temp) {
		// Returns the index 20 past the start of the marker when it is found, and 19 when it is
		// not, because indexOf gives -1. For example, a marker at index 0 gives 0 + 19 + 1 = 20.
		String s = "youtube.com/watch?v";
		int srollEnd = temp.indexOf(s) + s.length() + 1;
		return srollEnd;
	}

	/**
	 * Returns the index just past the extension found first in this fixed order: jpeg, png, jpg,
	 * bmp, pcx, gif. The order is used even if a later-listed extension comes earlier in the text.
	 * A match at index 0 is ignored, and -1 means none was found. For example, a line containing
	 * both "png" and "gif" ends after "png".
	 */
	private int Suffix(String temp) {
		int Position = -1;
		int png = temp.indexOf("png"), jpg = temp.indexOf("jpg"),
				jpeg = temp.indexOf("jpeg"), bmp = temp.indexOf("bmp"),
				pcx = temp.indexOf("pcx"), gif = temp.indexOf("gif");

		if (jpeg > 0)
			Position = jpeg + 4;
		else if (png > 0)
			Position = png + 3;
		else if (jpg > 0)
			Position = jpg + 3;
		else if (bmp > 0)
			Position = bmp + 3;
		else if (pcx > 0)
			Position = pcx + 3;
		else if (gif > 0)
			Position = gif + 3;
		return Position;
	}

	/**
	 * 从内存或者网络获取图片
	 **/
	private void loadDrawable(final String urlString) {
		// The callback stores either the image or the failure drawable and marks the URL failed
		// when the image is null. Either way it sends message 1, so the list redraws with the new
		// entry.
		asyncImageLoader.loadDrawable(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable == null) {
							Drawable dra = context.getResources().getDrawable(
									R.drawable.tupianfail);
							hashMap.put(imageUrl, dra);
							tupianfail.put(imageUrl, true);
						} else
							hashMap.put(imageUrl, imageDrawable);

						handler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * 将帖子的内容分成文字和链接显示
	 * 
	 * @param holder
	 * @param hashMap
	 * @param content
	 */
	private void putData2(ViewHolder holder,
			Map<String, Drawable> hashMap, String content) {
		// Each line of the body becomes either one image view, when it passes the same URL test as
		// loadImg, or one text view. The views are appended to postContent in line order.
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = -1;
			int position;
			if (!temp.startsWith("：")) {
				http = temp.indexOf("http");
			}
			position = Suffix(temp);
			boolean isdownok = false;
			boolean isdownfail = false;
			/** youtube视频 **/
			final int youtubePosition = checkIsYoutubeUrl(temp);

			if (http >= 0 && http < 3 && position >= 3) {
				// 网址
				Log.e("", "tupian url" + " http " + http + " position  "
						+ "temp" + temp);
				final String urlString = temp.substring(http, position);
				Log.e("", "tupian url" + " stringurl " + urlString);
				// 创建imageview
				ImageView imageView = new ImageView(context);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (contentFlag == 1) {

							Intent imageIntent = new Intent(context,
									ImageShowWithUIL.class);
							imageIntent.putExtra("imagename", urlString);
							context.startActivity(imageIntent);
							((Activity) context).overridePendingTransition(0, 0);

						} else {
							Intent imageIntent = new Intent(context,
									ImageShow.class);
							imageIntent.putExtra("imagename", urlString);
							context.startActivity(imageIntent);
							((Activity) context).overridePendingTransition(0, 0);
						}
					}
				});

				// contentFlag 1: the image fills the row width and keeps its aspect ratio, with
				// its height capped at five times the screen width.
				if (contentFlag == 1) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.setMargins(0, 0, 0, 10);
					imageView.setLayoutParams(p);
					imageView.setAdjustViewBounds(true);

					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					int h = dm.heightPixels;
					int w = dm.widthPixels;
					imageView.setMaxWidth(w);
					imageView.setMaxHeight((int) (w * 5));
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

					// Same no-image rule as the avatar: on a non-Wi-Fi connection the failure
					// placeholder is shown instead of loading.
					if (StaticString.isNoImage) {
						if (!BaseTools.isWifi(context)) {
							imageView
									.setImageResource(R.drawable.post_content_pic_loading_fail);
						} else {
							Log.e(tag, "img_url--->" + urlString);
							imageLoader
									.displayImage(
											urlString,
											imageView,
											selectDisplayImageOptions(imageLoaderTypeForArticleContent));
						}
					} else {
						Log.e(tag, "img_url--->" + urlString);
						imageLoader
								.displayImage(
										urlString,
										imageView,
										selectDisplayImageOptions(imageLoaderTypeForArticleContent));
					}
					holder.postContent.addView(imageView);
				} else if (contentFlag == 2) {
					// contentFlag 2: a URL already in hashMap is shown directly. A URL not yet
					// loaded gets the loading drawable centred in a 640 by 360 box, and the box is
					// replaced on the redraw after the download.
					Drawable drawable = null;
					if (hashMap.get(urlString) != null) {
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						p.gravity = Gravity.CENTER_HORIZONTAL;
						imageView.setLayoutParams(p);
						drawable = hashMap.get(urlString);
						if (tupianfail.get(urlString) != null
								&& tupianfail.get(urlString)) {
							isdownfail = true;
						}
						isdownok = true;
						imageView.setImageDrawable(drawable);
						holder.postContent.addView(imageView);
					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.post_content_pic_loading);
						imageView.setImageDrawable(drawable);
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								640, 360);
						p.gravity = Gravity.CENTER;
						RelativeLayout relativeLayout = new RelativeLayout(
								context);
						relativeLayout.setLayoutParams(p);
						RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						p3.addRule(RelativeLayout.CENTER_IN_PARENT);
						imageView.setLayoutParams(p3);

						RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
								100, 100);
						p2.setMargins(100, 120, 0, 0);
						relativeLayout.addView(imageView);
						holder.postContent.addView(relativeLayout);
					}
					// Sizing applies only to drawables taken from hashMap. Failed URLs show the
					// failure image at their current layout size.
					if (isdownok) {
						if (isdownfail) {
							imageView
									.setImageResource(R.drawable.post_content_pic_loading_fail);
						} else {
							// Intrinsic size times density. When the result is wider than 350, the
							// image is scaled to width and keeps its ratio. For example, 400 by
							// 300 at density 2 is 800 by 600; with width 1060 the height is 1060 *
							// 600 / 800 = 795. The multiplication comes before the integer
							// division.
							float density = context.getResources()
									.getDisplayMetrics().density;
							int imageWinth = (int) (drawable
									.getIntrinsicWidth() * density);
							int imageHeight = (int) (drawable
									.getIntrinsicHeight() * density);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							LinearLayout.LayoutParams layout;
							if (350 < imageWinth) {
								layout = new LinearLayout.LayoutParams(width,
										width * imageHeight / imageWinth);
							} else {
								layout = new LinearLayout.LayoutParams(
										imageWinth, imageHeight);
							}
							layout.gravity = Gravity.CENTER_HORIZONTAL;
							layout.setMargins(0, 10, 0, 10);
							imageView.setLayoutParams(layout);
						}
					}
				}

			} else {
				/** Youtube视频 **/
				if (http >= 0 && http < 3 && youtubePosition >= 19) {
					vedioUrl = temp;
					if (temp.contains("youtube") || temp.contains("youtu.be"))
						temp = vedioUrl + " (点此播放)";
				}

				MyTextView textview = new MyTextView(context);
				// Text size comes from preferences, defaulting to 16, with 1.5 times line spacing.
				textview.setTextSize(sp.getFloat("textSize", 16));
				textview.setLineSpacing(0, 1.5f);
				textview.setText(temp);

				// Lines starting with "【 在" or "【在" are grey. A line starting with ":" or "：" is
				// grey only when the line before it also starts with one of these markers. The
				// first line is compared with itself, so a leading ":" line is grey.
				if (temp.startsWith("【 在") || temp.startsWith("【在")) {
					textview.setTextColor(Color.GRAY);
				} else if (temp.startsWith(":") || temp.startsWith("：")) {
					String temp0 = processString[i];
					if (i > 0)
						temp0 = processString[i - 1];
					if (temp0.startsWith("【 在") || temp0.startsWith("【在")
							|| temp0.startsWith(":") || temp0.startsWith("："))
						textview.setTextColor(Color.GRAY);
				} else {
					// Other lines are dark grey and clickable. Email addresses, web URLs and the
					// play label become links. The transform filter runs during addLinks, so the
					// label links to the value vedioUrl holds at that moment.
					textview.setTextColor(0xff515151);
					Linkify.addLinks(textview,
							Linkify.EMAIL_ADDRESSES);
					Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
							"com.talmeria.forum://");
					Linkify.addLinks(textview, vedioLink, "com.talmeria.forum://",
							null, new Linkify.TransformFilter() {
								@Override
								public String transformUrl(Matcher match, String url) {
									Log.e("YoutubeMatch", "-->" + url);
									return vedioUrl;
								}
							});
					textview.setMovementMethod(LinkMovementMethod.getInstance());
				}
				holder.postContent.addView(textview);
			}
		}
	}

	/**
	 * The row's views, stored as the row's tag.
	 */
	class ViewHolder {
		LinearLayout postContent;
		TextView poster;
		TextView time;
		TextView floor;
		RoundAngleImageView headImg;
		ImageView reply;
		ImageView more;
		TextView landlord;
		TextView expLevel;
	}

	/**
	 * Sleeps on the calling thread before notifying, so it is meant to run where
	 * notifyDataSetChanged is allowed.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * 去除文章头部的发信人信息
	 **/
	public String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			if (contentStrs[i].startsWith("发信人: ")
					|| contentStrs[i].startsWith("标  题:")
					|| contentStrs[i].startsWith("发信站:")
					|| contentStrs[i].startsWith("--")
					|| contentStrs[i].startsWith("※"))
				continue;
			sb.append(contentStrs[i] + "\n");
		}
		return sb.toString();
	}

	/**
	 * Opens FriendsInfoActivity for the given user name.
	 */
	private void goPerson(String username) {
		Intent person = new Intent();
		person.putExtra("userName", username);
		person.setClass(context, FriendsInfoActivity.class);
		context.startActivity(person);
	}

	/**
	 * 选择转载板面
	 */
	HashMap<String, String> boardNameMap;

	/**
	 * Builds a new two-level picker each time message 16 arrives. The second level is taken from
	 * options2Items at the chosen first-level index.
	 */
	private void initPickerView() {
		pvOptions = new OptionsPickerView<String>(context);
		// 二级联动效果
		pvOptions.setPicker(options1Items, options2Items, true);
		pvOptions.setTitle("选择版面");
		pvOptions.setCyclic(false, false, false);
		// 设置默认选中的项目
		pvOptions.setSelectOptions(0, 0);
		// 监听确定选择按钮
		pvOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						String s = options1Items.get(options1)
								+ options2Items.get(options1).get(option2);
						// The chosen Chinese name is mapped to its English name, then the forward
						// request is sent.
						dstboardNameEn = boardNameMap.get(options2Items.get(
								options1).get(option2));
						Log.e("Transmit", "dstboardNameEn:"
								+ PostContentAdapter.this.dstboardNameEn);
						commitTransmit();
					}
				});
	}

	/**
	 * 添加第一级的Items
	 */
	private void addPickerViewOption1() {
		// Filled once in the constructor. The server's groups are matched to these names by
		// position only.
		options1Items.add("新闻中心");
		options1Items.add("海外生活");
		options1Items.add("华人世界");
		options1Items.add("体育健身");
		options1Items.add("娱乐休闲");
		options1Items.add("情感杂想");
		options1Items.add("文学艺术");
		options1Items.add("校友联谊");
		options1Items.add("乡里乡情");
		options1Items.add("电脑网络");
		options1Items.add("学术学科");
		options1Items.add("本站系统");
	}

	/**
	 * 显示提示：正在获取数据...
	 */
	private void requsetBoardList() {
		// Shows the loading dialog before the thread starts. The thread's result comes back as
		// message 16 or 17, and both close the dialog.
		loading.show();
		new Thread(new GetTransmitListRunnable()).start();

	}

	/**
	 * The forward request runs only when a network connection is present. Otherwise a snackbar
	 * with white text is shown.
	 */
	private void commitTransmit() {
		if (StaticString.isNetworkConnected(context)) {
			new Thread(new TransmitRuannable()).start();
		} else {
			Snackbar snack = Snackbar.make(
					((PostContentActivity) context).rootView, "当前网络不可用,请检查网络设置",
					Snackbar.LENGTH_SHORT);
			TextView tv = (TextView) snack.getView().findViewById(
					R.id.snackbar_text);
			tv.setTextColor((int) (Color.WHITE));
			snack.show();
		}
	}

	/**
	 * Sends the forward from boardNameEn to dstboardNameEn for articleID. Result "1" shows a
	 * success snackbar. Any other non-null response shows its "faildesc". A null response,
	 * including one after a WSError, shows nothing.
	 */
	class TransmitRuannable implements Runnable {

		@Override
		public void run() {
			JSONObject resultJsonObject = null;
			LogicProxy lc = new LogicProxy();
			
			try {
				// The 0 is passed unchanged to LogicProxy.requestTransmit.
				resultJsonObject = lc.requestTransmit(boardNameEn, dstboardNameEn,articleID, 0);
			} catch (WSError wsError) {
				wsError.printStackTrace();
			}
			
			String resultCode = null;
			if (resultJsonObject != null)
				resultCode = resultJsonObject.optString("result");
			if ("1".equals(resultCode)) {
				Snackbar snack = Snackbar.make(
						((PostContentActivity) context).rootView, "转载成功",
						Snackbar.LENGTH_SHORT);
				View view = snack.getView();
				TextView tv = (TextView) view
						.findViewById(R.id.snackbar_text);
				tv.setTextColor((int) (Color.WHITE));
				snack.show();
				Log.e("Transmit", "success:" + resultJsonObject.toString());
			} else if ("6".equals(resultCode)) {
				String faildesc = resultJsonObject.optString("faildesc");
				Snackbar snack = Snackbar.make(
						((PostContentActivity) context).rootView, faildesc,
						Snackbar.LENGTH_SHORT);
				View view = snack.getView();
				TextView tv = (TextView) view
						.findViewById(R.id.snackbar_text);
				tv.setTextColor((int) (Color.WHITE));
				snack.show();
				Log.e("Transmit", "failure:" + resultJsonObject.toString());
			} else if (resultJsonObject != null) {
				String faildesc = resultJsonObject.optString("faildesc");
				Snackbar snack = Snackbar.make(
						((PostContentActivity) context).rootView, faildesc,
						Snackbar.LENGTH_SHORT);
				View view = snack.getView();
				TextView tv = (TextView) view
						.findViewById(R.id.snackbar_text);
				tv.setTextColor((int) (Color.WHITE));
				snack.show();
				Log.e("Transmit", "failure:" + resultJsonObject.toString());
			}
		}
	}

	/**
	 * 获取转载版面列表
	 */
	class GetTransmitListRunnable implements Runnable {

		@Override
		public void run() {
			// A new map is made on each run, so any earlier board names are dropped.
			boardNameMap = new HashMap<String, String>();
			LogicProxy lc = new LogicProxy();
			JSONObject resultJsonObject;
			try {
				// An empty target board asks the same endpoint for the list of boards. The source
				// board comes from the activity's boardNameEn field.
				resultJsonObject = lc.requestTransmit(
						((PostContentActivity) context).boardNameEn, "",articleID,
						0);

				String resultCode = null;
				if (resultJsonObject != null)
					resultCode = resultJsonObject.optString("result");
				if ("1".equals(resultCode)) {
					// "data" holds JSON text: an array of groups, each an array of objects with
					// ChineseName and EnglishName.
					String dataString = resultJsonObject.optString("data");
					JSONArray jsonArray = new JSONArray(dataString);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONArray jsonArray2 = (JSONArray) jsonArray.get(i);
						ArrayList<String> options2Items1 = new ArrayList<String>();
						for (int j = 0; j < jsonArray2.length(); j++) {
							JSONObject jsonObject = (JSONObject) jsonArray2
									.get(j);
							boardNameMap.put(jsonObject.optString("ChineseName"),
									jsonObject.optString("EnglishName"));
							options2Items1.add(jsonObject
									.optString("ChineseName"));
						}
						options2Items.add(options2Items1);
					}
					// Sent once, after every group is added, so the picker is built and shown once.
					handler.sendEmptyMessage(16);
				} else if ("6".equals(resultCode)) {
					Log.e("Transmit", "failure:" + resultJsonObject.toString());
				} else if (resultJsonObject != null) {
					Log.e("Transmit", resultJsonObject.toString());
				}
				// Any result other than "1", including a null response, sends message 17, which
				// closes the loading dialog and shows a failure toast.
				if (!"1".equals(resultCode)) {
					handler.sendEmptyMessage(17);
				}

			} catch (WSError | JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(17);
			}
		}
	}

}
