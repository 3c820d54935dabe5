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

	/** Opens a thread; its first page comes as slowly as over a phone's network, after the first frame. */
	static PostContentActivity open(ServerRule server, String boardId, String groupId, String articleId) throws Throwable {
		server.server.gate = new java.util.concurrent.CountDownLatch(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostContentActivity.class).putExtra("boardId", boardId)
				.putExtra("groupId", groupId).putExtra("articleId", articleId).putExtra("title", "t")
				.putExtra("boardName", "新闻中心").putExtra("flag", 1);
		PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, intent).setup().get();
		server.server.gate.countDown();
		server.server.gate = null;
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return thread;
	}

	static String content(ListView list, int row) {
		return ((TextView) ((android.view.ViewGroup) list.getAdapter().getView(row, null, list)
				.findViewById(R.id.ll_post_content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void aThreadShowsItsPosts() throws Throwable {
		PostContentActivity thread = open(server, "101", "3", "3");
		ListView list = (ListView) thread.findViewById(R.id.lv_list);
		assertTrue(content(list, 1).contains("本周新闻回顾"));
		assertTrue(content(list, 2).contains("谢谢整理"));
	}

	@Test
	public void replyingNeedsALoginThenOpensTheReplyScreen() throws Throwable {
		PostContentActivity thread = open(server, "101", "3", "3");
		thread.findViewById(R.id.tv_posting).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		ServerRule.login("bob", "bob123");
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
		ServerRule.await(() -> new LogicProxy().getConllectionData("1002", "bob", "1", "0", "50").getString("data").contains("本周新闻回顾"));
	}
}
