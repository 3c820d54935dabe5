/*
 * Robolectric tests of the posting screens: new threads with and without pictures, replies, quoted
 * replies, edits of one's own post, and sends the server does not answer. Helpers build the
 * new-thread and reply screens with the extras they are started with. Pictures is a content
 * provider registered under the "media" authority whose query returns one row naming a file path
 * set in a static field. pick drives a screen's add-picture cell through its chooser dialog to a
 * delivered result, so the screen reads the picture back from that provider. Results are checked
 * on the server through LogicProxy.
 */
package com.talmeria.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.NewPostingActivity;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.reading.PostContentTest;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Opens the new-thread screen for board 101 with board names and flag 2, the extras the screen
	 * is started with in every test here.
	 */
	private static NewPostingActivity newThread() {
		return Robolectric.buildActivity(NewPostingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewPostingActivity.class).putExtra("boardID", 101)
						.putExtra("boardName", "新闻中心").putExtra("boardNameEn", "News").putExtra("flag", 2))
				.setup().get();
	}

	@Test
	public void aNewThreadAppearsInItsBoard() throws Throwable {
		ServerRule.login("bob", "bob123");
		NewPostingActivity post = newThread();
		((EditText) post.findViewById(R.id.et_title)).setText("新帖子");
		((EditText) post.findViewById(R.id.et_content)).setText("新帖子的内容");
		// toolbar_right_text is the screen's send button; the screen finishes once the server
		// accepts the post.
		post.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(post::isFinishing);
		JSONArray threads = new JSONArray(new LogicProxy().requestArticleListByBoard(101, 1, 20, 1).getString("data"));
		// The check reads the second entry of the board's first page, where the new thread is
		// expected.
		assertEquals("新帖子", threads.getJSONObject(1).getString("title"));
	}

	@Test
	public void loggedOutSendingOpensTheLogin() {
		// Nobody is logged in, so sending must start LoginActivity carrying the "postcontent"
		// extra checked below.
		NewPostingActivity post = newThread();
		((EditText) post.findViewById(R.id.et_title)).setText("t");
		((EditText) post.findViewById(R.id.et_content)).setText("c");
		post.findViewById(R.id.toolbar_right_text).performClick();
		Intent login = shadowOf(post).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(12345, login.getIntExtra("postcontent", 0));
	}

	/** The reply screen for the opener of thread 3, without the quote. */
	private static PostingActivity reply() {
		return Robolectric.buildActivity(PostingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostingActivity.class).putExtra("flag", 0)
						.putExtra("contentFlag", 1).putExtra("boardId", "101").putExtra("articleId", "3")
						.putExtra("boardName", "新闻中心").putExtra("boardNameEn", "News").putExtra("content", "")
						.putExtra("title", "本周新闻回顾").putExtra("huifulouzhu", true))
				.setup().get();
	}

	/**
	 * A reply the server accepts finishes the screen with result code 5 and shows up in the
	 * thread's posts.
	 */
	@Test
	public void aReplyToAThreadIsAddedAndAnsweredWithResultFive() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostingActivity reply = reply();
		((EditText) reply.findViewById(R.id.et_content)).setText("我也来说两句");
		reply.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(reply::isFinishing);
		assertEquals(5, shadowOf(reply).getResultCode());
		assertTrue(new LogicProxy().requestGroupArticle(101, 3, 1, 20, 1).getString("data").contains("我也来说两句"));
	}

	/** The phone's picture library: one picture, whose file is the path it names. */
	public static class Pictures extends android.content.ContentProvider {
		/**
		 * Static so that tests can set it before the screen queries; every query returns this
		 * value, so it must be set before each pick.
		 */
		static String path;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// Uri, projection, selection and order are ignored; the cursor always has the single
			// DATA column with one row.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(
					new String[] { android.provider.MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful start, so Robolectric can register the provider.
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			// Every uri is reported as a PNG picture.
			return "image/png";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the picture at path from the library through the screen's "add" cell. */
	private static void pick(NewPostingActivity post, String path) throws Throwable {
		Pictures.path = path;
		android.widget.Gallery gallery = (android.widget.Gallery) post.findViewById(R.id.gly_img);
		// The gallery's last cell is the add cell, so its view is built and clicked to open the
		// source chooser.
		gallery.getAdapter().getView(gallery.getAdapter().getCount() - 1, null, gallery).performClick();
		// Item 0 of the chooser is the one taken to start the picker.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// The picker intent is answered with RESULT_OK and a content uri under the "media"
		// authority, which reaches Pictures and so returns path.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
	}

	/**
	 * Picks two pictures into a new thread in board 101. The thread's first post on the server
	 * must then list two picture URLs.
	 */
	@Test
	public void aNewThreadCarriesItsTwoPictures() throws Throwable {
		// Registers Pictures under "media" so the uri delivered by pick resolves to it.
		org.robolectric.Robolectric.setupContentProvider(Pictures.class, "media");
		java.io.File dir = RuntimeEnvironment.getApplication().getCacheDir();
		java.io.File one = new java.io.File(dir, "one.png"), two = new java.io.File(dir, "two.png");
		// Copies the fixture PNGs into the app cache so the paths handed out by Pictures name real
		// files.
		java.nio.file.Files.copy(new java.io.File("stubs/data/img/photo1.png").toPath(), one.toPath());
		java.nio.file.Files.copy(new java.io.File("stubs/data/img/photo2.png").toPath(), two.toPath());
		ServerRule.login("bob", "bob123");
		NewPostingActivity post = newThread();
		pick(post, one.getPath());
		pick(post, two.getPath());
		((EditText) post.findViewById(R.id.et_title)).setText("两张图");
		((EditText) post.findViewById(R.id.et_content)).setText("看图");
		post.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(post::isFinishing);
		JSONArray threads = new JSONArray(new LogicProxy().requestArticleListByBoard(101, 1, 20, 1).getString("data"));
		// The new thread's groupID is read from the board listing and used to fetch the thread's
		// posts.
		String group = threads.getJSONObject(1).getString("groupID");
		org.json.JSONObject first = new JSONArray(new LogicProxy().requestGroupArticle(101, Integer.parseInt(group), 1, 20, 1)
				.getString("data")).getJSONObject(0);
		assertEquals(2, first.getJSONArray("realImgUrl").length());
	}

	/**
	 * Replies with a quote of row 2, checks that the quote reached the server, then edits the post
	 * just added through row 3's menu. The edited text must show on the server and, once the
	 * edit's result is handed back, in that row of the open thread.
	 */
	@Test
	public void aQuotedReplyCarriesTheQuoteAndAnEditShowsInTheThread() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostContentActivity thread = PostContentTest.open(server, "401", "6", "6");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		// Row 2 is a post by another user; its reply button opens a reply screen that already
		// holds the quoted text.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_reply).performClick();
		PostingActivity quote = Robolectric.buildActivity(PostingActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
		EditText text = (EditText) quote.findViewById(R.id.et_content);
		assertTrue(text.getText().toString().contains("：一起"));
		// Typed text goes before the quote, so the sent content still holds the quoted part
		// checked on the server.
		text.setText("好的" + text.getText());
		quote.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(quote::isFinishing);
		assertTrue(new LogicProxy().requestGroupArticle(401, 6, 1, 20, 1).getString("data").contains("：一起"));

		list.getAdapter().getView(3, null, list).findViewById(R.id.iv_more).performClick();
		// Item 1 of the post menu is the edit action.
		PostContentTest.choose(1);
		Intent editing = shadowOf(thread).getNextStartedActivity();
		PostingActivity edit = Robolectric.buildActivity(PostingActivity.class, editing).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.et_content);
		// The edit screen gets the post's own words, "好", without the quote, compared after trim.
		assertEquals("好", content.getText().toString().trim());
		content.setText("好，七点见");
		edit.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(edit::isFinishing);
		assertTrue(new LogicProxy().requestGroupArticle(401, 6, 1, 20, 1).getString("data").contains("好，七点见"));
		// Robolectric does not pass results back between built activities, so the edit's code and
		// intent are delivered to the thread by hand.
		shadowOf(thread).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(PostContentTest.content(list, 3).contains("好，七点见"));
	}

	/**
	 * With the server stopped, each send shows a toast and keeps its screen open. A plain reply, a
	 * reply with a picture, a new thread and a new thread with a picture each get their own
	 * message.
	 */
	@Test
	public void sendingThatTheServerDoesNotAnswerSaysSoAndTheScreenStays() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostingActivity reply = reply();
		reply.findViewById(R.id.photo).performClick(); // at once, before the keyboard's timer
		server.server.stop();
		// network_error is read from resources so the expected toasts match whatever text the
		// string resource holds.
		String failed = RuntimeEnvironment.getApplication().getString(R.string.network_error);
		((EditText) reply.findViewById(R.id.et_content)).setText("我也来说两句");
		reply.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		org.robolectric.Robolectric.setupContentProvider(Pictures.class, "media");
		java.io.File one = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "one.png");
		java.nio.file.Files.copy(new java.io.File("stubs/data/img/photo1.png").toPath(), one.toPath());
		Pictures.path = one.getPath();
		// The write permission is granted here, before the reply screen's add cell is used.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		android.widget.Gallery gallery = (android.widget.Gallery) reply.findViewById(R.id.gly_img);
		gallery.getAdapter().getView(gallery.getAdapter().getCount() - 1, null, gallery).performClick();
		PostContentTest.choose(1);
		shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		reply.findViewById(R.id.toolbar_right_text).performClick();
		// With a picture attached, the reply's failure toast is the network error prefixed by the
		// attachment failure text.
		ServerRule.await(() -> ("附件发送失败：" + failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		NewPostingActivity post = newThread();
		((EditText) post.findViewById(R.id.et_title)).setText("新帖子");
		((EditText) post.findViewById(R.id.et_content)).setText("新帖子的内容");
		// The new thread's failure toast has the same text as the reply's earlier one, so clearing
		// toasts keeps that earlier toast from ending the wait.
		org.robolectric.shadows.ShadowToast.reset();
		post.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The picture is reused; its file was copied above and Pictures.path still names it.
		pick(post, one.getPath());
		post.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(() -> "附件发送失败，请重新发送！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(!reply.isFinishing() && !post.isFinishing());
		// No dialog may be left showing after all four failed sends.
		assertTrue(!ServerRule.showing(android.app.Dialog.class));
	}
}
