/*
 * Checks the home hub: which screen it starts first, how back asks twice before leaving, and the
 * hot and picks sections. open clicks a bottom tab and then a subtab, show clicks only a subtab,
 * and both wait for the list to fill. text renders a row through the adapter to read one of its
 * TextViews. Some lists are checked again offline, where earlier loads must still show, and once
 * more after the server returns.
 */
package com.talmeria.forumChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.BoardArticleListActivity;
import com.talmeria.forumChina.activity.TabTopArticleActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeIndexActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Set by start(); every helper reads it, so each test calls start() first.
	 */
	private HomeIndexActivity home;

	private HomeIndexActivity start() {
		home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		return home;
	}

	/** Opens bottom tab tab, then its subtab-th own tab, and waits for its list to fill. */
	private ListView open(int tab, int subtab, int listId) throws Throwable {
		home.findViewById(tab).performClick();
		return show(subtab, listId);
	}

	/** Opens the shown section's subtab-th own tab and waits for its list to fill. */
	private ListView show(int subtab, int listId) throws Throwable {
		((ViewGroup) home.findViewById(R.id.home_subtabs)).getChildAt(subtab).performClick();
		// Waits for more than one row; a single row is not taken as filled.
		ServerRule.await(() -> home.findViewById(listId) != null && ((ListView) home.findViewById(listId)).getAdapter() != null
				&& ((ListView) home.findViewById(listId)).getAdapter().getCount() > 1);
		return (ListView) home.findViewById(listId);
	}

	private static String text(ListView list, int row, int id) {
		// getView with no recycled view builds a fresh row for that position.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theHomeOpensTheTopArticlesFirst() {
		start();
		// The first screen the home starts is the top articles.
		assertEquals(TabTopArticleActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneBackAsksForASecondBeforeLeaving() {
		start();
		// One back key shows a toast and leaves the home open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void hotListsLoadAndAHotBoardOpensItsArticles() throws Throwable {
		start();
		assertEquals("数字接龙", text(open(R.id.home_tab_hot, 0, R.id.hot_listview), 1, R.id.tv_title));
		assertEquals("站务公告", text(open(R.id.home_tab_hot, 1, R.id.hot_listview), 1, R.id.tv_title));
		ListView boards = open(R.id.home_tab_hot, 2, R.id.hot_listview);
		assertEquals("图片新闻", text(boards, 1, R.id.tv_board_name_ch));
		// Drains the start made by the home's first screen, so the next read is the board's.
		shadowOf(home).getNextStartedActivity();
		boards.getAdapter().getView(1, null, boards).performClick();
		Intent board = shadowOf(home).getNextStartedActivity();
		assertEquals(BoardArticleListActivity.class.getName(), board.getComponent().getClassName());
		// Board row 1 opens board 366.
		assertEquals(366, board.getIntExtra("boardID", 0));
		// A list shown again has a new view, which loads its rows and closes its wait.
		show(1, R.id.hot_listview);
		show(0, R.id.hot_listview);
		assertEquals("站务公告", text(show(1, R.id.hot_listview), 1, R.id.tv_title));
		// No dialog is left showing after the lists were reloaded.
		assertFalse(ServerRule.showing(android.app.Dialog.class));
	}

	@Test
	public void aHotListRefreshesByAPullFromARowAndClosesItsHeaderAfterTheTimedReload() throws Throwable {
		start();
		ListView hot = open(R.id.home_tab_hot, 1, R.id.hot_listview);
		// Pulls from row 1 to refresh the list.
		ServerRule.pullToRefresh(hot, 1);
		android.support.v4.app.Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
		// Sets loadAgainTime by reflection to 31 minutes ago (now minus 1,860,000 ms), so onResume
		// takes the list as stale and reloads it.
		java.lang.reflect.Field loaded = fragment.getClass().getDeclaredField("loadAgainTime");
		loaded.setAccessible(true);
		loaded.setLong(fragment, System.currentTimeMillis() - 31 * 60 * 1000);
		fragment.onResume();
		TextView tips = (TextView) hot.findViewById(R.id.head_tipsTextView);
		// The header goes back to its pull prompt once the timed reload ends.
		ServerRule.await(() -> "下拉刷新".contentEquals(tips.getText()));
	}

	@Test
	public void eachGroupKeepsItsOwnHighlightsForReadingOfflineAndShowsThemOnASecondVisit() throws Throwable {
		start();
		assertEquals("本周新闻回顾", text(open(R.id.home_tab_picks, 0, R.id.lv_list), 1, R.id.tv_title));
		// Subtab 6 is another group, with highlights of its own.
		assertEquals("小诗一首", text(open(R.id.home_tab_picks, 6, R.id.lv_list), 1, R.id.tv_title));
		assertEquals("本周新闻回顾", text(show(0, R.id.lv_list), 1, R.id.tv_title));
		ServerRule.offline();
		// Offline, the group's highlights still show from the first visit.
		assertEquals("本周新闻回顾", text(open(R.id.home_tab_picks, 0, R.id.lv_list), 1, R.id.tv_title));
	}

	@Test
	public void aListFirstReadOfflineShowsTheServerRowsOnceOnline() throws Throwable {
		start();
		ServerRule.offline();
		home.findViewById(R.id.home_tab_picks).performClick();
		((ViewGroup) home.findViewById(R.id.home_subtabs)).getChildAt(1).performClick();
		ServerRule.await(() -> ((ListView) home.findViewById(R.id.lv_list)).getAdapter() != null);
		ListView list = (ListView) home.findViewById(R.id.lv_list);
		// At most one row: nothing from the server yet.
		assertTrue(list.getAdapter().getCount() <= 1);
		server.online();
		((com.talmeria.comm.PullListView.OnRefreshListener) home.getSupportFragmentManager()
				.findFragmentById(R.id.home_content)).onRefresh();
		ServerRule.await(() -> list.getAdapter().getCount() > 1);
		assertEquals("海外租房经验", text(list, 1, R.id.tv_title));
	}
}
