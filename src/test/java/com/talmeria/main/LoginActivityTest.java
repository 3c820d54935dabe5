/*
 * Exercises LoginActivity against the test server. It covers a refused password, a successful
 * login and the state it leaves behind, and the links to registration and password recovery. It
 * also checks that a login, including one through a bound Facebook account, survives
 * ServerRule.restart. Success is checked through StaticString's static fields, the chat user on
 * AppApplication, the login preferences, the started MsgService, the result intent and the last
 * broadcast.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.register.PhoneNumberRegisterAcitvity;
import com.talmeria.main.zmit2.register.ReturnPasswordActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void aWrongPasswordIsRefusedWithTheServersReason() throws Throwable {
		LoginActivity login = ServerRule.login("alice", "wrong");
		// The toast shows the server's refusal message. The screen must stay open and
		// StaticString.isLogin must stay false.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(StaticString.isLogin);
	}

	@Test
	public void aLoginSetsTheStateStartsTheChatAndAnswersTheWaitingScreen() throws Throwable {
		LoginActivity login = ServerRule.login("alice", "alice123");
		assertTrue(login.isFinishing());
		assertTrue(StaticString.isLogin);
		assertEquals("alice", StaticString.user_name);
		assertEquals("爱丽丝", StaticString.nickname);
		assertEquals("alice", AppApplication.getApp().getChatUser().getUser_id());
		SharedPreferences prefs = login.getSharedPreferences("login", Activity.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("isLogin", false));
		assertEquals("alice", prefs.getString("username", ""));
		// The chat service start is read from the shadow application's started services.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), chat.getComponent().getClassName());
		// The result intent carries fanhui 109. The last broadcast repeats it and also sets aaaa
		// to 1; these values are compared as given.
		assertEquals(109, shadowOf(login).getResultIntent().getIntExtra("fanhui", 0));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast sent is checked.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals(LoginActivity.LOGIN_BROADCAST, answer.getAction());
		assertEquals(109, answer.getIntExtra("fanhui", 0));
		assertEquals(1, answer.getIntExtra("aaaa", 0));
	}

	@Test
	public void theLoginScreenLeadsToRegistrationAndPasswordRecovery() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		assertEquals(PhoneNumberRegisterAcitvity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.tv_forget_password).performClick();
		assertEquals(ReturnPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.finish();
	}

	@Test
	public void aLoginOutlivesARestartOfTheApp() throws Throwable {
		ServerRule.login("alice", "alice123");
		// The chat user is restored after the restart without blocking, so the test waits for it
		// rather than asserting at once.
		AppApplication restarted = ServerRule.restart();
		ServerRule.await(() -> "alice".equals(restarted.getChatUser().getUser_id()));
		assertTrue(StaticString.isLogin);
	}

	@Test
	public void aLoginWithABoundFacebookAccountOutlivesARestartToo() throws Throwable {
		// The setup goes through LogicProxy alone: log in as alice, bind facebook_3003 to her
		// account, then log out. The Facebook button must then find the binding on its own.
		new LogicProxy().requestLogin("alice", "alice123", 0, "");
		new LogicProxy().requestBound("1205", "facebook_3003", "1");
		new LogicProxy().getLogoutData();
		// The property value 3003 matches the bound id facebook_3003. It is cleared in finally so
		// it cannot carry into later tests.
		System.setProperty("signin.facebook", "3003");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.btn_facebook).performClick();
			ServerRule.await(() -> login.isFinishing());
		} finally {
			System.clearProperty("signin.facebook");
		}
		// The nickname shows that the Facebook sign-in logged in as alice.
		assertEquals("爱丽丝", StaticString.nickname);
		AppApplication restarted = ServerRule.restart();
		ServerRule.await(() -> "alice".equals(restarted.getChatUser().getUser_id()));
	}
}
