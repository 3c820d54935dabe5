package com.talmeria.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.forumChina.activity.NewPostingActivity;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.model.LogicProxy;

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
		post.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(post::isFinishing);
		JSONArray threads = new JSONArray(new LogicProxy().requestArticleListByBoard(101, 1, 20, 1).getString("data"));
		assertEquals("新帖子", threads.getJSONObject(1).getString("title"));
	}

	@Test
	public void loggedOutSendingOpensTheLogin() {
		NewPostingActivity post = newThread();
		((EditText) post.findViewById(R.id.et_title)).setText("t");
		((EditText) post.findViewById(R.id.et_content)).setText("c");
		post.findViewById(R.id.toolbar_right_text).performClick();
		Intent login = shadowOf(post).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(12345, login.getIntExtra("postcontent", 0));
	}

	@Test
	public void aReplyToAThreadIsAddedAndAnsweredWithResultFive() throws Throwable {
		ServerRule.login("bob", "bob123");
		PostingActivity reply = Robolectric.buildActivity(PostingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostingActivity.class).putExtra("flag", 0)
						.putExtra("contentFlag", 1).putExtra("boardId", "101").putExtra("articleId", "3")
						.putExtra("boardName", "新闻中心").putExtra("boardNameEn", "News").putExtra("content", "")
						.putExtra("title", "本周新闻回顾").putExtra("huifulouzhu", true))
				.setup().get();
		((EditText) reply.findViewById(R.id.et_content)).setText("我也来说两句");
		reply.findViewById(R.id.toolbar_right_text).performClick();
		ServerRule.await(reply::isFinishing);
		assertEquals(5, shadowOf(reply).getResultCode());
		assertTrue(new LogicProxy().requestGroupArticle(101, 3, 1, 20, 1).getString("data").contains("我也来说两句"));
	}
}
