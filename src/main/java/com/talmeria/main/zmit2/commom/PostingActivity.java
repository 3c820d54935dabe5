/*
 * Lets the user write a new article, a reply, or an edit to an existing article on a board or in a
 * club, with attached images capped at five in initSelectPicPopupWindow. Intent extras read in
 * initData pick the mode (flag) and the request family (contentFlag), and they seed the title and
 * text. Tapping the post button validates the text. It then either uploads the images one by one
 * on a worker thread and, only if every upload succeeds, sends the text, or it sends the text at
 * once. Every worker thread writes its outcome into shared fields such as resultCode and
 * resultDesc and then posts a message to handler, which runs on the main thread and decides
 * whether to finish with a result, open login or show an error. Images come from the camera or the
 * gallery after a runtime permission check and reach doPhoto through onActivityResult, where files
 * over 1 MB are recompressed.
 */
package com.talmeria.main.zmit2.commom;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.ImageGalleryAdapter;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the post button, the photo button and the quote
 * button all land in onClick and are told apart by view id.
 */
public class PostingActivity extends MBaseActivity implements
		View.OnClickListener {

	/** These must match the "flag" extra sent by callers. */
	private static final int FLAG_MODIFY = 1;
	/**
	 * FLAG_REPLY is 0, which is also what Bundle.getInt returns when the flag extra is missing, so
	 * a caller that omits the extra gets the reply behaviour.
	 */
	private static final int FLAG_REPLY = 0;
	private static final int FLAG_POST = 2;

	/** 附件发送，用户没有登录时提示 */
	private static final int SEND_ATTACH_ERROR_FOR_NO_LOGIN = 2;

	private static final String tag = "PostingActivity";

	// 来源于普通版面或者是俱乐部
	private static final int FLAG_NOMAL_ARTICLE = 1;
	/**
	 * Only FLAG_NOMAL_ARTICLE is compared in sendContent, so any other contentFlag, including the
	 * 0 that Bundle.getInt returns when the extra is absent, picks the club request.
	 */
	private static final int FLAG_CLUB_ARTICLE = 2;

	/**
	 * Input method manager used to hide the keyboard before the image panel opens and before
	 * leaving; onCreate assigns it before scheduling the timer.
	 */
	private InputMethodManager m = null;

	private Toolbar mToolbar;

	private EditText titleEt;
	private EditText contentEt;
	private TextView postBtn;
	private ImageButton cancelBtn;

	private Button yinyongBtn;
	private ImageButton photoBtn;

	private ImageGalleryAdapter imageGalleryAdapter;

	/**
	 * True while the reply includes the quoted original. It starts true, becomes false when the
	 * huifulouzhu extra is true, and the quote button flips it; it decides whether quote lines are
	 * ignored when checking for empty text.
	 */
	boolean isSelected = true;

	/**
	 * Set in initData only when groupId equals articleId, that is, when the article being edited
	 * heads its group.
	 */
	boolean isModifyLouzhu = false;

	private Gallery imgGallery;
	/**
	 * Images picked for upload, in the order they were picked; SendAttachFileRunnable uploads them
	 * in this order and checkSamePic compares their paths.
	 */
	private List<ImageBean> imgDatas;
	public TextView imgTipTv;

	private ListView picnameList;
	private List<String> attachnames;
	private AttachAdapter attachAdapter;

	private Bundle bundle;
	private int boardId;
	private int reId;
	private String boardName;
	private String boardNameEn;

	private String title;
	private String content;
	/**
	 * Quote block built by getSignContent, kept so the quote button can put it back after clearing
	 * the editor.
	 */
	private String contentCache;

	private String oldcontent; // 修改之前的文字内容

	/**
	 * Real addresses of the images in the original text, matched by position: the n-th image line
	 * found in the text gets the n-th entry.
	 */
	private ArrayList<String> realImgUrlList;

	/**
	 * Each holds the most recently started worker of its kind; a new tap replaces the reference
	 * with a new thread.
	 */
	private Thread replyThread = null;
	private Thread postThread = null;
	private Thread modifyThread = null;
	private Thread sendAttachFileThread = null;

	private LogicProxy lc = new LogicProxy();

	private TipsFactory tipsFactory = TipsFactory.getInstance();

	private ContentResolver cr;
	private Uri photoUri;
	/**
	 * Path of the last picked image, read from the MediaStore DATA column in doPhoto.
	 */
	private String picPath;
	private Bitmap photo;

	private int contentFlag = FLAG_NOMAL_ARTICLE;
	private int flag = -1;

	/**
	 * Written by worker threads and read on the main thread in resultAnalyze after the handler
	 * message arrives. sendContent resets resultCode to empty, so an empty value means the request
	 * gave no answer.
	 */
	private String resultCode = "";
	private String resultDesc = "";
	private String resContent = "";

	/**
	 * Checked for null and for its showing state by dismissPopupWindow before being dismissed
	 * after an image is added.
	 */
	private PopupWindow selectPicPopupWindow = null;

	/** 还可以选择的图片数量 */
	public int imgNum = 5;
	private boolean sentAttachState = true;

	/**
	 * The toolbar title set here is provisional; initData overwrites it according to the mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zmit_activity_posting);

		Log.e("Posting", "ok");

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("写跟帖");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The up arrow icon is the drawable resource returned by whiteOrBlueback.
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		titleEt = (EditText) findViewById(R.id.et_title);
		contentEt = (EditText) findViewById(R.id.et_content);
		postBtn = (TextView) findViewById(R.id.toolbar_right_text);
		postBtn.setText("发文");
		postBtn.setVisibility(View.VISIBLE);
		postBtn.setOnClickListener(this);

		yinyongBtn = (Button) findViewById(R.id.btn_yinyong);
		yinyongBtn.setOnClickListener(this);
		photoBtn = (ImageButton) findViewById(R.id.photo);
		photoBtn.setOnClickListener(this);

		picnameList = (ListView) findViewById(R.id.lv_attachname_list);
		attachnames = new ArrayList<String>();
		// attachnames is the backing list of the adapter for the attachment-name list view.
		attachAdapter = new AttachAdapter(this, attachnames);
		picnameList.setAdapter(attachAdapter);

		imgGallery = (Gallery) findViewById(R.id.gly_img);
		imgDatas = new ArrayList<ImageBean>();
		// The adapter is given imgDatas; doPhoto adds to that list and then calls refreshDatas so
		// the gallery shows the new image.
		imageGalleryAdapter = new ImageGalleryAdapter(this, imgDatas);
		imgGallery.setAdapter(imageGalleryAdapter);

		imgTipTv = (TextView) findViewById(R.id.tv_img_tip);
		// With imgNum at 5 this announces five images still allowed; doPhoto rewrites the text
		// after each pick.
		imgTipTv.setText("您还有" + imgNum + "张图片可以选择！");

		// Must follow the view lookups above, because initData writes into titleEt, contentEt,
		// mToolbar, photoBtn and yinyongBtn.
		initData();

		// Forces the soft keyboard open 300 ms after creation, on the Timer thread. m is there from
		// the start, so the photo click and cancelTip need not wait for this timer.
		m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread 300 ms after scheduling and reassigns m from the same
				// system service.
				m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	// 初始化数据
	private void initData() {
		// boardId and articleId arrive as strings and are parsed with Integer.valueOf, so both
		// must be present and numeric or creation stops with a NumberFormatException; contentFlag
		// and flag default to 0 when absent.
		bundle = getIntent().getExtras();

		boardId = Integer.valueOf(bundle.getString("boardId"));
		reId = Integer.valueOf(bundle.getString("articleId"));
		boardName = bundle.getString("boardName");
		boardNameEn = bundle.getString("boardNameEn");
		contentFlag = bundle.getInt("contentFlag");
		flag = bundle.getInt("flag");

		Log.e("postactivity", "boardName" + boardName + "boardNameEn"
				+ boardNameEn);

		// Default title for every mode; modify and the huifulouzhu reply replace it, while posting
		// keeps it.
		mToolbar.setTitle("回复");
		if (flag != FLAG_POST) { // 如果不是发帖了
			// getContent strips the four header lines and everything from the first line starting
			// with "--", so only the body is edited or quoted.
			content = getContent(bundle.getString("content"));
			title = bundle.getString("title");

			// 正文中图片的真实地址
			realImgUrlList = bundle.getStringArrayList("realImgUrls");

			if (flag == FLAG_MODIFY) { // 修改帖子
				mToolbar.setTitle("修改");

				// The original title is shown for editing, but the field is hidden below unless
				// groupId equals articleId.
				titleEt.setText(title);

				if (!bundle.getString("groupId").equals(
						bundle.getString("articleId"))) { // 不能修改贴主的标题
					titleEt.setVisibility(View.GONE);
				} else {
					isModifyLouzhu = true;
				}

				// Keeps the text as it was before image addresses are swapped, so resultAnalyze
				// can return it as oldcontent next to the edited text.
				oldcontent = content;
				String newContent = replaceCacheImgUrlToReal(content);
				Log.e("loadPostContent", "newContent-->" + newContent);
				// The swapped text is shown only when real addresses were supplied; otherwise the
				// body appears unchanged.
				if (realImgUrlList != null && realImgUrlList.size() > 0) {
					contentEt.setText(newContent);
				} else {
					contentEt.setText(content);
				}

				// Hiding the photo button keeps imgDatas empty while editing, and onClick sends
				// edits as text only in any case.
				photoBtn.setVisibility(View.INVISIBLE);

			} else { // 回复
				// A true huifulouzhu starts the reply without the quote, though the quote is still
				// built and cached below.
				if (bundle.containsKey("huifulouzhu")) {
					// 回复楼主
					if (bundle.getBoolean("huifulouzhu")) {
						isSelected = false;
					}
					mToolbar.setTitle("写跟帖");
				}

				// 回复主题
				if (!title.startsWith("Re:")) {
					// Example: "Hello" becomes "Re: Hello", while "Re:Hello" and "Re: Hello" stay
					// as they are.
					title = "Re: " + title;
				}
				// The title stays in the hidden, disabled field because onClick validates titleEt
				// and sendContent reads the title from it.
				titleEt.setText(title);
				titleEt.setFocusable(false);
				titleEt.setEnabled(false);
				titleEt.setVisibility(View.GONE);
				// Builds the quote of the original text under a header naming nameSign.
				content = getSignContent(content, bundle.getString("nameSign"));
				contentCache = content;
				contentEt.setFocusable(true);

				// Only the editor is cleared; contentCache keeps the quote for the quote button.
				if (!isSelected) {
					content = "";
				}

				contentEt.setText(content);
				yinyongBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 把正文中缓存的图片地址替换为真实地址
	 */
	private String replaceCacheImgUrlToReal(String content) {
		String[] contentStrins = content.split("\n");
		StringBuffer sb = new StringBuffer();

		int realImgIndex = 0;
		for (int i = 0; i < contentStrins.length; i++) {
			String temp = contentStrins[i];
			Log.e("tupian", "tupianfujian  " + temp);
			int http = -1;
			// 引用行（以全角冒号开头）不查找图片地址
			if (!temp.startsWith("：")) {
				http = temp.indexOf("http");
			}
			int position2 = Suffix(temp);
			if ((http >= 0) && (http < 3) && (position2 >= 3)) {
				Log.e("tupian", "tupian url temp  " + temp);
				String urlString = temp.substring(http, position2);

				Log.e("loadPostContent", "urlCache-->" + urlString);
				if (realImgUrlList != null
						&& realImgIndex < realImgUrlList.size()) {
					contentStrins[i] = contentStrins[i]
							.replace(urlString, realImgUrlList.get(
									realImgIndex).toString());
				}
				Log.e("loadPostContent", "urlReal-->" + contentStrins[i]);
				// The index advances for every matched line, even after the list has run out, so a
				// later line is never paired with an earlier address.
				realImgIndex++;
			}
			sb.append(contentStrins[i] + "\n");
		}
		Log.e("loadPostContent", "sb.toString()-->" + sb.toString());
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_right_text:
			// Checked before login, so an offline tap only shows a toast.
			if (!StaticString.isNetworkConnected(PostingActivity.this)) {
				Toast toast = Toast.makeText(PostingActivity.this, "网络不给力，请稍后重试",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// When not logged in, login opens and this activity stays with its text, so the
				// user taps again after logging in.
				if (!StaticString.isLogin) {
					Intent i = new Intent(PostingActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					// The checks run in order. First, the whole text must contain something
					// besides whitespace. Next, for a reply with the quote on, something must
					// remain after getNoSignContent drops the quote lines. Last, the title must
					// not be blank. The hidden title of a reply always holds at least "Re:", so it
					// passes that last check.
					if (getNoSymbolContent(contentEt.getText().toString())
							.equals("")) {
						Toast.makeText(PostingActivity.this, "内容不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if ((flag == FLAG_REPLY) // 回复
							&& isSelected
							&& (getNoSymbolContent(
									getNoSignContent(contentEt.getText()
											.toString()))).equals("")) {
						Toast.makeText(PostingActivity.this, "内容不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if (getNoSymbolContent(titleEt.getText().toString())
							.equals("")) {
						Toast.makeText(PostingActivity.this, "标题不能为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						// post reply modify
						if ((flag != FLAG_MODIFY)
								&& !(imgDatas.size() == 0)) {// 如果不是修改/图片不为空，附件发送
							// Images with equal paths stop the send before anything is uploaded.
							boolean isSameAttach = checkSamePic();
							if (isSameAttach) {
								Toast.makeText(
										PostingActivity.this,
										"您的附件有同名图片，请重传！", Toast.LENGTH_SHORT)
										.show();
							} else {
								// The loading dialog stays up through the upload and the text
								// request that follows it.
								tipsFactory.showLoadingDialog(this);
								Log.e("imagebefore", "" + imgDatas.size());
								sendAttach();
								Log.e("imageafter", "" + imgDatas.size());
							}
						} else {// 如果是修改或没有图片，进度框显示，发送文字请求
							// Edits and sends without images skip the upload step.
							tipsFactory.showLoadingDialog(this);
							sendContent();
						}
					}
				}
			}
			break;
		case R.id.photo:
			// Hides the keyboard using the window token of the focused view before the image panel
			// appears.
			if (m.isActive()) {
				m.hideSoftInputFromWindow(PostingActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			findViewById(R.id.ll_select_img).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_yinyong:
			// Toggling replaces the whole editor text with either the cached quote or nothing, so
			// text typed so far does not survive the toggle.
			isSelected = !isSelected;
			if (isSelected) {
				yinyongBtn
						.setBackgroundResource(R.drawable.zmit_post_yinyong_selected);
				content = contentCache;
			} else {
				yinyongBtn
						.setBackgroundResource(R.drawable.zmit_post_yinyong_default);
				content = "";
			}
			contentEt.setText(content);
			break;

		}
	}

	/**
	 * Built on the main thread, so handleMessage may touch views. what 0 means a text request
	 * finished. what 1 means the attachment upload ended, with arg1 1 for all images sent and 2
	 * otherwise. SEND_ATTACH_ERROR_FOR_NO_LOGIN means an upload returned "100" and the user is
	 * sent to log in.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				tipsFactory.dismissLoadingDialog();
				resultAnalyze();

				break;

			case 1:

				// Only arg1 1 goes on to the text request, keeping the loading dialog open; the
				// message from the text request then dismisses it.
				if (msg.arg1 == 1) {

					sendContent();
				} else {

					tipsFactory.dismissLoadingDialog();
					Toast.makeText(PostingActivity.this,
							"附件发送失败：" + resultDesc, Toast.LENGTH_LONG).show();
				}
				break;

			// Value 2 is distinct from what values 0 and 1 here, so it gets its own case; the
			// editor stays open behind the login screen.
			case SEND_ATTACH_ERROR_FOR_NO_LOGIN: {

				tipsFactory.dismissLoadingDialog();
				Toast.makeText(PostingActivity.this, "连接超时，请重新登陆！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(PostingActivity.this, LoginActivity.class);
				intent.putExtra("postcontent", 12345);
				startActivity(intent);

				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * 检查附件中是否有相同路径的图片
	 * */
	private boolean checkSamePic() {
		// Compares every pair of paths, at most ten pairs for five images. Example: paths a, b, a
		// match at j 0 and k 2 and return true; an empty or single-item list skips the loops and
		// returns false.
		String[] urlStrings = new String[imgDatas.size()];
		for (int i = 0; i < imgDatas.size(); i++) {
			urlStrings[i] = imgDatas.get(i).getPicPath();
		}

		for (int j = 0; j < urlStrings.length - 1; j++) {
			for (int k = j + 1; k < urlStrings.length; k++) {
				if (urlStrings[j].equals(urlStrings[k])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Reached from the back key and the toolbar home arrow. Any picked image asks for
	 * confirmation. Otherwise it asks only when something was written: an edit compares the fields
	 * with the title and content set in initData, a reply with the quote on ignores quote lines,
	 * and a new post checks for any non-blank title or text. An unknown flag just finishes.
	 */
	private void cancelTip() {
		if (m.isActive()) {
			m.hideSoftInputFromWindow(PostingActivity.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// 判断是否编辑过
		if (imgDatas.size() != 0) {
			exitTips();
		} else {
			if (flag == FLAG_MODIFY) {// 修改
				if (titleEt.getText().toString().equals(title)
						&& contentEt.getText().toString().equals(content)) {
					finish();
				} else {
					exitTips();
				}
			} else if (flag == FLAG_REPLY) {// 回复,标题不可编辑
				if (isSelected) {
					if (!getNoSymbolContent(
							getNoSignContent(contentEt.getText().toString()))
							.equals("")) {
						exitTips();
					} else {
						finish();
					}
				} else {
					if (!getNoSymbolContent(contentEt.getText().toString())
							.equals("")) {
						exitTips();
					} else {
						finish();
					}
				}

			} else if (flag == FLAG_POST) {// 发文
				if (!getNoSymbolContent(titleEt.getText().toString()).equals("")
						|| !getNoSymbolContent(contentEt.getText().toString())
								.equals("")) {
					exitTips();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	private void exitTips() {
		// Only the positive button finishes; the other choices leave the editor open.
		tipsFactory.showTipsDialog(this, "提示", "是否要放弃已经编辑的文章？",
				new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
						switch (which) {
						case POSITIVE:
							finish();
							break;
						}
					}
				});
	}

	private void sendAttach() {
		// Starts a fresh thread for each send; results come back through handler.
		sendAttachFileThread = new Thread(new SendAttachFileRunnable());
		sendAttachFileThread.start();
	}

	/**
	 * 发送附件 */
	class SendAttachFileRunnable implements Runnable {

		/**
		 * Counts uploads answered with result "1"; any other answer stops the loop, so on failure
		 * the count stays below the list size.
		 */
		int sucessAttachNum = 0;
		boolean login_over_time = false;

		@Override
		public void run() {
			try {

				for (int i = 0; i < imgDatas.size(); i++) {
					// Each call returns its JSON answer before the loop continues, so images go
					// strictly one after another.
					JSONObject resultJsonObject = lc.sendUserImage("100015",
							imgDatas.get(i).getPicPath(), "attachfile");

					Log.e("pic--->attach", resultJsonObject.toString());

					String result = resultJsonObject.optString("result");
					// "100" marks an expired login and ends the loop at once; any other result
					// that is not "1" keeps its error text in resultDesc for the toast.
					if (result.equals("100")) {
						login_over_time = true;
						break;
					} else if (!result.equals("1")) {
						resultDesc = getErrorString(resultJsonObject);
						break;
					} else {
						sucessAttachNum++;
					}

				}

				// An expired login sends only the login message and never the what 1 message.
				if (login_over_time) {
					handler.sendEmptyMessage(SEND_ATTACH_ERROR_FOR_NO_LOGIN);
					return;
				}

				Message msg = new Message();
				msg.what = 1;
				// Example: with three images where the second fails, the count stays at 1, so arg1
				// is 2 and the text is not sent.
				if (sucessAttachNum == imgDatas.size()) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;// 不成功的状态
				}

				handler.sendMessage(msg);
			} catch (WSError e) {
				e.printStackTrace();
				resultDesc = e.getTip(PostingActivity.this);
				// obtainMessage(1, 2, 0) means what 1 with arg1 2, the same failure path as a
				// rejected upload.
				handler.sendMessage(handler.obtainMessage(1, 2, 0));
			}
		}
	}

	private void resultAnalyze() {
		// Result 1 is success. Post finishes with result code 1 and reply with 5. Modify returns 1
		// with the new title, the pre-edit text and the new text. Result 100 opens login, and
		// anything else shows resultDesc. An empty result means the request failed before any answer.
		if (resultCode.isEmpty()) {
			Toast.makeText(PostingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// resultCode holds the result string from the server, which must parse as an integer here.
		int code = Integer.valueOf(resultCode);
		Log.e("resultCode", "resultCode:" + code);
		if (code == 1) {
			// The success toast is shown for every mode before the result specific to that mode is
			// set.
			Toast.makeText(PostingActivity.this, "发文成功,奖励一伪币！",
					Toast.LENGTH_SHORT).show();
			if (flag == FLAG_POST) {
				setResult(1);
				finish();
			} else if (flag == FLAG_REPLY) {
				setResult(5);
				finish();
			} else if (flag == FLAG_MODIFY) {
				// The caller receives the new title, the pre-edit text and the new text in this
				// Intent.
				Intent dataIntent = new Intent();
				dataIntent.putExtra("title", titleEt.getText().toString());
				dataIntent.putExtra("oldcontent", oldcontent);
				dataIntent.putExtra("content", contentEt.getText().toString());
				setResult(1, dataIntent);
				finish();
			}
		} else if (code == 100) {
			// The activity stays open under the login screen, so the text is kept.
			Intent i = new Intent(PostingActivity.this, LoginActivity.class);
			i.putExtra("postcontent", 12345);
			startActivity(i);
		} else {
			Toast.makeText(PostingActivity.this, resultDesc, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void sendContent() {
		// Title and text are copied into fields here because the worker threads read those fields,
		// not the views.
		title = titleEt.getText().toString();
		content = contentEt.getText().toString();
		resultCode = "";
		// 判断是发帖还是修改or回复

		if (!StaticString.isNetworkConnected(this)) {
			Toast toast = Toast.makeText(this, "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// A flag outside the three constants starts no request.
			switch (flag) {
			case FLAG_REPLY:
				if (contentFlag == FLAG_NOMAL_ARTICLE) { // 普通版面回复
					replyThread = new Thread(new NomalReplyRunnable());
				} else {// 俱乐部版面回复
					replyThread = new Thread(new ClubReplyRunnbale());
				}
				replyThread.start();
				break;
			case FLAG_MODIFY:
				if (contentFlag == FLAG_NOMAL_ARTICLE) { // 普通版面修改
					modifyThread = new Thread(new NomalModifyRunnable());
				} else { // 俱乐部版面修改
					modifyThread = new Thread(new ClubModifyRunnable());
				}
				modifyThread.start();
				break;
			case FLAG_POST:
				if (contentFlag == FLAG_NOMAL_ARTICLE) { // 普通版面发文
					postThread = new Thread(new NomalPostRunnable());
				} else {// 俱乐部版面发文
					postThread = new Thread(new ClubPostRunnable());
				}
				postThread.start();
				break;
			}
		}
	}

	/**
	 * 普通版面发文
	 * 
	 */
	class NomalPostRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Uses the board request with 0 where a reply passes reId.
				JSONObject resultJsonObject = lc.postArticlesBoardId(boardId,
						0, title, "", content, "");

				// optString yields an empty string when result is missing, which resultAnalyze
				// treats like a request that got no answer.
				resultCode = resultJsonObject.optString("result");

				if (!resultCode.equals("1")) {
					resultDesc = getErrorString(resultJsonObject);
					Log.e("PostingActivity", "NomalPostRunnable--->resultDesc"
							+ resultDesc);
				}

			} catch (WSError e) {
				e.printStackTrace();
			}

			// The message is sent even after a WSError, so the loading dialog is always dismissed.
			// resultCode then stays empty, as sendContent left it.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 俱乐部版面发文
	 * 
	 */
	class ClubPostRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// The club request takes the board id and the article id as strings, plus
				// boardNameEn; "0" sits where a reply passes reId.
				JSONObject resultJsonObject = lc.postArticlesClubId(
						String.valueOf(boardId), boardNameEn, "0", title, "",
						content, "");

				Log.e("PostingActivity",
						"ClubPostRunnable--->result" + resultJsonObject.toString());
				resultCode = resultJsonObject.optString("result");

				if (!resultCode.equals("1")) {
					resultDesc = getErrorString(resultJsonObject);
					Log.e("PostingActivity", "ClubPostRunnable--->resultDesc"
							+ resultDesc);
				}

			} catch (WSError e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 普通版面回复
	 * 
	 */
	class NomalReplyRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Same board request as a new post, with reId as the article being answered.
				JSONObject resultJsonObject = lc.postArticlesBoardId(boardId,
						reId, title, "", content, "");

				resultCode = resultJsonObject.optString("result");

				if (!resultCode.equals("1")) {
					resultDesc = getErrorString(resultJsonObject);
					Log.e("PostingActivity", "NomalReplyRunnable--->resultDesc"
							+ resultDesc);
				}

			} catch (WSError e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 *  俱乐部版面回复
	 * 
	 */
	class ClubReplyRunnbale implements Runnable {

		@Override
		public void run() {
			try {
				Log.e("ClubReplyRunnbale", "club--->boardNameEn" + boardNameEn);
				// Club form of the reply, with reId passed as a string.
				JSONObject resultJsonObject = lc.postArticlesClubId(
						String.valueOf(boardId), boardNameEn,
						String.valueOf(reId), title, "", content, "");

				resultCode = resultJsonObject.optString("result");

				if (!resultCode.equals("1")) {
					resultDesc = getErrorString(resultJsonObject);
					Log.e("PostingActivity", "ClubReplyRunnbale--->resultDesc"
							+ resultDesc);
				}

			} catch (WSError e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 普通版面修改
	 * 
	 */
	class NomalModifyRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Edit request for article reId; resContent is stored along with the result.
				JSONObject resultJsonObject = lc.UpdateArticlesBoardId(boardId,
						reId, title, "", content, "");

				resultCode = resultJsonObject.optString("result");
				resContent = resultJsonObject.optString("resContent");

				if (!resultCode.equals("1")) {
					resultDesc = getErrorString(resultJsonObject);
					Log.e("PostingActivity", "NomalModifyRunnable--->resultDesc"
							+ resultDesc);
				}

			} catch (WSError e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 俱乐部版面修改
	 * 
	 */
	class ClubModifyRunnable implements Runnable {

		@Override
		public void run() {
			try {
				JSONObject resultJsonObject = lc.UpdateArticlesClubId(
						String.valueOf(boardId), boardNameEn,
						String.valueOf(reId), title, "", content, "");

				resultCode = resultJsonObject.optString("result");
				resContent = resultJsonObject.optString("resContent");

				if (!resultCode.equals("1")) {
					resultDesc = getErrorString(resultJsonObject);
					Log.e("PostingActivity", "ClubModifyRunnable--->resultDesc"
							+ resultDesc);
				}

			} catch (WSError e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Drops the first four lines and keeps the following ones up to, but not including, the first
	 * line starting with "--". Example: "a\nb\nc\nd\nbody\n--\nsig" returns "body\n"; four lines
	 * or fewer return an empty string.
	 */
	private String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();

		for (int i = 4; i < contentStrs.length; i++) {
			if (contentStrs[i].startsWith("--")) {
				break;
			}
			sb.append(contentStrs[i] + "\n");
		}
		return (sb.toString());
	}

	/**
	 * Builds the reply quote: two blank lines, a header ending in 】, then at most the first ten
	 * lines of content. Each line is prefixed with the full-width colon and has its image address
	 * swapped as in replaceCacheImgUrlToReal, and lines left empty are skipped. More than ten
	 * lines adds "......", so twelve lines give ten quoted lines and the dots. The colon prefix
	 * and the 】 ending are what getNoSignContent removes when it looks for the user's own text.
	 */
	private String getSignContent(String content, String nameSign) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n【在  " + nameSign + "的大作中提到：】\n");
		int length = 10;

		if (contentStrs.length < 10) {
			length = contentStrs.length;
		}

		int realImgIndex = 0;
		for (int i = 0; i < length; i++) {
			String temp = contentStrs[i];
			int http = -1;
			if (!temp.startsWith("：")) {
				http = temp.indexOf("http");
			}
			int position2 = Suffix(temp);
			if ((http >= 0) && (http < 3) && (position2 >= 3)) {
				Log.e("", "tupian url temp  " + temp);
				String urlString = temp.substring(http, position2);
				if (realImgUrlList != null) {
					if (realImgIndex < realImgUrlList.size()) {
						contentStrs[i] = contentStrs[i].replace(urlString,
								realImgUrlList.get(realImgIndex).toString());
					}
				}
				realImgIndex++;
			}

			if (!contentStrs[i].equals("")) {
				sb.append("：" + contentStrs[i] + "\n");
			}
		}

		if (contentStrs.length > 10) {
			sb.append("......");
		}

		return (sb.toString());
	}

	private int Suffix(String temp) {
		int position = -1;
		int png = temp.indexOf("png");
		int jpg = temp.indexOf("jpg");
		int jpeg = temp.indexOf("jpeg");
		int bmp = temp.indexOf("bmp");
		int pcx = temp.indexOf("pcx");
		int gif = temp.indexOf("gif");
		if (jpeg > 0) {
			position = jpeg + 4;
		} else if (png > 0) {
			position = png + 3;
		} else if (jpg > 0) {
			position = jpg + 3;
		} else if (bmp > 0) {
			position = bmp + 3;
		} else if (pcx > 0) {
			position = pcx + 3;
		} else if (gif > 0) {
			position = gif + 3;
		}
		return position;
	}

	/**
	 * Keeps only lines that neither start with a full-width or ASCII colon nor end with 】 or ],
	 * and joins them without separators. Example: "hi\n：quoted\n【header】" returns "hi".
	 */
	private String getNoSignContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < contentStrs.length; i++) {
			if (!contentStrs[i].startsWith("：")
					&& !contentStrs[i].endsWith("】")
					&& !contentStrs[i].startsWith(":")
					&& !contentStrs[i].endsWith("]")) {
				sb.append(contentStrs[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Removes all whitespace, so an empty result means the input was blank. Example: " a b\n"
	 * becomes "ab".
	 */
	private String getNoSymbolContent(String content) {
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(content);
		String after = m.replaceAll("");
		return after;
	}

	/**
	 * Takes the first non-empty value of exception_desc, faildesc, resultDesc and faileDesc, or a
	 * fixed fallback text when all are empty; optString gives an empty string for a missing key.
	 */
	private String getErrorString(JSONObject json) {
		Log.e(tag, "getErrorString--->" + json.toString());
		String exception_desc = json.optString("exception_desc");
		String faildesc = json.optString("faildesc");
		String resultDesc = json.optString("resultDesc");
		String faileDesc = json.optString("faileDesc");

		// 获取错误字符串
		if (exception_desc == null || exception_desc.length() <= 0) {
			if (faildesc != null && faildesc.length() > 0) {
				exception_desc = faildesc;
			} else if (resultDesc != null && resultDesc.length() > 0) {
				exception_desc = resultDesc;
			} else if (faileDesc != null && faileDesc.length() > 0) {
				exception_desc = faileDesc;
			} else {
				exception_desc = "null错误提示！";
			}
		}

		return exception_desc;
	}

	/**
	 * Request codes for onActivityResult: PIC for the gallery and PHO for the camera. doPhoto
	 * tests only PIC, and any other code uses the photoUri set by takePhoto.
	 */
	private static final int PIC = 1;
	private static final int PHO = 2;

	// 选择上传图片
	public void initSelectPicPopupWindow() {

		// Refuses a sixth image. cr is assigned only here, and doPhoto reads small images through
		// it.
		if (imgDatas.size() == 5) {
			Toast.makeText(PostingActivity.this, "最多只能选择5张图片！",
					Toast.LENGTH_LONG).show();
			return;
		}
		cr = PostingActivity.this.getContentResolver();
		upLoadPicDialog();
	}


	/**
	 * 权限请求码
	 */
	private static final int REQUEST_CAMERA = 0;
	/**
	 * These codes belong to onRequestPermissionsResult and are separate from PIC and PHO.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

	private void requestCameraPermission() {
		Log.i(tag,
				"CAMERA permission has NOT been granted. Requesting permission.");
		// Both branches make the same request; in the rationale case the only difference is the
		// extra log line.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)) {
			Log.i(tag,
					"Displaying camera permission rationale to provide additional context.");
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		} else {
			// Camera permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private void requestExternalStoragePermission() {
		Log.i(tag,
				"ExternalStoragePermission permission has NOT been granted. Requesting permission.");
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Log.i(tag,
					"Displaying camera permission rationale to provide additional context.");
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_WRITE_EXTERNAL_STORAGE);
		} else {
			// Storage permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_WRITE_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// A granted result resumes the action the user picked. For the camera, any other outcome,
		// including an empty result array, offers the app settings. For storage, only an explicit
		// denial does, and any other outcome does nothing.
		if (requestCode == REQUEST_CAMERA) {
			// Request for camera permission.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted. Take a photo.
				takePhoto();
			} else {
				new MaterialDialog.Builder(this)
						.title(R.string.permission_request)
						.content(R.string.permission_camera)
						.positiveText(R.string.gotoset)
						.negativeText(R.string.cancel1)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog,
									DialogAction which) {
								// Opens the settings detail page for the package named in the URI,
								// so the permission can be granted there.
								Uri packageURI = Uri
										.parse("package:com.talmeria.forum");
								Intent intent = new Intent(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										packageURI);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}).onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog,
									DialogAction which) {
								dialog.dismiss();
							}
						}).show();
			}

		} else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
			// Check if the only required permission has been granted
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// External Storage permission has been granted
				Log.i(tag,
						"REQUEST_WRITE_EXTERNAL_STORAGE permission has now been granted.");
				pickPhoto();
			} else if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				Log.i(tag, "REQUEST_WRITE_EXTERNAL_STORAGE permission was NOT granted.");

				new MaterialDialog.Builder(this)
						.title(R.string.permission_request)
						.content(R.string.permission_content)
						.positiveText(R.string.gotoset)
						.negativeText(R.string.cancel1)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog,
									DialogAction which) {
								Uri packageURI = Uri
										.parse("package:com.talmeria.forum");
								Intent intent = new Intent(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										packageURI);
								startActivity(intent);
							}
						}).onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog,
									DialogAction which) {
								dialog.dismiss();
							}
						}).show();

			}
		}
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	private void dismissPopupWindow() {
		if (selectPicPopupWindow != null && selectPicPopupWindow.isShowing())
			selectPicPopupWindow.dismiss();
	}

	private void takePhoto() {
		// The camera path needs mounted external storage, because the photo is written into a new
		// MediaStore row.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 激活相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 设置拍照采集的图片文件
			ContentValues values = new ContentValues();
			// The URI of the empty row is kept in photoUri, since doPhoto reads the camera photo
			// back from it.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, PHO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 处理相机、图库返回的图片
	private void doPhoto(int requestCode, Intent data) {
		// Gallery results carry the image URI in the Intent; camera results rely on the photoUri
		// set by takePhoto.
		if (requestCode == PIC) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Looks up the file path from the DATA column of the first row.
		String[] pojo = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			try {
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		// Only png, jpg and jpeg paths, in all lower or all upper case, are accepted; other files
		// show an error toast and add nothing.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG")
						|| picPath.endsWith(".jpeg") || picPath
						.endsWith(".JPEG"))) {

			ImageBean imageBean = new ImageBean();
			File f = new File(picPath);
			long picSize = f.length();

			// Files above 1,048,576 bytes are recompressed into a new JPEG; smaller ones keep
			// their own path and are decoded through cr for the gallery preview.
			long picMinSize = 1024 * 1024;
			if (picSize > picMinSize) {
				imageBean = compressPic(picPath, picMinSize);
			} else {
				imageBean.setPicPath(picPath);
				try {
					photo = BitmapFactory
							.decodeStream(cr.openInputStream(photoUri));
					if (photo != null) {
						imageBean.setImgBitmap(photo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			imgDatas.add(imageBean);
			imageGalleryAdapter.refreshDatas(imgDatas);

			if (imgDatas.size() > 1) {
				imgGallery.setSelection(imgDatas.size() - 1);
			} else {
				imgGallery.setSelection(imgDatas.size());
			}

			// Example: after the first image imgNum is 4, and the tip reads one chosen and four
			// left.
			imgNum = imgNum - 1;
			imgTipTv.setText("已选" + (5 - imgNum) + "张还可以添加" + imgNum + "张");

			dismissPopupWindow();
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/** 压缩png、jpg、jpeg图片 */
	private ImageBean compressPic(String picPath, long picMinSize) {
		// Downsamples the image to about 700 pixels wide and lowers the JPEG quality until the
		// bytes fit picMinSize. It then writes them to a new file under external storage and
		// returns a bean with that path and a decoded preview.
		ImageBean imageBean = new ImageBean();
		String newPicPath = Environment.getExternalStorageDirectory() + // 外部存储目录
				"/talmeria/except_chat/img/thumbnail" + "/" + "tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpeg";

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only reads the size into options.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
		options.inJustDecodeBounds = false;

		// 按宽度700像素计算采样率
		int be = (int) (options.outWidth / (float) 700);

		if (be <= 0) {
			be = 1;
		}

		options.inSampleSize = be;
		// RGB_565 uses two bytes per pixel instead of four.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(picPath, options);
		bitmap.getWidth();
		bitmap.getHeight();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options2 = 100;
		// Example: if quality 100 gives 2.3 MB, 90 gives 1.4 MB and 80 gives 0.9 MB, the loop
		// stops at 80.
		while (baos.toByteArray().length > picMinSize) { // 循环判断如果压缩后图片是否大于1mb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options2 -= 10;// 每次都减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);// 按options2的质量压缩，把压缩后的数据存放到baos中
		}

		File file = new File(newPicPath);
		try {
			// A write failure is only logged, and the bean still carries newPicPath.
			FileOutputStream out = new FileOutputStream(file);
			baos.writeTo(out);
			baos.flush();
			baos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("压缩后的图片大小", "" + file.length());
		// The preview is decoded from the byte array; close() on a ByteArrayOutputStream leaves
		// its bytes readable.
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = null;
		Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

		imageBean.setPicPath(newPicPath);
		imageBean.setImgBitmap(newBitmap);
		return imageBean;
	}

	/** 压缩png、jpg、jpeg图片 */
	private Bitmap compressPic(Bitmap bitmap) {
		// Same quality loop as the other overload, applied to a bitmap already in memory.
		Bitmap newBitmap;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 先按100的质量压缩，把压缩后的数据存放到baos中
		long picMinSize = 1024 * 1024;
		int options = 100;
		while (baos.toByteArray().length > picMinSize) { // 循环判断如果压缩后图片是否大于1mb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,否则内存太大
		newBitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return newBitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is taken and consumed; repeats while the key is held go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			cancelTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void upLoadPicDialog() {
		// Item 0 takes a photo and item 1 picks from the gallery. Without the needed permission, a
		// request is made and onRequestPermissionsResult continues the chosen action.
		new MaterialDialog.Builder(this).title(R.string.upload_posting_pic)
				.items(R.array.club_pic)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView,
							int which, CharSequence text) {
						switch (which) {
						// Take Photo
						case 0:
							// Check if the CAMERA permission has been granted
							if (ActivityCompat.checkSelfPermission(
									PostingActivity.this,
									Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
								// Camera permission is available, take photo

								Log.i(tag,
										"CAMERA permission has already been granted. Displaying camera preview.");
								takePhoto();

							} else {
								// Camera permission is not available. Request
								// camera permission.
								requestCameraPermission();
							}

							break;
						// Choose Photo
						case 1:
							// Check if the WRITE_EXTERNAL_STORAGE permission
							// has been granted
							if (ActivityCompat
									.checkSelfPermission(
											PostingActivity.this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								// External Storage permission is available,
								// pick a photo
								Log.i(tag,
										"WRITE_EXTERNAL_STORAGE permission has already been granted. Starting to chose photo");
								pickPhoto();

							} else {
								// Storage permission is not available. Request
								// storage permission.
								requestExternalStoragePermission();
							}

							break;
						}
					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		// The toolbar up arrow runs the same leave check as the back key.
		if (id == android.R.id.home) {
			// 点击返回按钮
			cancelTip();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
