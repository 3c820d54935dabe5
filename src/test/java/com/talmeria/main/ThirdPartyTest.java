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

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
	@Rule
	public ServerRule server = new ServerRule();

	@After
	public void signOut() {
		System.clearProperty("signin.facebook");
	}

	private static String bound() throws Throwable {
		return new LogicProxy().requestUserBoundList("1204").getString("data");
	}

	@Test
	public void theOtherAccountsScreenBindsAndUnbindsFacebook() throws Throwable {
		ServerRule.login("alice", "alice123");
		System.setProperty("signin.facebook", "1001");
		OtherLoginActivity accounts = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
		CompoundButton facebook = (CompoundButton) accounts.findViewById(R.id.switch1);
		ServerRule.await(() -> facebook.isEnabled());
		facebook.setChecked(true);
		ServerRule.await(() -> bound().contains("facebook_1001"));
		facebook.setChecked(false);
		ServerRule.await(() -> !bound().contains("facebook_1001"));
	}

	@Test
	public void anUnboundAccountBindsAnOldUserAndLogsIn() throws Throwable {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		System.setProperty("signin.facebook", "2002");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_facebook).performClick();
		ServerRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent select = shadowOf(login).getNextStartedActivity();
		assertEquals(UserSelect.class.getName(), select.getComponent().getClassName());
		assertEquals("facebook_2002", select.getStringExtra("UUID"));
		UserSelect user = Robolectric.buildActivity(UserSelect.class, select).setup().get();
		user.findViewById(R.id.user_select_oldUser_button).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.bind_account_dialog_username)).setText("bob");
		((EditText) dialog.findViewById(R.id.bind_account_dialog_password)).setText("bob123");
		dialog.findViewById(R.id.bind_account_dialog_select).performClick();
		ServerRule.await(() -> StaticString.isLogin);
		assertEquals("bob", StaticString.user_name);
		assertTrue(bound().contains("facebook_2002"));
	}

	@Test
	public void anUnboundAccountMakesANewUserThatIsLoggedIn() throws Throwable {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AlterUserNameAndEmail make = Robolectric.buildActivity(AlterUserNameAndEmail.class,
				new Intent().putExtra("UUID", "qzone_Q9").putExtra("type", "5").putExtra("typeName", "qzone")).setup().get();
		((EditText) make.findViewById(R.id.alter_username_text)).setText("erin");
		((EditText) make.findViewById(R.id.alter_email_text)).setText("erin@example.com");
		make.findViewById(R.id.alter_name_define).performClick();
		ServerRule.await(() -> StaticString.isLogin);
		assertEquals("erin", StaticString.user_name);
		assertTrue(StaticString.isNewUser);
		assertEquals("!@#$%", StaticString.user_passwd_new_user);
		assertTrue(bound().contains("qzone_Q9"));
	}

	@Test
	public void theWeChatAnswerReachesTheScreenThatWaitsForIt() {
		OtherLoginActivity.mResp = null;
		Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("_wxapi_sendauth_resp_code", "CODE7")).setup();
		assertEquals("CODE7", ((com.tencent.mm.sdk.modelmsg.SendAuth.Resp) OtherLoginActivity.mResp).code);
	}
}
