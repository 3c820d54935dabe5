/*
 * Tests third-party sign-in. It covers binding and unbinding Facebook and WeChat from
 * OtherLoginActivity's switches, a WeChat sign-in bound to an existing user through UserSelect,
 * and a new account made through AlterUserNameAndEmail. It also covers both of those flows with
 * the server stopped. The signin.facebook and signin.weixin system properties supply the
 * third-party ids, and signOut clears them after every test. Bindings are verified on the server
 * through the bound list read with LogicProxy. WeChat's answer is played by building
 * WXEntryActivity from the intent the screen started.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.forumChina.wxapi.WXEntryActivity;
import com.talmeria.main.zmit2.jiaye.OtherLoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
	@Rule
	public ServerRule server = new ServerRule();

	@After
	public void signOut() {
		System.clearProperty("signin.facebook");
		System.clearProperty("signin.weixin");
	}

	/** WeChat answers the app's entry screen, which the sign-in started from screen; then screen is back. */
	private static void weChatAnswers(org.robolectric.android.controller.ActivityController<?> screen) throws Throwable {
		// The wait ends once the screen has started an activity, whose intent is then handed to
		// WXEntryActivity.
		ServerRule.await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
		// Pausing and resuming makes the screen react to the answer as it would when it returns to
		// the foreground.
		screen.pause().resume();
	}

	/** The screen answers its switches once it has its bound list: waits for that. */
	private static void answering(CompoundButton toggle) throws Throwable {
		// Reads CompoundButton's private listener field by reflection. setChecked only reaches a
		// listener that is set, so flipping the switch earlier would send no bind request.
		java.lang.reflect.Field listener = CompoundButton.class.getDeclaredField("mOnCheckedChangeListener");
		listener.setAccessible(true);
		ServerRule.await(() -> listener.get(toggle) != null);
	}

	private static String bound() throws Throwable {
		// Returns the raw data string of the bound-account list; tests search it with contains,
		// for example for facebook_1001.
		return new LogicProxy().requestUserBoundList("1204").getString("data");
	}

	@Test
	public void theOtherAccountsScreenBindsAndUnbindsFacebookOnItsRow() throws Throwable {
		ServerRule.login("alice", "alice123");
		// The value 1001 shows up as facebook_1001 in the bound list checked below.
		System.setProperty("signin.facebook", "1001");
		OtherLoginActivity accounts = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
		CompoundButton facebook = (CompoundButton) accounts.findViewById(R.id.switch1);
		android.view.ViewGroup row = (android.view.ViewGroup) facebook.getParent();
		// The switch's row must carry the Facebook label as its first child, which ties switch1 to
		// Facebook.
		assertEquals("Facebook", ((android.widget.TextView) row.getChildAt(0)).getText().toString());
		android.widget.TextView state = (android.widget.TextView) row.findViewById(R.id.tv_facebook);
		answering(facebook);
		facebook.setChecked(true);
		// All three conditions must hold in one poll: the server lists facebook_1001, the latest
		// toast is the bind-success text, and the row's state text reads "已绑定".
		ServerRule.await(() -> bound().contains("facebook_1001") && "绑定成功".equals(ShadowToast.getTextOfLatestToast())
				&& "已绑定".equals(state.getText().toString()));
		facebook.setChecked(false);
		ServerRule.await(() -> !bound().contains("facebook_1001"));
	}

	@Test
	public void theOtherAccountsScreenBindsAndUnbindsWeChatThroughItsWebApi() throws Throwable {
		ServerRule.login("alice", "alice123");
		// The value WXC1 shows up as weixin_wxWXC1 in the bound list.
		System.setProperty("signin.weixin", "WXC1");
		org.robolectric.android.controller.ActivityController<OtherLoginActivity> screen =
				Robolectric.buildActivity(OtherLoginActivity.class).setup();
		CompoundButton wechat = (CompoundButton) screen.get().findViewById(R.id.switch5);
		answering(wechat);
		wechat.setChecked(true);
		weChatAnswers(screen);
		ServerRule.await(() -> bound().contains("weixin_wxWXC1") && "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		wechat.setChecked(false);
		ServerRule.await(() -> !bound().contains("weixin_wxWXC1"));
	}

	/** The login screen as a screen that waits for "fanhui" 109 starts it. */
	private static org.robolectric.android.controller.ActivityController<LoginActivity> loginScreen() {
		// The login screen is built with READ_PHONE_STATE already held and with fanhui 109 in its
		// intent; answered checks for the same value.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fanhui", 109)).setup();
	}

	/** The login screen is back after a sign-in finished elsewhere: it answers its caller and closes. */
	private static void answered(org.robolectric.android.controller.ActivityController<LoginActivity> login) {
		// Pausing and resuming stands for the user coming back to this screen after the sign-in
		// completed in another activity.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
		assertEquals(109, shadowOf(login.get()).getResultIntent().getIntExtra("fanhui", 0));
	}

	@Test
	public void anUnboundWeChatSignInBindsAnOldUserAndTheLoginScreenAnswers() throws Throwable {
		System.setProperty("signin.weixin", "WXC2");
		org.robolectric.android.controller.ActivityController<LoginActivity> login = loginScreen();
		login.get().findViewById(R.id.btn_wechat).performClick();
		weChatAnswers(login);
		// For an account nobody has bound yet, the login screen goes on to start UserSelect with
		// the UUID weixin_wxWXC2.
		ServerRule.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		Intent select = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(UserSelect.class.getName(), select.getComponent().getClassName());
		assertEquals("weixin_wxWXC2", select.getStringExtra("UUID"));
		UserSelect user = Robolectric.buildActivity(UserSelect.class, select).setup().get();
		bindToBob(user);
		// Binding to bob logs in as bob and records the WeChat id on the server.
		ServerRule.await(() -> StaticString.isLogin);
		assertEquals("bob", StaticString.user_name);
		assertTrue(bound().contains("weixin_wxWXC2"));
		answered(login);
	}

	/** Binds the sign-in to bob's existing account through the old-user dialog. */
	static void bindToBob(UserSelect user) {
		user.findViewById(R.id.user_select_oldUser_button).performClick();
		// The latest dialog is the one the old-user button just opened, so the fields are looked
		// up in it rather than in the activity.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.bind_account_dialog_username)).setText("bob");
		((EditText) dialog.findViewById(R.id.bind_account_dialog_password)).setText("bob123");
		dialog.findViewById(R.id.bind_account_dialog_select).performClick();
	}

	@Test
	public void anUnboundAccountMakesANewUserThatIsLoggedInAndTheLoginScreenAnswers() throws Throwable {
		org.robolectric.android.controller.ActivityController<LoginActivity> login = loginScreen();
		// AlterUserNameAndEmail is built directly with a UUID, type and typeName, which stand in
		// for the extras a sign-in passes.
		AlterUserNameAndEmail make = Robolectric.buildActivity(AlterUserNameAndEmail.class,
				new Intent().putExtra("UUID", "qzone_Q9").putExtra("type", "5").putExtra("typeName", "qzone")).setup().get();
		((EditText) make.findViewById(R.id.alter_username_text)).setText("erin");
		((EditText) make.findViewById(R.id.alter_email_text)).setText("erin@example.com");
		make.findViewById(R.id.alter_name_define).performClick();
		ServerRule.await(() -> StaticString.isLogin);
		assertEquals("erin", StaticString.user_name);
		// A new account is flagged with StaticString.isNewUser, and the fixed value below is
		// stored in user_passwd_new_user.
		assertTrue(StaticString.isNewUser);
		assertEquals("!@#$%", StaticString.user_passwd_new_user);
		assertTrue(bound().contains("qzone_Q9"));
		answered(login);
	}

	@Test
	public void aBindOrANewAccountTheServerDoesNotAnswerSaysSoAndEndsItsWait() throws Throwable {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The server is stopped before either screen is built, so both the bind and the new
		// account fail and must each show the system-error toast.
		server.server.stop();
		Intent account = new Intent().putExtra("UUID", "qzone_Q8").putExtra("type", "5").putExtra("typeName", "qzone");
		UserSelect user = Robolectric.buildActivity(UserSelect.class, account).setup().get();
		bindToBob(user);
		ServerRule.await(() -> "系统错误，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// The reset makes the next wait require a fresh toast from AlterUserNameAndEmail.
		ShadowToast.reset();
		// The same account intent is reused for the second screen.
		AlterUserNameAndEmail make = Robolectric.buildActivity(AlterUserNameAndEmail.class, account).setup().get();
		((EditText) make.findViewById(R.id.alter_username_text)).setText("erin");
		((EditText) make.findViewById(R.id.alter_email_text)).setText("erin@example.com");
		make.findViewById(R.id.alter_name_define).performClick();
		ServerRule.await(() -> "系统错误，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// No LoadingData view may remain showing after both failures.
		assertTrue(!ServerRule.showing(com.talmeria.main.zmit2.home.LoadingData.class));		// Their workers end once they have answered.
		ServerRule.awaitWorkersEnd(UserSelect.class, AlterUserNameAndEmail.class);
	}
}
