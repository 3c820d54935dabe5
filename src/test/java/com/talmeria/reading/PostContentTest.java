/*
 * Robolectric tests of the thread reader: showing posts and marking the opener, club threads and
 * joining the club, single replies, replying and collecting, viewing only the opener's posts,
 * deleting, forwarding, reporting, sharing and reading offline, page changes and full-screen
 * pictures. Posts start at row 1 of the list, since row 0 holds a top row such as the board name,
 * and counts below add 1 for it. The static helpers open, content and choose are also used by
 * PostingTest, so changes to them affect both classes. Server state is read back through
 * LogicProxy.
 */
package com.talmeria.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.model.LogicProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostContentTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Opens a thread and waits for its first page. */
	public static PostContentActivity open(ServerRule server, String boardId, String groupId, String articleId) throws Throwable {
		// Builds the intent with flag 1 and a placeholder title "t", then hands it to the overload
		// that waits.
		return open(server, new Intent(RuntimeEnvironment.getApplication(), PostContentActivity.class).putExtra("boardId", boardId)
				.putExtra("groupId", groupId).putExtra("articleId", articleId).putExtra("title", "t")
				.putExtra("boardName", "新闻中心").putExtra("flag", 1));
	}

	static PostContentActivity open(ServerRule server, Intent intent) throws Throwable {
		PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, intent).setup().get();
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		// More than one row means at least one post beyond the top row has arrived.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return thread;
	}

	/** The stand-in's one club thread. */
	static Intent clubThread() {
		// Board 900 with flag 2 and an English board name is how the club thread is opened here;
		// the recently viewed test checks that flag 2 is kept when it is reopened.
		return new Intent(RuntimeEnvironment.getApplication(), PostContentActivity.class).putExtra("boardId", "900")
				.putExtra("groupId", "16").putExtra("articleId", "16").putExtra("boardNameEn", "PhotoClub").putExtra("flag", 2);
	}

	/**
	 * Joins the text of the TextView children of a row's post body, each followed by a newline;
	 * other children, such as pictures, add nothing.
	 */
	public static String content(ListView list, int row) {
		android.view.ViewGroup lines = (android.view.ViewGroup) list.getAdapter().getView(row, null, list).findViewById(R.id.ll_post_content);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++) {
			text.append(lines.getChildAt(i) instanceof TextView ? ((TextView) lines.getChildAt(i)).getText() + "\n" : "");
		}
		return text.toString();
	}

	@Test
	public void aThreadShowsItsPosts() throws Throwable {
		// Pictures were just switched on in the settings, before this thread's first page.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("imageShowOk", true).commit();
		PostContentActivity thread = open(server, "101", "3", "3");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		assertTrue(content(list, 1).contains("本周新闻回顾"));
		assertTrue(content(list, 2).contains("谢谢整理"));
		android.view.View opener = list.getAdapter().getView(1, null, list), reply = list.getAdapter().getView(2, null, list);
		// Only the opener's row shows the opener label; the reply's label is GONE, and the reply
		// row has both its reply and more icons drawn.
		assertEquals(android.view.View.VISIBLE, opener.findViewById(R.id.tv_landlord).getVisibility());
		assertEquals("楼主", ((TextView) opener.findViewById(R.id.tv_landlord)).getText().toString());
		assertEquals(android.view.View.GONE, reply.findViewById(R.id.tv_landlord).getVisibility());
		assertTrue(((android.widget.ImageView) reply.findViewById(R.id.iv_reply)).getDrawable() != null);
		assertTrue(((android.widget.ImageView) reply.findViewById(R.id.iv_more)).getDrawable() != null);
	}

	/**
	 * Logged out, tapping the club name shows the SC_message1 alert. After a login the same tap
	 * joins the club on the server, and the thread reopens from recently viewed as a club thread,
	 * with flag 2.
	 */
	@Test
	public void aClubThreadIsReadItsClubJoinedAfterALoginAndItIsReopenedFromRecentlyViewed() throws Throwable {
		PostContentActivity thread = open(server, clubThread());
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		assertTrue(content(list, 1).contains("周六湖边集合"));
		android.view.View club = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_boardname);
		club.performClick();
		ServerRule.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(thread.getString(R.string.SC_message1),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ServerRule.login("bob", "bob123");
		club.performClick();
		ServerRule.await(() -> "1".equals(new LogicProxy().requestClubDetail("900", "PhotoClub", 0).getString("club_ismember")));
		// Waits for the reader's background work to end before the recently viewed screen reads
		// what the reader stored.
		ServerRule.awaitWorkersEnd(PostContentActivity.class);
		com.talmeria.main.zmit2.jiaye.MyRecentlyViewedActivity recent = Robolectric.buildActivity(
				com.talmeria.main.zmit2.jiaye.MyRecentlyViewedActivity.class).setup().get();
		ListView viewed = (ListView) recent.findViewById(R.id.recently_viewed_list);
		ServerRule.await(() -> viewed.getAdapter() != null && viewed.getAdapter().getCount() > 0);
		viewed.getAdapter().getView(0, null, viewed).performClick();
		assertEquals(2, shadowOf(recent).getNextStartedActivity().getIntExtra("flag", 0));
	}

	/**
	 * The server is stopped before the club thread opens, so the list gets an adapter but no post
	 * rows.
	 */
	@Test
	public void aClubThreadWhosePageDoesNotComeShowsNoPosts() throws Throwable {
		server.server.stop();
		PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, clubThread()).setup().get();
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		ServerRule.await(() -> list.getAdapter() != null);
		// Header and footer views are taken off the count, so 0 means no post rows.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/**
	 * Opening reply 301 of thread 3 shows just that post: one post row plus the top row, with
	 * footers excluded.
	 */
	@Test
	public void aSingleReplyShowsAloneAndOpensItsWholeTopic() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostContentActivity reply = open(server, "101", "3", "301");
		ListView list = (ListView) reply.findViewById(R.id.lv_list);
		assertEquals(1 + 1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(content(list, 1).contains("谢谢整理"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_more).performClick();
		// Item 3 of the post menu opens the whole topic, whose intent names article 3.
		choose(3);
		Intent topic = shadowOf(reply).getNextStartedActivity();
		assertEquals("3", topic.getStringExtra("articleId"));
		assertTrue(content((ListView) open(server, topic).findViewById(R.id.lv_list), 1).contains("本周新闻回顾"));
	}

	@Test
	public void replyingNeedsALoginThenOpensTheReplyScreen() throws Throwable {
		PostContentActivity thread = open(server, "101", "3", "3");
		thread.findViewById(R.id.tv_posting).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		ServerRule.login("bob", "bob123");
		// After the login the same button opens the reply screen with flag 0, which reply() in
		// PostingTest also uses.
		thread.findViewById(R.id.tv_posting).performClick();
		Intent reply = shadowOf(thread).getNextStartedActivity();
		assertEquals(PostingActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(0, reply.getIntExtra("flag", -1));
	}

	@Test
	public void collectingTheThreadKeepsItInTheUsersCollection() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostContentActivity thread = open(server, "101", "3", "3");
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) thread.findViewById(R.id.post_content_toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.menu_collect, 0);
		// The collection query runs as bob, the same user who collected, and must list the thread
		// title.
		ServerRule.await(() -> new LogicProxy().getConllectionData("1002", "bob", "1", "0", "50").getString("data").contains("本周新闻回顾"));
	}

	/** Picks item which of the list dialog showing now. */
	public static void choose(int which) {
		com.afollestad.materialdialogs.MaterialDialog dialog =
				(com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.onItemSelected(dialog, new android.view.View(RuntimeEnvironment.getApplication()), which,
				dialog.getItems().get(which), false);
	}

	private static String thread(int group) throws Throwable {
		// Board 401 is the board used by the delete, forward and quote tests; page 1 with 20 posts
		// covers these short threads.
		return new LogicProxy().requestGroupArticle(401, group, 1, 20, 1).getString("data");
	}

	/**
	 * Thread 6 has three posts. Viewing only the opener's shows two, a second tap shows all three
	 * again, and bob deletes his own post in row 3 through its menu.
	 */
	@Test
	public void onlyTheOpenersPostsAndDeletingOnesOwnPost() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostContentActivity thread = open(server, "401", "6", "6");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		assertEquals(1 + 3, list.getAdapter().getCount() - list.getFooterViewsCount());
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) thread.findViewById(R.id.post_content_toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.menu_only_see_landlord, 0);
		ServerRule.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1 + 2);
		toolbar.getMenu().performIdentifierAction(R.id.menu_only_see_landlord, 0);
		ServerRule.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1 + 3);
		list.getAdapter().getView(3, null, list).findViewById(R.id.iv_more).performClick();
		// Item 2 of the post menu is delete, which opens a MaterialDialog confirmation.
		choose(2);
		com.afollestad.materialdialogs.MaterialDialog confirm =
				(com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
		// The post's text is matched with its JSON quotes, so only a whole value equal to "好"
		// counts and not a longer post containing it.
		ServerRule.await(() -> !thread(6).contains("\"好\""));
	}

	@Test
	public void aReplyIsForwardedToAnotherBoard() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostContentActivity thread = open(server, "401", "6", "6");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_more).performClick();
		choose(0);
		ServerRule.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		// Row 9 of the first board list opens a narrower list; the wait on the next line needs
		// exactly one entry before it is chosen.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 9, 0);
		ServerRule.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 1);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ServerRule.await(() -> new LogicProxy().requestArticleListByBoard(1001, 1, 20, 1).getString("data").contains("[转载] Re: 周末跑步"));
		// The first entry of board 1001 is the forwarded thread; its posts must hold the forwarded
		// reply's text.
		org.json.JSONObject forwarded = new org.json.JSONArray(new LogicProxy().requestArticleListByBoard(1001, 1, 20, 1).getString("data")).getJSONObject(0);
		assertTrue(new LogicProxy().requestGroupArticle(1001, forwarded.getInt("groupID"), 1, 20, 1).getString("data").contains("一起"));

	}

	@Test
	public void aForwardWhoseBoardListDoesNotComeSaysSo() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostContentActivity thread = open(server, "401", "6", "6");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		// The server stops after the thread has loaded, so only the board list request for the
		// forward fails.
		server.server.stop();
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_more).performClick();
		choose(0);
		ServerRule.await(() -> "获取数据失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The failed load must not leave the LoadingData wait dialog showing.
		assertTrue(!ServerRule.showing(com.talmeria.main.zmit2.home.LoadingData.class));
	}

	/**
	 * Reporting alice's post 601: choosing reason 0 and committing must reach the server's report
	 * list, whose second field ends with the article id.
	 */
	@Test
	public void anothersPostIsReported() throws Throwable {
		ServerRule.login("bob", "bob123");
		com.talmeria.main.zmit2.commom.ReportActivity report = Robolectric.buildActivity(
				com.talmeria.main.zmit2.commom.ReportActivity.class, new Intent().putExtra("boardId", "401")
						.putExtra("articleId", "601").putExtra("title", "Re: 周末跑步").putExtra("boardName", "体育健身")
						.putExtra("author", "alice").putExtra("contentFlag", 1)).setup().get();
		report.findViewById(R.id.id_rl_explain).performClick();
		choose(0);
		report.findViewById(R.id.commit).performClick();
		ServerRule.await(() -> !server.server.reports.isEmpty());
		assertTrue(server.server.reports.get(0)[1].endsWith(" 601"));
	}

	@Test
	public void aThreadIsSharedAndReadAgainWithoutNetwork() throws Throwable {
		PostContentActivity thread = open(server, "101", "3", "3");
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) thread.findViewById(R.id.post_content_toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
		Intent chooser = shadowOf(thread).getNextStartedActivity();
		// The share goes through a chooser, so the actual share intent is the EXTRA_INTENT inside
		// it.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("articleid=3"));
		// The thread is reopened from the same intent after ServerRule.offline, and its first post
		// must still show.
		ServerRule.offline();
		PostContentActivity offline = Robolectric.buildActivity(PostContentActivity.class, thread.getIntent()).setup().get();
		ListView list = (ListView) offline.findViewById(R.id.lv_list);
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertTrue(content(list, 1).contains("本周新闻回顾"));
	}

	@Test
	public void theNextPageComesFromThePageDialogMarkingTheOpenerAPullFromARowGoesBackAndATappedWheelPageIsShown() throws Throwable {
		// Thread 15 in board 501 has two pages; the label starts with "current/total".
		PostContentActivity thread = open(server, "501", "15", "15");
		android.widget.TextView page = (android.widget.TextView) thread.findViewById(R.id.tv_page);
		ServerRule.await(() -> page.getText().toString().startsWith("1/2"));
		page.performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_page_down).performClick();
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		ServerRule.await(() -> page.getText().toString().startsWith("2/2"));
		// Page 2 holds five posts once header and footer rows are excluded.
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
		int opener = 0;
		// Counts the posts by alice, the opener, and checks that each row's label is VISIBLE only
		// for hers.
		for (int row = 0; row < list.getAdapter().getCount(); row++) { // posts 21 to 25: carol and bob, then the opener alice
			Object post = list.getAdapter().getItem(row);
			if (post instanceof com.talmeria.main.zmit2.bean.PostBean) {
				boolean alice = "alice".equals(((com.talmeria.main.zmit2.bean.PostBean) post).getPoster());
				opener += alice ? 1 : 0;
				assertEquals(alice ? android.view.View.VISIBLE : android.view.View.GONE,
						list.getAdapter().getView(row, null, list).findViewById(R.id.tv_landlord).getVisibility());
			}
		}
		assertEquals(1, opener);
		page.performClick(); // the wheel opens on this page and keeps it when confirmed as it stands
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(page.getText().toString().startsWith("2/2"));
		ServerRule.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// A pull on row 0 loads the previous page, so the label returns to "1/2".
		ServerRule.pull(list, 0);
		ServerRule.await(() -> page.getText().toString().startsWith("1/2"));
		page.performClick();
		dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) dialog.findViewById(R.id.wheelPage)).getChildAt(1).performClick();
		dialog.findViewById(R.id.btn_positive).performClick();
		ServerRule.await(() -> page.getText().toString().startsWith("2/2"));
		ServerRule.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// Only the opener's posts start again from the first page.
		((android.support.v7.widget.Toolbar) thread.findViewById(R.id.post_content_toolbar)).getMenu()
				.performIdentifierAction(R.id.menu_only_see_landlord, 0);
		// Switching to the opener's posts alone restarts from page 1, whatever the total.
		ServerRule.await(() -> page.getText().toString().startsWith("1/"));
	}

	@Test
	public void aPictureOfAPostOpensFullScreen() throws Throwable {
		// Thread 1 of board 366 has a picture in its first post; each ImageView in the post body
		// is clicked.
		PostContentActivity thread = open(server, "366", "1", "1");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		android.view.ViewGroup content = (android.view.ViewGroup) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.ll_post_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof android.widget.ImageView) {
				content.getChildAt(i).performClick();
			}
		}
		Intent picture = shadowOf(thread).getNextStartedActivity();
		assertEquals(com.talmeria.main.zmit2.commom.ImageShowWithUIL.class.getName(), picture.getComponent().getClassName());
		// The viewer gets the picture's address in "imagename", which must end with the fixture's
		// path.
		assertTrue(picture.getStringExtra("imagename").endsWith("/img/photo1.png"));
	}
}
