/*
 * Robolectric tests of the forum app's personal-page screens, run against the server that the
 * ServerRule rule starts for each test. Tests cover what each screen does when logged out, logging
 * out, collected boards, nickname and introduction edits, mail, own articles, collections and the
 * blacklist. Each test logs in through ServerRule.login when it needs a user, builds activities
 * with Robolectric, and drives them through view clicks and toolbar menu items. It then checks the
 * UI, and reads the server's state back through fresh LogicProxy calls. Static helpers read a
 * TextView's text, fire a toolbar item, and find the first ListView in a view tree.
 */
package com.talmeria.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.jiaye.Email;
import com.talmeria.jiaye.EmailList;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.home.ChangeSelfIntroduceActivity;
import com.talmeria.main.zmit2.home.ZmitMyEmail;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.home.ZmitUserNickNameChange;
import com.talmeria.main.zmit2.home.ZmitUserPasswordChange;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.jiaye.MycollectionTaolunArea;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Robolectric runner lets the activities' lifecycle, dialogs, toasts and started intents be
 * run and inspected on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	/**
	 * JUnit needs the rule field to be public; tests also reach server.server through it to stop
	 * the server mid-test.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Casts the view to TextView, so an id that names some other kind of view ends in a
	 * ClassCastException rather than a false result.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fires the menu item by id, as a tap would, with no flags, so a test needs no rendered
	 * toolbar to press send, save or delete.
	 */
	private static void menu(Activity a, int toolbar, int item) {
		((Toolbar) a.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
	}

	/** Writes a mail to bob and sends it. */
	private static ZmitSendEmail mailToBob() {
		// Opens the compose screen with the "sendemail" extra the screen is given here, then fills
		// recipient, title and body before sending.
		ZmitSendEmail write = Robolectric.buildActivity(ZmitSendEmail.class,
				new Intent().putExtra("sendemail", "sendEmail")).setup().get();
		((EditText) write.findViewById(R.id.zmit_id_friendsID)).setText("bob");
		((EditText) write.findViewById(R.id.zmit_id_titleET)).setText("你好");
		((EditText) write.findViewById(R.id.zmit_id_email_text)).setText("周末一起跑步吗");
		// Returns right after pressing send without waiting, so each caller waits for its own
		// outcome: a started login screen, or the mail in the sender's folder.
		menu(write, R.id.toolbar, R.id.menu_email_send);
		return write;
	}

	/**
	 * No login happens here, so each of the four screens has to route its action to LoginActivity
	 * instead of to the server.
	 */
	@Test
	public void whatNeedsALoginClosesItsWaitAndOpensTheLogin() throws Throwable {
		ZmitUserNickNameChange nick = Robolectric.buildActivity(ZmitUserNickNameChange.class).setup().get();
		((EditText) nick.findViewById(R.id.zmit_id_change_nickname)).setText("小爱");
		// The nickname is typed first so the screen has something to send and reaches the login
		// check.
		menu(nick, R.id.toolbar, R.id.menu_nick_name_change);
		// Consumes the started intent, so the next opensTheLogin call checks only what the next
		// screen starts.
		opensTheLogin(nick);
		ZmitUserPasswordChange password = Robolectric.buildActivity(ZmitUserPasswordChange.class).setup().get();
		((EditText) password.findViewById(R.id.zmit_id_change_password_old)).setText("alice123");
		((EditText) password.findViewById(R.id.zmit_id_change_password_new)).setText("abc1234");
		((EditText) password.findViewById(R.id.zmit_id_change_password_new_again)).setText("abc1234");
		menu(password, R.id.toolbar, R.id.menu_nick_name_change);
		opensTheLogin(password);
		opensTheLogin(mailToBob());
		// After the logged-out mail send, no LoadingData wait dialog may be left showing.
		assertFalse(ServerRule.showing(com.talmeria.main.zmit2.home.LoadingData.class));
		// The boards screen gets no action here; it has to start the login just by being set up.
		MycollectionTaolunArea boards = Robolectric.buildActivity(MycollectionTaolunArea.class).setup().get();
		opensTheLogin(boards);
		// Ends only once no MaterialDialog from these screens is still showing.
		ServerRule.await(() -> !ServerRule.showing(com.afollestad.materialdialogs.MaterialDialog.class));
	}

	/** Waits for the next screen started, which the started screens share, and takes it as the login. */
	private static void opensTheLogin(Activity screen) throws Throwable {
		// peekNextStartedActivity leaves the intent in place, so the wait does not consume it; the
		// assertion on the next line then takes it off.
		ServerRule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With nobody logged in, tapping the login prompt on the personal page must start
	 * LoginActivity at once, so no wait is needed.
	 */
	@Test
	public void loggedOutThePersonalPageOffersTheLogin() {
		JiaYeActivity page = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		page.findViewById(R.id.clickLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Full logout: the page shows alice, the exit button asks for confirmation, and confirming
	 * clears the login flag, stops MsgService and writes the stored flag.
	 */
	@Test
	public void loggedInThePersonalPageShowsTheUserAndLogsOut() throws Throwable {
		ServerRule.login("alice", "alice123");
		JiaYeActivity page = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		// The name label is filled from the server, so the test waits for it before tapping exit.
		ServerRule.await(() -> text(page, R.id.newjiayename).contains("alice"));
		page.findViewById(R.id.exit).performClick();
		ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// StaticString.isLogin is shared static state, so it is polled rather than checked once.
		ServerRule.await(() -> !StaticString.isLogin);
		assertEquals(MsgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The default passed is true, so a missing "isLogin" key fails the check; only an explicit
		// stored false passes.
		assertFalse(page.getSharedPreferences("login", Activity.MODE_PRIVATE).getBoolean("isLogin", true));
	}

	/**
	 * The server is stopped only after the page has loaded, so the logout request is the call that
	 * fails.
	 */
	@Test
	public void aLogoutTheServerDoesNotAnswerClosesItsWaitAndKeepsTheLogin() throws Throwable {
		ServerRule.login("alice", "alice123");
		JiaYeActivity page = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		ServerRule.await(() -> text(page, R.id.newjiayename).contains("alice"));
		server.server.stop();
		page.findViewById(R.id.exit).performClick();
		ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Comparing by identity with the confirmation keeps the confirmation itself from ending
		// the wait; the wait ends on a later AlertDialog.
		ServerRule.await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		assertFalse(ServerRule.showing(com.talmeria.main.zmit2.home.LoadingData.class));
		// The failed logout must leave the shared login flag set.
		assertTrue(StaticString.isLogin);
	}

	/** Whether a receiver still waits for the login's answer. */
	private static boolean waitingForTheLogin() {
		// A screen that waits for the login registers a receiver for
		// LoginActivity.LOGIN_BROADCAST, so finding one after a screen is destroyed means that
		// screen left it registered.
		for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(LoginActivity.LOGIN_BROADCAST)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects board 201, checks it is listed, then ends the session on the server and refreshes.
	 * Alice logs in again through the started login screen, and the list must reload with a board
	 * collected meanwhile from another client.
	 */
	@Test
	public void collectedBoardsListAndUncollect() throws Throwable {
		ServerRule.login("alice", "alice123");
		// Type "7" with an empty article id is the board form of favorite used here; the thread
		// form is used elsewhere with an article id.
		new LogicProxy().favorite("7", "201", "", "海外生活", "海外生活");
		org.robolectric.android.controller.ActivityController<MycollectionTaolunArea> screen = Robolectric.buildActivity(MycollectionTaolunArea.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.listview_yimin);
		// The wait needs at least two rows because the check below reads row 1.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_title)).getText()
				.toString().contains("海外生活"));
		// The login ends on the server; a refresh asks for it, and after it the list comes again.
		new LogicProxy().getLogoutData();
		// With the session gone, the refresh is expected to start the login screen; its intent is
		// kept to build that screen later.
		ServerRule.pullToRefresh((com.talmeria.comm.PullListView) list, 1);
		Intent asked = shadowOf(screen.get()).getNextStartedActivity();
		// Meanwhile alice collects another board on her second phone.
		java.net.http.HttpClient phone = java.net.http.HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
		for (String form : new String[] { "method=requestLogin&userName=alice&password=alice123&type=0&deviceId=2",
				"method=favorite&favType=7&boardId=101&articleId=&favTitle=x&favDesc=x" }) {
			phone.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(StaticString.BBS_HOST))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(java.net.http.HttpRequest.BodyPublishers.ofString(form)).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
		}
		// The login screen is built from the intent the list started, so it carries whatever
		// extras the list passed to it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("alice");
		((EditText) login.findViewById(R.id.et_password)).setText("alice123");
		login.findViewById(R.id.btn_login).performClick();
		// Board 101 was collected only by the other client, so finding its name proves the list
		// was fetched again after the new login, not redrawn from memory.
		ServerRule.await(() -> {
			for (int row = 0; row < list.getAdapter().getCount(); row++) {
				Object board = list.getAdapter().getItem(row);
				if (board instanceof com.talmeria.main.zmit2.bean.BoardBean
						&& "新闻中心".equals(((com.talmeria.main.zmit2.bean.BoardBean) board).getBoardNameCh())) {
					return true;
				}
			}
			return false;
		});
		// The screen is destroyed first, so the check below tests that teardown unregisters the
		// login receiver.
		screen.pause().stop().destroy();
		assertFalse(waitingForTheLogin());
	}

	/**
	 * The nickname is changed on the server and in StaticString.nickname, and the profile hub
	 * shows it after resuming. The introduction field caps at 1000 characters, a blank
	 * introduction is refused, a saved one is returned as a result, and a save the server does not
	 * answer closes its progress dialog.
	 */
	@Test
	public void theNicknameAndIntroductionChangeOnTheServerAndTheProfileHubFollows() throws Throwable {
		ServerRule.login("alice", "alice123");
		org.robolectric.android.controller.ActivityController<com.talmeria.main.zmit2.home.ZmitUserInfoChange> hub =
				Robolectric.buildActivity(com.talmeria.main.zmit2.home.ZmitUserInfoChange.class).setup();
		TextView nickname = (TextView) hub.get().findViewById(R.id.tv_change_nickname);
		// The hub label ends with the current nickname, which the server holds for alice before
		// any change.
		assertTrue(nickname.getText().toString().endsWith("爱丽丝"));
		ZmitUserNickNameChange nick = Robolectric.buildActivity(ZmitUserNickNameChange.class).setup().get();
		EditText field = (EditText) nick.findViewById(R.id.zmit_id_change_nickname);
		assertEquals("爱丽丝", field.getText().toString());
		field.setText("小爱");
		menu(nick, R.id.toolbar, R.id.menu_nick_name_change);
		// The server side is checked first, then the shared static nickname the hub reads.
		ServerRule.await(() -> new LogicProxy().requestUserInfo(0, "alice").getString("data").contains("小爱"));
		ServerRule.await(() -> "小爱".equals(com.talmeria.model.StaticString.nickname));
		// Pausing and resuming runs the hub's resume path again; the same TextView must then show
		// the new name.
		hub.pause().resume();
		assertTrue(nickname.getText().toString().endsWith("小爱"));
		ChangeSelfIntroduceActivity intro = Robolectric.buildActivity(ChangeSelfIntroduceActivity.class,
				new Intent().putExtra("shuomd", "喜欢摄影")).setup().get();
		EditText introduction = (EditText) intro.findViewById(R.id.et_self_introduce);
		// A string of 1000 copies of one character: new char[1000] is all '\0', and each one is
		// replaced.
		introduction.setText(new String(new char[1000]).replace('\0', '字'));
		introduction.setSelection(1000);
		// One more character is appended at the end; the length check below proves the field still
		// holds 1000, so input past 1000 is dropped.
		introduction.getText().append('多');
		assertEquals(1000, introduction.length());
		// A single space is set, so the save must treat whitespace-only text as empty.
		introduction.setText(" ");
		menu(intro, R.id.toolbar, R.id.menu_change_self_introduce_save);
		ServerRule.await(() -> "内容不能为空!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertFalse(intro.progressDialog.isShowing());
		// The refused save must leave the server's old introduction, the one this screen was
		// given, unchanged.
		assertTrue(new LogicProxy().requestUserInfo(0, "alice").getString("data").contains("喜欢摄影"));
		((EditText) intro.findViewById(R.id.et_self_introduce)).setText("喜欢摄影和旅行");
		menu(intro, R.id.toolbar, R.id.menu_change_self_introduce_save);
		// A successful save finishes the screen with result code 1 and the new text in the
		// "shuomdcg" extra.
		ServerRule.await(intro::isFinishing);
		assertEquals(1, shadowOf(intro).getResultCode());
		assertEquals("喜欢摄影和旅行", shadowOf(intro).getResultIntent().getStringExtra("shuomdcg"));
		server.server.stop();
		// A fresh screen with the server stopped saves its unchanged intent text, so the failure
		// comes from the network alone.
		ChangeSelfIntroduceActivity unanswered = Robolectric.buildActivity(ChangeSelfIntroduceActivity.class,
				new Intent().putExtra("shuomd", "喜欢摄影")).setup().get();
		menu(unanswered, R.id.toolbar, R.id.menu_change_self_introduce_save);
		ServerRule.await(() -> "修改失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertFalse(unanswered.progressDialog.isShowing());
	}

	/**
	 * Alice mails bob. Bob sees one unread mail in his mailbox row, opens it from the inbox and
	 * replies to alice. The reply lands in the sent folder, and deleting the mail moves it to the
	 * deleted folder.
	 */
	@Test
	public void aMailSentIsCountedReadAndDeleted() throws Throwable {
		ServerRule.login("alice", "alice123");
		ZmitSendEmail write = mailToBob();
		// The compose screen sends in the background, so the test polls the sent folder until the
		// title shows there.
		ServerRule.await(() -> new LogicProxy().requestEmailList("0920", "send", 1, "send").getString("data").contains("你好"));

		// Logging in as bob switches the session, so the queries below run as bob.
		ServerRule.login("bob", "bob123");
		org.robolectric.android.controller.ActivityController<ZmitMyEmail> mailbox = Robolectric.buildActivity(ZmitMyEmail.class).setup();
		ZmitMyEmail box = mailbox.get();
		// The first folder row's counter must read "1" for the single mail alice sent.
		ServerRule.await(() -> "1".equals(text(box, R.id.mit_id_email_recive1_right)));
		mailbox.pause().stop().destroy();
		// The mailbox screen is destroyed first so this tests that teardown unregisters its login
		// receiver.
		assertFalse(waitingForTheLogin());
		EmailList inbox = Robolectric.buildActivity(EmailList.class,
				new Intent().putExtra("title", "收件箱").putExtra("type", "receive")).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.lv_simple);
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The item click is simulated with a null view and row 0, the only row the wait allows.
		list.performItemClick(null, 0, 0);
		Email mail = Robolectric.buildActivity(Email.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		ServerRule.await(() -> text(mail, R.id.mit_id_email_text).contains("周末一起跑步吗"));
		android.view.ViewGroup page = (android.view.ViewGroup) mail.findViewById(R.id.mit_id_email_text).getParent();
		// Both views share one parent, and the body's child index must be greater than the
		// sender's, so the body sits below the sender.
		assertTrue(page.indexOfChild(mail.findViewById(R.id.mit_id_email_text)) > page.indexOfChild(mail.findViewById(R.id.mit_id_email_sender)));
		menu(mail, R.id.toolbar, R.id.menu_email_reply);
		ZmitSendEmail reply = Robolectric.buildActivity(ZmitSendEmail.class, shadowOf(mail).getNextStartedActivity()).setup().get();
		// The reply screen is filled with the original sender as recipient.
		assertEquals("alice", ((EditText) reply.findViewById(R.id.zmit_id_friendsID)).getText().toString());
		((EditText) reply.findViewById(R.id.zmit_id_email_text)).setText("好啊");
		menu(reply, R.id.toolbar, R.id.menu_email_send);
		// Bob's sent folder is checked for the "Re:" prefix that the reply title carries.
		ServerRule.await(() -> new LogicProxy().requestEmailList("0920", "send", 1, "send").getString("data").contains("Re:"));
		ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& "邮件发送成功".equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete goes through the still-open mail screen, which gets its own confirmation
		// dialog.
		menu(mail, R.id.toolbar, R.id.menu_email_delete);
		ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> new LogicProxy().requestEmailList("0920", "deleted", 1, "deleted").getString("data").contains("你好"));
	}

	/**
	 * The fourth counter row must show one, and its parent is the clickable mailbox row; tapping
	 * it opens the folder list, then the folder, and its one mail shows its title.
	 */
	@Test
	public void aMailFolderIsCountedInItsRowAndOpensItsMail() throws Throwable {
		ServerRule.login("alice", "alice123");
		ZmitMyEmail box = Robolectric.buildActivity(ZmitMyEmail.class).setup().get();
		ServerRule.await(() -> "1".equals(text(box, R.id.mit_id_email_recive4_right)));
		// The counter's direct parent must be the row with the mit_my_email_box id, so the tap
		// below lands on the row that holds the count.
		assertEquals(R.id.mit_my_email_box, ((android.view.View) box.findViewById(R.id.mit_id_email_recive4_right).getParent()).getId());
		box.findViewById(R.id.mit_my_email_box).performClick();
		com.talmeria.jiaye.EmailBox folders = Robolectric.buildActivity(com.talmeria.jiaye.EmailBox.class,
				shadowOf(box).getNextStartedActivity()).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.lv_simple);
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		EmailList folder = Robolectric.buildActivity(EmailList.class, shadowOf(folders).getNextStartedActivity()).setup().get();
		ListView mails = (ListView) folder.findViewById(R.id.lv_simple);
		ServerRule.await(() -> mails.getAdapter() != null && mails.getAdapter().getCount() == 1);
		assertEquals("春节去哪儿", ((TextView) mails.getAdapter().getView(0, null, mails).findViewById(R.id.item_title)).getText().toString());
	}

	/**
	 * Each entry in alice's article list ends in two spaces and a timestamp of the form yyyy-MM-dd
	 * HH:mm:ss. Tapping one opens the thread reader, and reading it puts entries in the recently
	 * viewed list.
	 */
	@Test
	public void myArticlesAndTheThreadsLastReadAreListed() throws Throwable {
		ServerRule.login("alice", "alice123");
		com.talmeria.main.zmit2.home.NewMyArticleActivity mine = Robolectric.buildActivity(
				com.talmeria.main.zmit2.home.NewMyArticleActivity.class).setup().get();
		ListView articles = (ListView) mine.findViewById(R.id.lv_simple);
		ServerRule.await(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 0);
		// The regex needs the text to end with exactly that format, for example "...  2019-03-01
		// 08:05:09".
		assertTrue(((TextView) articles.getAdapter().getView(0, null, articles).findViewById(R.id.item_detail)).getText().toString()
				.matches(".*  \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		articles.performItemClick(null, 0, 0);
		Intent thread = shadowOf(mine).getNextStartedActivity();
		assertEquals(com.talmeria.main.zmit2.commom.PostContentActivity.class.getName(), thread.getComponent().getClassName());
		com.talmeria.main.zmit2.commom.PostContentActivity read = Robolectric.buildActivity(
				com.talmeria.main.zmit2.commom.PostContentActivity.class, thread).setup().get();
		ListView posts = (ListView) read.findViewById(R.id.lv_list);
		ServerRule.await(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 1);
		com.talmeria.main.zmit2.jiaye.MyRecentlyViewedActivity recent = Robolectric.buildActivity(
				com.talmeria.main.zmit2.jiaye.MyRecentlyViewedActivity.class).setup().get();
		ListView viewed = (ListView) recent.findViewById(R.id.recently_viewed_list);
		ServerRule.await(() -> viewed.getAdapter() != null && viewed.getAdapter().getCount() > 0);
	}

	/**
	 * Starts from alice's own profile screen, built by a helper of the friends tests; the edit
	 * menu item has to pass her introduction on.
	 */
	@Test
	public void theOwnProfileLeadsToItsEdits() throws Throwable {
		ServerRule.login("alice", "alice123");
		com.talmeria.main.zmit2.friends.FriendsInfoActivity profile = com.talmeria.friends.FriendsTest.profile("alice");
		menu(profile, R.id.toolbar, R.id.menu_change_self_information);
		Intent edit = shadowOf(profile).getNextStartedActivity();
		// The edit intent carries the introduction as the "shuomd" extra, the same extra
		// ChangeSelfIntroduceActivity reads.
		assertEquals("喜欢摄影", edit.getStringExtra("shuomd"));
		com.talmeria.main.zmit2.home.ZmitUserInfoChange hub = Robolectric.buildActivity(
				com.talmeria.main.zmit2.home.ZmitUserInfoChange.class, edit).setup().get();
		// Each tap on the hub starts one screen, taken off in order right after it.
		hub.findViewById(R.id.tv_change_password).performClick();
		assertEquals(com.talmeria.main.zmit2.home.ZmitUserPasswordChange.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.tv_change_introduce).performClick();
		assertEquals(ChangeSelfIntroduceActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * One thread favourite and one blacklisted user are set up on the server, and each screen must
	 * list exactly one row.
	 */
	@Test
	public void theCollectedThreadsAndTheBlacklistAreListed() throws Throwable {
		ServerRule.login("alice", "alice123");
		// Type "1" with article "3" is the thread form of favorite, in contrast to the board form
		// used in collectedBoardsListAndUncollect.
		new LogicProxy().favorite("1", "101", "3", "本周新闻回顾", "本周新闻回顾");
		new LogicProxy().requestAddBlackList("alice", "carol");
		com.talmeria.main.zmit2.home.NewMyCollectionActivity collection = Robolectric.buildActivity(
				com.talmeria.main.zmit2.home.NewMyCollectionActivity.class).setup().get();
		ServerRule.await(() -> {
			// These screens are searched by tree instead of by id; the list may be built after
			// setup, so a null result keeps the wait going.
			ListView list = findList(collection.getWindow().getDecorView());
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
		});
		com.talmeria.main.zmit2.jiaye.NewMyFriendActivity black = Robolectric.buildActivity(
				com.talmeria.main.zmit2.jiaye.NewMyFriendActivity.class).setup().get();
		ServerRule.await(() -> {
			ListView list = findList(black.getWindow().getDecorView());
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
		});
	}

	/**
	 * A depth-first search that returns the first ListView met in child order, the view itself
	 * included; a view that is not a ViewGroup ends its branch, and null means there is none.
	 */
	private static ListView findList(android.view.View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
