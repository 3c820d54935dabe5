/*
 * Tests the top-articles screen under Robolectric with ServerRule's forum server. start() builds
 * the screen and waits until the list holds more than its HEADERS rows. title renders a row to
 * read its title. The tests cover paging to the end, a screen paused before its first page, cached
 * rows shown offline, where a row and its writer lead, the toolbar's targets, and pull-to-refresh
 * followed by back.
 */
package com.talmeria.forumChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.talmeria.ServerRule;
import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.TabTopArticleActivity;
import com.talmeria.main.zmit2.bbs.BoardFriendSearchActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabTopArticleActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Header rows of the list: the pull header and the carousel. */
	private static final int HEADERS = 2;

	/**
	 * Returns only once rows beyond the two headers are loaded.
	 */
	private TabTopArticleActivity start() throws Throwable {
		final TabTopArticleActivity top = Robolectric.buildActivity(TabTopArticleActivity.class).setup().get();
		ServerRule.await(() -> list(top).getAdapter() != null && list(top).getAdapter().getCount() > HEADERS);
		return top;
	}

	private static PullListView list(TabTopArticleActivity top) {
		return (PullListView) top.findViewById(R.id.lv_list);
	}

	private static String title(ListAdapter adapter, int row) {
		// Built with no parent, so the row is inflated detached.
		return ((TextView) adapter.getView(row, null, null).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void topArticlesLoadPageByPageUntilTheEnd() throws Throwable {
		TabTopArticleActivity top = start();
		PullListView list = list(top);
		// The picture row, the six sticky threads and the load-more footer.
		assertEquals(HEADERS + 7 + 1, list.getAdapter().getCount());
		assertEquals("城市灯光节开幕", title(list.getAdapter(), HEADERS + 1));
		// The footer is still loading after the first page.
		assertTrue(list.isBottomLoading);
		// Asks for the next page; the count stays the same once loading ends, and the footer then
		// shows the end text.
		top.onScrollEnd();
		ServerRule.await(() -> !list.isBottomLoading);
		assertEquals(HEADERS + 7 + 1, list.getAdapter().getCount());
		assertEquals("没有更多了", ((TextView) list.getAdapter().getView(HEADERS + 7, null, list)).getText().toString());
	}

	@Test
	public void aScreenLeftAndResumedBeforeItsFirstPageKeepsNoWaitOpen() throws Throwable {
		// Built without visible, then paused and resumed before its first page arrives.
		org.robolectric.android.controller.ActivityController<TabTopArticleActivity> top = Robolectric
				.buildActivity(TabTopArticleActivity.class).create().start().resume();
		top.pause().resume().visible();
		ServerRule.await(() -> list(top.get()).getAdapter() != null && list(top.get()).getAdapter().getCount() > HEADERS);
		assertTrue(!ServerRule.showing(android.app.Dialog.class));
	}

	@Test
	public void withoutNetworkTheCachedRowsShow() throws Throwable {
		start();
		ServerRule.offline();
		// A second screen built offline shows the rows cached by the first.
		TabTopArticleActivity offline = Robolectric.buildActivity(TabTopArticleActivity.class).setup().get();
		ServerRule.await(() -> list(offline).getAdapter() != null);
		// The picture row is not cached: the first sticky thread comes first.
		assertEquals("城市灯光节开幕", title(list(offline).getAdapter(), HEADERS));
	}

	@Test
	public void aRowOpensItsThreadAndItsWriterTheProfile() throws Throwable {
		TabTopArticleActivity top = start();
		// Row HEADERS + 1 is article 1 on board 366, written by alice.
		View row = list(top).getAdapter().getView(HEADERS + 1, null, list(top));
		row.performClick();
		Intent thread = shadowOf(top).getNextStartedActivity();
		assertEquals(PostContentActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("1", thread.getStringExtra("articleId"));
		assertEquals("366", thread.getStringExtra("boardId"));
		assertEquals(1, thread.getIntExtra("flag", 0));
		row.findViewById(R.id.tv_writer).performClick();
		Intent writer = shadowOf(top).getNextStartedActivity();
		assertEquals(FriendsInfoActivity.class.getName(), writer.getComponent().getClassName());
		assertEquals("alice", writer.getStringExtra("userName"));
	}

	@Test
	public void theToolbarOpensSearchTheScannerAndThePersonalPage() throws Throwable {
		TabTopArticleActivity top = start();
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) top.findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
		assertEquals(BoardFriendSearchActivity.class.getName(),
				shadowOf(top).getNextStartedActivity().getComponent().getClassName());
		// Camera permission is granted before the scanner item is used.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		toolbar.getMenu().performIdentifierAction(R.id.menu_richscan, 0);
		assertEquals(CaptureActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
		// The navigation icon is the toolbar's image button.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertEquals(JiaYeActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPullFromARowRefreshesAndBackClosesOntoTheHub() throws Throwable {
		TabTopArticleActivity top = start();
		// Pulls from the first row after the headers; the same title sits at HEADERS + 1
		// afterwards.
		ServerRule.pullToRefresh(list(top), HEADERS);
		assertEquals("城市灯光节开幕", title(list(top).getAdapter(), HEADERS + 1));
		top.onBackPressed();
		// Back finishes the screen.
		assertTrue(top.isFinishing());
	}
}
