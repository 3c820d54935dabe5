/*
 * Checks that DatasFactory turns the test server's answers into ArticleBean and BoardBean lists.
 * It covers stick articles, hot topics, hot articles, hot boards, highlights, carousel pictures,
 * and empty lists once the server is stopped. The factory comes from getInstance, and each list is
 * compared with the values the server returns for the given codes.
 */
package com.talmeria.main.zmit2.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmeria.ServerRule;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.model.StaticString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatasFactoryTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final DatasFactory factory = DatasFactory.getInstance();

	@Test
	public void stickArticlesLeadWithThePictureRowOnTheFirstPageOnly() {
		List<ArticleBean> first = factory.loadStickArticles("0101", 0);
		assertEquals(StaticString.BASE_URL + "/img/photo1.png", first.get(0).getImgUrl());
		assertEquals("1", first.get(0).getArticleId());
		// The first page holds the picture row plus six text articles, 7 entries in all; the
		// picture's URL is BASE_URL followed by the server's relative path.
		assertEquals(1 + 6, first.size());
		// Text rows carry no image URL, only title, reply/reading counts and the English board
		// name.
		assertNull(first.get(1).getImgUrl());
		assertEquals("城市灯光节开幕", first.get(1).getTitle());
		assertEquals("1/900", first.get(1).getReplyAndReading());
		assertEquals("PhotoNews", first.get(1).getBoardNameEn());
		// Page 1 gives an empty list, so the picture row is not repeated there.
		assertTrue(factory.loadStickArticles("0101", 1).isEmpty());
	}

	@Test
	public void hotListsAreOrderedByRepliesReadsAndOnlineUsers() {
		List<ArticleBean> topics = factory.loadHotArticles("0102");
		assertEquals("数字接龙", topics.get(0).getTitle());
		// For a hot topic the group id equals the article id.
		assertEquals(topics.get(0).getGroupId(), topics.get(0).getArticleId());
		List<ArticleBean> articles = factory.loadHotArticles("0103");
		assertEquals("站务公告", articles.get(0).getTitle());
		List<BoardBean> boards = factory.loadHotBoards("0104");
		assertEquals(366, boards.get(0).getBoardID());
		assertEquals("alice", boards.get(0).getModerators());
		assertEquals(2, boards.get(0).getThemeNum());
		// The board is not marked as a favourite.
		assertFalse(boards.get(0).isFav());
	}

	@Test
	public void highlightsAndCarouselComeFromTheirSectionAndBoard() {
		List<ArticleBean> news = factory.loadHighlights("0402", 1);
		assertEquals(3, news.size());
		assertEquals("101", news.get(0).getBoardId());
		// The carousel is loaded by board number 366, not by a section code.
		List<ArticleBean> pictures = factory.loadViewPagerPics(366);
		assertEquals(2, pictures.size());
		assertEquals("图片新闻", pictures.get(0).getBoardName());
		assertEquals(StaticString.BASE_URL + "/img/photo1.png", pictures.get(0).getPicList().get(0));
	}

	@Test
	public void anUnreachableServerGivesEmptyLists() {
		// With the server stopped the load methods return empty lists rather than throwing.
		server.server.stop();
		assertTrue(factory.loadStickArticles("0101", 0).isEmpty());
		assertTrue(factory.loadHotBoards("0104").isEmpty());
	}
}
