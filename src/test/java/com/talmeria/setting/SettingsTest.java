/*
 * Checks the settings screen and nearby pages under Robolectric: switches saved across a restart,
 * the cache clear, feedback that needs a login, the recommended apps list, the server switch and
 * the offline download from the personal page. Each test builds a screen, clicks a view, and then
 * asserts at once or polls with ServerRule.await while background work and the server rule answer.
 * Outcomes are read from StaticString's static fields, files, shared preferences, started intents
 * or the app's database.
 */
package com.talmeria.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.OfflineDownloadService;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.setting.AboutUsPostingActivity;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.main.zmit2.setting.SettingRecommendApp;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Each call builds a fresh, resumed SettingActivity.
	 */
	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void theSwitchesHoldFromTheNextStartAndTheVersionShows() throws Exception {
		SettingActivity page = settings();
		assertEquals("1.0", ((android.widget.TextView) page.findViewById(R.id.zmit_setting_app_versionName)).getText().toString());
		page.findViewById(R.id.slipbtn_sound).performClick();
		page.findViewById(R.id.slipBtn_no_image).performClick();
		page.findViewById(R.id.slipBtn_nightmode).performClick();
		// One click must turn the sound switch from on to off.
		assertFalse(StaticString.chat_sound);
		// The static fields are set to the opposite of what the clicks chose, so after
		// ServerRule.restart the asserted values can only come from what the app saved, not from
		// memory.
		StaticString.chat_sound = true;
		StaticString.isNoImage = StaticString.isNightMode = false;
		ServerRule.restart();
		assertFalse(StaticString.chat_sound);
		assertTrue(StaticString.isNoImage && StaticString.isNightMode);
	}

	@Test
	public void clearingTheCacheRemovesThePictures() throws Throwable {
		// A one-byte file named like a picture in the thumbnail folder gives the clear something
		// to delete.
		File picture = new File(SystemUtil.getImgThumbnailDirExceptChat(), "tmp_pic_1.jpeg");
		java.nio.file.Files.write(picture.toPath(), new byte[] { 1 });
		// The confirming choice is the dialog's negative button here; deletion happens off the
		// click, so the file's removal is polled.
		settings().findViewById(R.id.setting_clear_catch).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ServerRule.await(() -> !picture.exists());
	}

	@Test
	public void feedbackNeedsALoginAndThenReachesTheServer() throws Throwable {
		SettingActivity page = settings();
		page.findViewById(R.id.zmit_setting_feedback).performClick();
		// Without a login the feedback entry opens LoginActivity and sets StaticString.isFanKui,
		// and after a successful login the login screen opens feedback.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StaticString.isFanKui);
		LoginActivity login = ServerRule.login("alice", "alice123");
		Intent feedback = shadowOf(login).getNextStartedActivity();
		assertEquals(AboutUsPostingActivity.class.getName(), feedback.getComponent().getClassName());
		AboutUsPostingActivity post = Robolectric.buildActivity(AboutUsPostingActivity.class, feedback).setup().get();
		((EditText) post.findViewById(R.id.et_title)).setText("建议");
		((EditText) post.findViewById(R.id.et_content)).setText("希望增加夜间模式");
		post.findViewById(R.id.btn_commit).performClick();
		// The posting screen finishes once the post has gone through, so finishing marks success.
		ServerRule.await(post::isFinishing);
		// Reads an article list through LogicProxy directly, outside the UI, and looks for the new
		// title in its data string.
		assertTrue(new LogicProxy().requestArticleListByBoard(1, 1, 20, 1).getString("data").contains("建议"));
	}

	@Test
	public void recommendedAppsOpenTheirPages() throws Throwable {
		SettingRecommendApp apps = Robolectric.buildActivity(SettingRecommendApp.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.lv_simple);
		// The adapter is set only after the list arrives, so both its presence and its two rows
		// are polled.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertEquals("http://127.0.0.1/apps/helper", shadowOf(apps).getNextStartedActivity().getDataString());
	}

	@Test
	public void theServerSwitchOnlySetsTheAddresses() {
		// Kept to show that choosing the foreign server changes BASE_URL.
		String base = StaticString.BASE_URL;
		SettingActivity page = settings();
		page.findViewById(R.id.setting_change_server).performClick();
		// Runs the pending fragment transaction so the dialog can be found by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.DialogFragment dialog = (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("server");
		dialog.getView().findViewById(R.id.tv_foreign).performClick();
		assertNotEquals(base, StaticString.BASE_URL);
		// BBS_HOST must be rebuilt from the new BASE_URL with the service path appended.
		assertEquals(StaticString.BASE_URL + "/iphone_new/service_new.php", StaticString.BBS_HOST);
	}

	@Test
	public void offlineDownloadCachesTheTopThreadsAndSaysSo() throws Throwable {
		JiaYeActivity page = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		page.findViewById(R.id.offline_download).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the posted start of the download service run on the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OfflineDownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and its start command
		// run by hand with the recorded intent.
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
		// The lookup defaults to true, so the wait ends only once the service has stored false
		// under isOfflineDownload.
		ServerRule.await(() -> !page.getSharedPreferences("login", 0).getBoolean("isOfflineDownload", true));
		Cursor cached = AppApplication.getApp().getDBUtil().selectArticle(
				"select * from article_content where group_id = ? order by order_id;", new String[] { "3" });
		// Three articles must be cached under group 3, read in order_id order.
		assertEquals(3, cached.getCount());
		cached.close();
		// The page's label must return to 离线下载 once the download has ended.
		ServerRule.await(() -> "离线下载".equals(((android.widget.TextView) page.findViewById(R.id.offline_download_text)).getText().toString()));
	}
}
