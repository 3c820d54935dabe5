/*
 * Drives the friend screens under Robolectric against the test server held by the ServerRule
 * field. It covers profiles, following, friend requests, opening a chat, recent posts, user
 * search, refusing a request with blacklist and report, and failures once the server stops. Each
 * test builds the activity it needs with Robolectric.buildActivity and clicks views by resource
 * id. It then uses ServerRule.await to wait until asynchronous loads appear in views, adapters,
 * toasts or server-side lists read back through LogicProxy. ServerRule.login must come before
 * building any screen whose buttons depend on the session, because a profile reads the login state
 * when it loads.
 */
package com.talmeria.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.New_friendActivity;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.friends.AddFriendsApplayActivity;
import com.talmeria.main.zmit2.friends.FriendRecentActionActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.MyAttentionActivity;
import com.talmeria.main.zmit2.friends.SettingUserInfoActivity;
import com.talmeria.model.LogicProxy;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * JUnit rule supplying the test server; tests reach its state through server.server, to stop
	 * it or to read the reports it received.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Opens the profile named by the userName extra and returns only once the nickname view is
	 * non-empty, so callers can read fields that the profile's background load fills in.
	 */
	public static FriendsInfoActivity profile(String user) throws Throwable {
		FriendsInfoActivity profile = Robolectric.buildActivity(FriendsInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsInfoActivity.class).putExtra("userName", user))
				.setup().get();
		TextView nickname = (TextView) profile.findViewById(R.id.tv_nickname);
		// The nickname is the signal that the load finished; reading other views before this would
		// race with the background request.
		ServerRule.await(() -> nickname.getText().length() > 0);
		return profile;
	}

	/**
	 * Reads a TextView's text by id; a ClassCastException follows if the id names another kind of
	 * view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aProfileShowsTheUser() throws Throwable {
		FriendsInfoActivity profile = profile("bob");
		// The expected nickname and self-introduction are the values the test server holds for
		// bob.
		assertTrue(text(profile, R.id.tv_nickname).contains("鲍勃"));
		assertTrue(text(profile, R.id.tv_self_introduce_content).contains("跑步爱好者"));
	}

	@Test
	public void followingNeedsALoginThenShowsInTheFollowings() throws Throwable {
		FriendsInfoActivity profile = profile("carol");
		// Clicking follow with no login must not follow anyone; the profile starts LoginActivity
		// instead, read here as the next started activity.
		profile.findViewById(R.id.tv_attention_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		ServerRule.login("alice", "alice123");
		// A fresh profile is opened after logging in, because the first one was built without a
		// session.
		FriendsInfoActivity again = profile("carol");
		// Waiting for the "+关注" label makes the next click go from not-following to following.
		ServerRule.await(() -> "+关注".equals(text(again, R.id.tv_attention_btn)));
		again.findViewById(R.id.tv_attention_btn).performClick();
		// The follow is confirmed on the server by polling alice's attention list through
		// LogicProxy before the on-screen list is checked.
		ServerRule.await(() -> new LogicProxy().requestAttentionList("alice").getString("data").contains("carol"));
		MyAttentionActivity following = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		ListView list = (ListView) following.findViewById(R.id.lv_simple);
		// A count of 1 means carol is the only user alice follows at this point.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void aFriendRequestIsSeenAcceptedAndBothHaveTheContact() throws Throwable {
		ServerRule.login("carol", "carol123");
		FriendsInfoActivity profile = profile("alice");
		// For a non-friend the tv_addfriend view reads "加为好友"; for a friend the same view reads
		// "发消息", as aFriendsProfileOpensTheChat checks.
		ServerRule.await(() -> "加为好友".equals(text(profile, R.id.tv_addfriend)));
		profile.findViewById(R.id.tv_addfriend).performClick();
		// The intent the profile started is handed to AddFriendsApplayActivity, so that screen
		// receives whatever extras the profile put in it.
		Intent ask = shadowOf(profile).getNextStartedActivity();
		AddFriendsApplayActivity apply = Robolectric.buildActivity(AddFriendsApplayActivity.class, ask).setup().get();
		((EditText) apply.findViewById(R.id.et_content)).setText("我是卡罗尔");
		apply.findViewById(R.id.btn_submit).performClick();
		// The apply screen finishes once the request is sent, which is the point at which it is
		// safe to switch users.
		ServerRule.await(apply::isFinishing);

		ServerRule.login("alice", "alice123");
		New_friendActivity requests = Robolectric.buildActivity(New_friendActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.plvMyFriend);
		// The request is read from adapter position 1, so at least two rows must exist before the
		// click.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// The row view is bound through the adapter and its item_button is clicked, which accepts
		// the request without laying out the list.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_button).performClick();
		// Acceptance is checked on both sides: the server's contact list for alice must name
		// carol, and the local UserDao must hold carol.
		ServerRule.await(() -> new LogicProxy().requestMyContract("0803", "alice").getString("data").contains("carol"));
		ServerRule.await(() -> UserDao.getUser("carol") != null);
		JSONArray carols = new JSONArray(new LogicProxy().requestMyContract("0803", "alice").getString("data"));
		// Alice's contact list must hold exactly two entries after the accept.
		assertEquals(2, carols.length());
	}

	@Test
	public void aFriendsProfileOpensTheChat() throws Throwable {
		ServerRule.login("alice", "alice123");
		FriendsInfoActivity profile = profile("bob");
		// For an existing friend the click on tv_addfriend starts ChatActivity rather than the
		// apply screen.
		ServerRule.await(() -> "发消息".equals(text(profile, R.id.tv_addfriend)));
		profile.findViewById(R.id.tv_addfriend).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void aUsersRecentPostsAreListedAndARowOpensItsThread() throws Throwable {
		ServerRule.login("alice", "alice123");
		// From carol's profile the toolbar action menu_change_self_information leads to
		// SettingUserInfoActivity, whose recent-action button opens FriendRecentActionActivity;
		// each step is built from the previous screen's started intent.
		FriendsInfoActivity profile = profile("carol");
		((android.support.v7.widget.Toolbar) profile.findViewById(R.id.toolbar)).getMenu()
				.performIdentifierAction(R.id.menu_change_self_information, 0);
		Activity settings = Robolectric.buildActivity(SettingUserInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.btn_recent_action).performClick();
		Activity recent = Robolectric.buildActivity(FriendRecentActionActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.plv_listview);
		// Header and footer views count as list items, so data rows exist only when getCount
		// exceeds their sum.
		ServerRule.await(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first data row comes right after the header views; with one header, for example, it
		// is position 1.
		int row = list.getHeaderViewsCount();
		// The title is read from a freshly bound row view and later compared with the title extra
		// in the PostContentActivity intent.
		String title = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_title)).getText().toString();
		// performItemClick with a null view still calls the list's item-click listener for that
		// position.
		list.performItemClick(null, row, 0);
		Intent thread = shadowOf(recent).getNextStartedActivity();
		assertEquals(com.talmeria.main.zmit2.commom.PostContentActivity.class.getName(), thread.getComponent().getClassName());
		// The length check stops two empty titles from passing as equal.
		assertTrue(title.length() > 0 && title.equals(thread.getStringExtra("title")));
	}

	@Test
	public void aUserSearchFindsTheUserAndOpensTheProfile() throws Throwable {
		// The search screen is built with the flag extra set to 1 and without any login.
		com.talmeria.main.zmit2.friends.SearchFriendsActivity search = Robolectric.buildActivity(
				com.talmeria.main.zmit2.friends.SearchFriendsActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("car");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.lv_simple);
		// The query "car" must match exactly one user, whose row is then opened.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking the row's mit_userinfo view must start FriendsInfoActivity with userName set to
		// carol.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mit_userinfo).performClick();
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(FriendsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("carol", profile.getStringExtra("userName"));
	}

	@Test
	public void aRequestIsRefusedAndTheAskerBlacklistedAndReported() throws Throwable {
		ServerRule.login("carol", "carol123");
		// Carol's request is sent straight through LogicProxy, skipping the apply screen, so that
		// alice has a pending request.
		new LogicProxy().requestAddFriendsApply("carol", "alice", "hi");
		ServerRule.login("alice", "alice123");
		// Index 0 is taken as carol's request; its num_user_id and msg_id become the apply
		// screen's extras.
		org.json.JSONObject request = new JSONArray(new LogicProxy().requestNewFriends("alice").getString("data")).getJSONObject(0);
		com.talmeria.main.zmit2.chat.activity.ChatMsgFriendsApplyActivity apply = Robolectric.buildActivity(
				com.talmeria.main.zmit2.chat.activity.ChatMsgFriendsApplyActivity.class,
				new Intent().putExtra("userpic", "").putExtra("username", "carol").putExtra("applyinfo", "hi")
						.putExtra("numeral_friend_id", request.getString("num_user_id")).putExtra("msg_id", request.getString("msg_id")))
				.setup().get();
		apply.findViewById(R.id.tv_refuse).performClick();
		// The refusal is confirmed when alice's pending list on the server becomes empty.
		ServerRule.await(() -> new JSONArray(new LogicProxy().requestNewFriends("alice").getString("data")).length() == 0);
		apply.findViewById(R.id.tv_add_blacklist).performClick();
		// The blacklist and report buttons on the same screen still act on carol after the
		// refusal.
		ServerRule.await(() -> new LogicProxy().requestBlackList("alice").getString("data").contains("carol"));
		apply.findViewById(R.id.tv_reporteduser).performClick();
		com.talmeria.main.zmit2.friends.ReportedUserActivity report = Robolectric.buildActivity(
				com.talmeria.main.zmit2.friends.ReportedUserActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
		ListView reasons = (ListView) report.findViewById(R.id.lv_reasons);
		// The first reason is checked before commit, so the report has a reason to send.
		reasons.setItemChecked(0, true);
		report.findViewById(R.id.btn_commit).performClick();
		ServerRule.await(() -> !server.server.reports.isEmpty());
		// The second field of the first stored report must start with the reported user's name.
		assertTrue(server.server.reports.get(0)[1].startsWith("carol"));
	}

	@Test
	public void requestsNewMailAnApplyAndAProfileTheServerDoesNotAnswerEndTheirWaitAndSaySo() throws Throwable {
		ServerRule.login("carol", "carol123");
		new LogicProxy().requestAddFriendsApply("carol", "alice", "我是卡罗尔");
		ServerRule.login("alice", "alice123");
		New_friendActivity requests = Robolectric.buildActivity(New_friendActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.plvMyFriend);
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		com.talmeria.main.zmit2.chat.activity.NewMessage mail = Robolectric.buildActivity(
				com.talmeria.main.zmit2.chat.activity.NewMessage.class).setup().get();
		ListView mails = (ListView) mail.findViewById(R.id.plvMyFriend);
		ServerRule.await(() -> mails.getAdapter() != null);
		server.server.stop();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.network_error);
		ServerRule.pullToRefresh(list, 1);
		assertEquals(failed, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The reset makes the next check prove that the mail list raised its own error toast
		// rather than leaving the earlier one.
		org.robolectric.shadows.ShadowToast.reset();
		ServerRule.pullToRefresh(mails, 0);
		assertEquals(failed, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		AddFriendsApplayActivity apply = Robolectric.buildActivity(AddFriendsApplayActivity.class,
				new Intent().putExtra("userName", "carol")).setup().get();
		apply.findViewById(R.id.btn_submit).performClick();
		// A count of 2 is the mail list's toast since the reset plus the apply screen's toast.
		ServerRule.await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2);
		assertEquals(failed, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Bob's profile is built directly rather than through profile(), because its nickname
		// never loads; the wait is on the "暂无数据" toast instead.
		Robolectric.buildActivity(FriendsInfoActivity.class, new Intent().putExtra("userName", "bob")).setup();
		ServerRule.await(() -> "暂无数据".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// No Dialog may remain showing, so a failed profile load must not leave a loading dialog
		// up.
		assertTrue(!ServerRule.showing(android.app.Dialog.class));
	}
}
