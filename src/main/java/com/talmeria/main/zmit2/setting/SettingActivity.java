/*
 * Shows the settings screen and keeps the app-wide StaticString flags in step with the "login"
 * SharedPreferences. onCreate reloads every flag from preferences, then wires each slide switch so
 * that a change flips its global flag and stores the new value. findView sets up the toolbar, the
 * rows and, through setListener, the three font-size buttons and the cache row. onCreate must call
 * findView before autoClearCache and initData, because those two use the views it looks up. The
 * cache size label comes from the thumbnail directory through FileCache and is refreshed again in
 * onResume.
 */
package com.talmeria.main.zmit2.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.TitleManager;
import com.talmeria.model.StaticString;
import com.talmeria.util.ChangeServerDialogFragment;
import com.talmeria.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingActivity extends MBaseActivity {
	private static final String SCREEN_NAME = "SettingView";
	private static final String tag = "SettingActivity";
	private Button butlift;
	private Button butcenter;
	private Button butright;
	private boolean isAboutUs = false;
	private boolean isClearCatch = false;
	private LinearLayout clearCatch;
	private TextView clearCatchSize;
	/**
	 * onCreate replaces this with the stored value. The size buttons store 13, 16 or 19.
	 */
	private float textSize = 13;
	private boolean seartchtype;
	private SlidButton myBtn;
	private SharedPreferences sp;
	private SoundSlidButton chat_sound;
	private VibrateSlidButton chat_vibrate;

	private ProgressDialog pd;
	/**
	 * A static reference to the ImageLoader singleton, used when the cache is cleared by hand.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout recommendApp;
	private TextView appVersionCode;
	private LinearLayout feedback;
	private LinearLayout score;
	private noImageSlidButton noImageButton;
	private NightModeSlidButton nightModeBtn;
	private boolean showAboveBehand = false;

	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// The default of 16 matches no branch in initData, so on first run the middle button is
		// highlighted.
		textSize = sp.getFloat("textSize", 16);
		seartchtype = sp.getBoolean("isShow", false);
		// The globals are reloaded on every onCreate, so other code that reads StaticString sees
		// the stored values.
		StaticString.showTextTitle = seartchtype;
		StaticString.isSendMessage = sp.getBoolean("isSendMessage",
				true);
		StaticString.isNoImage = sp.getBoolean("isNoImage", false);
		StaticString.chat_sound = sp.getBoolean("chat_sound",
				true);
		StaticString.chat_vibrate = sp.getBoolean("chat_vibrate",
				true);
		StaticString.isNightMode = sp.getBoolean("isNightMode",
				false);
		setContentView(R.layout.zmit_activity_settting_new);
		setNeedBackGesture(true);
		Log.e("SettingActivity开始的时候", "isShow--->"
				+ StaticString.isSendMessage);
		myBtn = (SlidButton) findViewById(R.id.slipBtn);
		myBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Ignores checkState and flips the global flag instead, so the stored "isShow"
				// value follows the number of change events, not the switch's drawn state.
				seartchtype = StaticString.showTextTitle;
				if (seartchtype) {
					Log.e("", "buttonqiehuan  guan");
					StaticString.showTextTitle = false;
					sp.edit().putBoolean("isShow", false).commit();
				} else {
					Log.e("", "buttonqiehuan  kai");
					StaticString.showTextTitle = true;
					sp.edit().putBoolean("isShow", true).commit();
				}
			}
		});
		chat_sound = (SoundSlidButton) findViewById(R.id.slipbtn_sound);
		chat_sound.SetOnChangedListener(new SoundSlidButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean checkState) {
				// Same flip-and-store pattern as the title switch; commit writes to disk before
				// the listener returns.
				if (StaticString.chat_sound) {
					StaticString.chat_sound = false;
					sp.edit()
							.putBoolean("chat_sound", false)
							.commit();
				} else {
					StaticString.chat_sound = true;
					sp.edit().putBoolean("chat_sound", true)
							.commit();
				}
			}
		});
		chat_vibrate = (VibrateSlidButton) findViewById(R.id.slipBtn_vibrate);
		chat_vibrate.SetOnChangedListener(new VibrateSlidButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean checkState) {
				if (StaticString.chat_vibrate) {
					StaticString.chat_vibrate = false;
					sp.edit().putBoolean("chat_vibrate",
							false).commit();
				} else {
					StaticString.chat_vibrate = true;
					sp.edit().putBoolean("chat_vibrate",
							true).commit();
				}
			}
		});

		noImageButton = (noImageSlidButton) findViewById(R.id.slipBtn_no_image);
		noImageButton.SetOnChangedListener(new noImageSlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Each branch writes the preference first and then reads it back for the log, so
				// the logged value is the one just written.
				if (StaticString.isNoImage) {
					sp.edit().putBoolean("isNoImage", false)
							.commit();
					StaticString.isNoImage = false;
					Log.e("SettingActivity",
							"isNoImage--->"
									+ sp.getBoolean("isNoImage",
											false));
				} else {
					sp.edit().putBoolean("isNoImage", true)
							.commit();
					StaticString.isNoImage = true;
					Log.e("SettingActivity",
							"isNoImage--->"
									+ sp.getBoolean("isNoImage",
											false));
				}
			}
		});

		nightModeBtn = (NightModeSlidButton) findViewById(R.id.slipBtn_nightmode);
		nightModeBtn.SetOnChangedListener(new NightModeSlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Uses apply, so the disk write may still be pending when the broadcast below goes
				// out; the in-memory flag is already updated by then.
				if (StaticString.isNightMode) {
					StaticString.isNightMode = false;
					sp.edit()
							.putBoolean("isNightMode", false)
							.apply();
				} else {
					StaticString.isNightMode = true;
					sp.edit()
							.putBoolean("isNightMode", true)
							.apply();
				}
				// Broadcasts the action so receivers registered for it hear about the change; this
				// happens for both directions of the switch.
				Intent intent = new Intent();
				intent.setAction("com.talmeria.forum.startNightMode");
				sendBroadcast(intent);
			}
		});
		findView();
		autoClearCache();
		initData();
	}

	private void findView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("设置");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The back arrow drawable is chosen by whiteOrBlueback from the base activity.
		Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		butlift = (Button) findViewById(R.id.setting_button1);
		butcenter = (Button) findViewById(R.id.setting_button2);
		butright = (Button) findViewById(R.id.setting_button3);
		clearCatch = (LinearLayout) findViewById(R.id.setting_clear_catch);
		clearCatchSize = (TextView) findViewById(R.id.setting_clear_size);
		recommendApp = (LinearLayout) findViewById(R.id.setting_recommend_app);
		recommendApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toRecommendApp();

			}
		});
		appVersionCode = (TextView) findViewById(R.id.zmit_setting_app_versionName);
		// Shows the installed version name, or the fallback string that getVersion returns when
		// the lookup fails.
		appVersionCode.setText(getVersion());
		feedback = (LinearLayout) findViewById(R.id.zmit_setting_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				feedback();
			}
		});
		findViewById(R.id.setting_change_server).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the server picker as a dialog fragment under the tag "server".
				new ChangeServerDialogFragment().show(getFragmentManager(), "server");
			}
		});
		((SendMsgSlidButton) findViewById(R.id.slipBtn_send_message)).SetOnChangedListener(
				new SendMsgSlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Unlike the other switches, this one stores the state the switch reports rather
				// than flipping the global flag.
				StaticString.isSendMessage = checkState;
				sp.edit().putBoolean("isSendMessage", checkState).commit();
			}
		});
		score = (LinearLayout) findViewById(R.id.zmit_setting_score);
		score.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				score();
			}
		});
		// Must run after the size buttons and clearCatch are found above, since it attaches
		// listeners to them.
		setListener();
	}

	private void score() {
		Intent intent = new Intent();

		intent.setAction("android.intent.action.VIEW");

		// Starts a VIEW intent for this store URI; startActivity throws ActivityNotFoundException
		// if no installed app handles it.
		Uri content_url = Uri
				.parse("https://play.google.com/store/apps/details?id=com.talmeria.main1&hl=zh_CN");

		intent.setData(content_url);

		startActivity(intent);
	}

	private void feedback() {
		// A logged-in user goes straight to the posting screen with boardId "1". Otherwise the
		// user is sent to login, with StaticString.isFanKui set before the launch.
		if (StaticString.isLogin) {
			Intent i = new Intent();
			i.putExtra("boardId", "1");
			i.setClass(this, AboutUsPostingActivity.class);
			StaticString.myStartActivity(i, this, false);
		} else {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			StaticString.isFanKui = true;
			StaticString.myStartActivity(i, this, false);
		}
	}

	/**
	 * Reads versionName for this package from PackageManager. Any exception, such as
	 * NameNotFoundException, is logged and replaced by the fallback string resource.
	 */
	public String getVersion() {

		String versionName = "";
		try {
			// 获取packagemanager的实例
			PackageManager manager = getPackageManager();
			// getPackageName()是你当前类的包名
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.zmit_setting_no_app_versionName);
		}

		return versionName;
	}

	/**
	 * Highlights one size button from the loaded textSize using exact float matches: 13 picks the
	 * left button, 19 the right, and any other value, including 16, the middle.
	 */
	private void initData() {
		if (textSize == 13) {
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
			butlift.setTextColor(Color.WHITE);
			butright.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
			butcenter.setBackgroundColor(Color.WHITE);
			butcenter.setTextColor(Color.rgb(0x00, 0x72, 0xBB));

		} else if (textSize == 19) {
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
			butlift.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
			butright.setTextColor(Color.WHITE);
			butcenter.setBackgroundColor(Color.WHITE);
			butcenter.setTextColor(Color.rgb(0x00, 0x72, 0xBB));

		} else {
			butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
			butlift.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
			butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
			butright.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
			butcenter.setBackgroundColor(Color.rgb(0x00, 0x72, 0xBB));
			butcenter.setTextColor(Color.WHITE);
		}

	}

	/**
	 * Each touch listener returns false, so the buttons' normal touch handling still runs. On
	 * press only the touched button is restyled. On release all three buttons are restyled and the
	 * size is stored. Only the preference changes; the textSize field is read from it again on the
	 * next onCreate.
	 */
	private void setListener() {
		butlift.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
					butlift.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big_b);
					butlift.setTextColor(Color.WHITE);
					butcenter.setBackgroundColor(Color.WHITE);
					butcenter.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
					butright.setTextColor(Color.rgb(0x00, 0x72, 0xBB));

					sp.edit().putFloat("textSize", 13).commit();
				}
				return false;
			}
		});
		butcenter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					butcenter
							.setBackgroundColor(Color.rgb(0x00, 0x72, 0xBB));
					butcenter.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
					butlift.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
					butcenter
							.setBackgroundColor(Color.rgb(0x00, 0x72, 0xBB));
					butcenter.setTextColor(Color.WHITE);
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min);
					butright.setTextColor(Color.rgb(0x00, 0x72, 0xBB));

					sp.edit().putFloat("textSize", 16).commit();

				}
				return false;
			}
		});
		butright.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
					butright.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					butlift.setBackgroundResource(R.drawable.zmit_setting_size_big);
					butlift.setTextColor(Color.rgb(0x00, 0x72, 0xBB));
					butright.setBackgroundResource(R.drawable.zmit_setting_size_min_b);
					butright.setTextColor(Color.WHITE);
					butcenter.setBackgroundColor(Color.WHITE);
					butcenter.setTextColor(Color.rgb(0x00, 0x72, 0xBB));

					sp.edit().putFloat("textSize", 19).commit();

				}
				return false;
			}
		});
		clearCatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				toClearCatch();

			}
		});
		getCache();
	}

	/**
	 * Shows the formatted size of the thumbnail directory; if any step throws, the label reads
	 * "0K". Called from setListener and again from onResume.
	 */
	private void getCache() {
		String path1 = SystemUtil.getImgThumbnailDirExceptChat();
		try {
			long fileSize = FileCache.getFileSize(new File(path1));
			String size = FileCache.FormatFileSize(fileSize);
			clearCatchSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
			clearCatchSize.setText("0K");
		}
	}

	private void toRecommendApp() {
		Intent i = new Intent();
		i.setClass(SettingActivity.this, SettingRecommendApp.class);
		StaticString.myStartActivity(i, SettingActivity.this, false);
	}

	private void toClearCatch() {

		// The dialog's positive slot only closes it. The negative slot, labelled with R.string.ok,
		// closes it, shows a progress dialog and clears the cache, so pd exists before clearCatch
		// runs.
		new AlertDialog.Builder(SettingActivity.this)
				.setIcon(R.drawable.title)
				.setTitle("确定要清理当前缓存的图片吗？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
								pd = new ProgressDialog(SettingActivity.this);
								pd.show();
								clearCatch();
							}
						}).create().show();

	}

	/**
	 * Deletes the thumbnail directory and empties ImageLoader's memory and disc caches on the
	 * calling thread. pd.dismiss sits outside the try, so the progress dialog is closed even when
	 * deletion throws. pd must be non-null here, which toClearCatch ensures.
	 */
	private void clearCatch() {

		String path = SystemUtil.getImgThumbnailDirExceptChat();
		Log.e("", "clearcatch   " + path);
		try {
			FileCache.recursionDeleteFile(new File(path));
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			clearCatchSize.setText("0K");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		pd.dismiss();

	}

	/**
	 * Hands this activity to the TitleManager singleton before asking it to show the main title.
	 */
	private void init() {
		TitleManager.getInstance().init(this);
		TitleManager.getInstance().showMainTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(this, SCREEN_NAME);
		// Recomputes the label on each resume, so cache changes made while this screen was hidden
		// show up.
		getCache();
	}

	/**
	 * Clears the cache automatically when it is over 2 M. The number is parsed after dropping the
	 * last character of the formatted size. A string such as "3.5M" parses to 3.5 and contains
	 * "M", so the directory and both ImageLoader caches are cleared. "900K" parses to 900 but
	 * lacks "M", so nothing is removed. If the text left after dropping one character does not
	 * parse, the exception is caught and nothing is cleared.
	 */
	private void autoClearCache() {
		String path1 = SystemUtil.getImgThumbnailDirExceptChat();
		try {
			long fileSize = FileCache.getFileSize(new File(path1));
			String sizeString = FileCache.FormatFileSize(fileSize);
			double size = Double.parseDouble(sizeString.subSequence(0,
					sizeString.length() - 1).toString());
			if (sizeString.contains("M") && size > 2) {
				FileCache.recursionDeleteFile(new File(path1));
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				// This runs after findView's getCache, so the size shown there is replaced with
				// "0K" whenever an automatic clear happens.
				clearCatchSize.setText("0K");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
