/*
 * Drives the board screens against the forum server that ServerRule starts for each test. It
 * covers thread lists and pull refresh, opening a thread, favouriting after a login, search down
 * to sections, the essence tree, and hiding sticky threads while paging. The screens fill their
 * lists only after the main looper runs, so each check waits through ServerRule.await rather than
 * asserting at once.
 */
package com.talmeria.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.ServerRule;
import com.talmeria.comm.PullListView;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.BoardArticleListActivity;
import com.talmeria.forumChina.activity.JinghuaActivity;
import com.talmeria.main.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.main.zmit2.bbs.BoardDetail;
import com.talmeria.main.zmit2.bbs.BoardFriendSearchActivity;
import com.talmeria.main.zmit2.bbs.BoardSectionListNew;
import com.talmeria.main.zmit2.bbs.JinghuaContentActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardsTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Builds the intent BoardArticleListActivity reads: the numeric board id and the board's
	 * Chinese and English names.
	 */
	static Intent board(int id, String name, String nameEn) {
		return new Intent(RuntimeEnvironment.getApplication(), BoardArticleListActivity.class).putExtra("boardID", id)
				.putExtra("boardName", name).putExtra("boardNameEn", nameEn);
	}

	private static BoardArticleListActivity open(Intent intent) throws Throwable {
		BoardArticleListActivity board = Robolectric.buildActivity(BoardArticleListActivity.class, intent).setup().get();
		PullListView list = (PullListView) board.findViewById(R.id.lv_list);
		// The adapter's count includes header and footer views (rows subtracts them), so more than
		// 1 waits past an empty list with only its header.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return board;
	}

	private static String title(ListView list, int row) {
		// Builds a fresh row view from the adapter rather than reading a laid-out child, so the
		// row need not be on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void aBoardListsItsThreadsRefreshesByAPullFromARowAndARowOpensTheThread() throws Throwable {
		BoardArticleListActivity board = open(board(101, "新闻中心", "News"));
		PullListView list = (PullListView) board.findViewById(R.id.lv_list);
		// The pull starts on row 1, a row that takes clicks; pullToRefresh itself checks the
		// header's refresh text and waits for it to close.
		ServerRule.pullToRefresh(list, 1);
		assertEquals("本周新闻回顾", title(list, 1));
		// A fresh row view carries the adapter's click handling, so its click opens the thread and
		// the test reads the started intent.
		list.getAdapter().getView(1, null, list).performClick();
		Intent thread = shadowOf(board).getNextStartedActivity();
		assertEquals(PostContentActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("3", thread.getStringExtra("groupId"));
	}

	@Test
	public void favouritingABoardNeedsALoginAndThenShowsInTheDetails() throws Throwable {
		BoardArticleListActivity board = open(board(101, "新闻中心", "News"));
		board.findViewById(R.id.fav_real).performClick();
		// Without a login, the favourite button starts the login screen and changes nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		ServerRule.login("alice", "alice123");
		board.findViewById(R.id.fav_real).performClick();
		// The result is checked on the server through LogicProxy, not on the screen.
		ServerRule.await(() -> "1".equals(new LogicProxy().queryBoardDetail("News").getJSONObject("data").getString("fav")));
		// The screen learns the favourite's id from the board's details, which it asks for again.
		java.lang.reflect.Field favId = BoardArticleListActivity.class.getDeclaredField("favId");
		favId.setAccessible(true);
		// The next click removes the favourite by this id, so it must be filled before clicking
		// again.
		ServerRule.await(() -> favId.get(board) != null && ((String) favId.get(board)).length() > 0);
		board.findViewById(R.id.fav_real).performClick();
		ServerRule.await(() -> "0".equals(new LogicProxy().queryBoardDetail("News").getJSONObject("data").getString("fav")));
		BoardDetail detail = Robolectric.buildActivity(BoardDetail.class, new Intent().putExtra("boardNameEn", "News")
				.putExtra("boardId", 101).putExtra("boardName", "新闻中心")).setup().get();
		// The details screen fills the moderator field only after loading, hence the wait for
		// alice.
		ServerRule.await(() -> "alice".equals(((TextView) detail.findViewById(R.id.tv_moderator)).getText().toString()));
	}

	@Test
	public void searchFindsBoardsAndSectionsOpenTheirBoards() throws Throwable {
		BoardFriendSearchActivity search = Robolectric.buildActivity(BoardFriendSearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_key);
		key.setText("新闻");
		// Enter on the key field starts the search.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView boards = (ListView) search.findViewById(R.id.lv_list_board);
		ServerRule.await(() -> boards.getAdapter() != null && boards.getAdapter().getCount() > 0);
		boards.getAdapter().getView(0, null, boards).performClick();
		Intent section = shadowOf(search).getNextStartedActivity();
		assertEquals(BoardSectionListNew.class.getName(), section.getComponent().getClassName());
		BoardSectionListNew sectionList = Robolectric.buildActivity(BoardSectionListNew.class, section).setup().get();
		ListView children = (ListView) sectionList.findViewById(R.id.lv_simple);
		// The first board found has two child sections in the stub data.
		ServerRule.await(() -> children.getAdapter() != null && children.getAdapter().getCount() == 2);
		key.setText("站务反馈"); // a board without a moderator
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Earlier results stay listed until the new search returns, so the wait is on the first
		// item's name.
		ServerRule.await(() -> "站务反馈".equals(((com.talmeria.main.zmit2.bean.BoardBean) boards.getAdapter().getItem(0)).getBoardNameCh()));
	}

	@Test
	public void theEssenceTreeGoesDownToAFile() throws Throwable {
		JinghuaActivity essence = Robolectric.buildActivity(JinghuaActivity.class,
				new Intent().putExtra("boardID", 101).putExtra("boardName", "新闻中心").putExtra("boardNameEn", "News"))
				.setup().get();
		PullListView list = (PullListView) essence.findViewById(R.id.lv_list);
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		android.view.View back = essence.findViewById(R.id.tv_back);
		// The back control shows only below the root of the tree.
		assertFalse(back.isShown());
		// Position 1 is the first entry after the header; it is a folder, so the list goes down a
		// level.
		list.performItemClick(null, 1, 0);
		ServerRule.await(() -> back.isShown() && list.getAdapter().getCount() == 2);
		back.performClick();
		ServerRule.await(() -> !back.isShown() && list.getAdapter().getCount() == 3);
		// Position 2 at the root is a file, so the click starts JinghuaContentActivity instead of
		// descending.
		list.performItemClick(null, 2, 0);
		Intent file = shadowOf(essence).getNextStartedActivity();
		assertEquals(JinghuaContentActivity.class.getName(), file.getComponent().getClassName());
		JinghuaContentActivity content = Robolectric.buildActivity(JinghuaContentActivity.class, file).setup().get();
		ListView text = (ListView) content.findViewById(R.id.lv_simple);
		ServerRule.await(() -> text.getAdapter() != null && text.getAdapter().getCount() > 0);
		// The text sits in the first child of row 0's view.
		assertEquals("本版规则：文明发言，禁止广告。", ((TextView) ((android.view.ViewGroup) text.getAdapter().getView(0, null, text))
				.getChildAt(0)).getText().toString());
	}

	private static int rows(ListView list) {
		// The real thread rows: the adapter count less the header and footer views.
		return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	@Test
	public void stickyThreadsHideFromTheMenuAndTheBoardStillPagesToItsEnd() throws Throwable {
		ServerRule.login("bob", "bob123");
		// 25 new threads make the board longer than its first page.
		for (int i = 1; i <= 25; i++) {
			new LogicProxy().postArticlesBoardId(101, 0, "新帖" + i, "", "正文" + i, "");
		}
		BoardArticleListActivity board = open(board(101, "新闻中心", "News"));
		PullListView list = (PullListView) board.findViewById(R.id.lv_list);
		assertEquals("本周新闻回顾", title(list, 1));
		((android.widget.CompoundButton) board.findViewById(R.id.switch_hide_top_article)).setChecked(true);
		// The first page holds 20 rows, as the check after unhiding shows; hiding sticky threads
		// leaves 19, so one of them was sticky.
		assertEquals(19, rows(list));
		// Loads the next page directly, without scrolling the list.
		board.onScrollEnd();
		// After the second page, all 25 new threads are shown with the sticky one still hidden,
		// and isBottomLoading must be false.
		ServerRule.await(() -> rows(list) == 25 && !list.isBottomLoading);
		((android.widget.CompoundButton) board.findViewById(R.id.switch_hide_top_article)).setChecked(false);
		// Unhiding reloads from the first page: 20 rows again, and isBottomLoading true.
		ServerRule.await(() -> rows(list) == 20 && list.isBottomLoading);
		assertEquals("本周新闻回顾", title(list, 1));
	}
}
