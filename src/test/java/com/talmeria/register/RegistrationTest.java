/*
 * Drives the registration and password-recovery screens end to end under Robolectric by clicking
 * their buttons and typing into their fields, while the server rule answers their requests and
 * keeps a list of the messages it has sent. In each flow a click leaves an intent behind, and next
 * builds the screen that intent names from it. Answers arrive off the click, so tests poll with
 * ServerRule.await instead of asserting at once. Codes are read back from the sent messages by
 * lastCode, and login state is checked through StaticString's static fields.
 */
package com.talmeria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.register.InputAuthActivity;
import com.talmeria.main.zmit2.register.NewPasswordActivity;
import com.talmeria.main.zmit2.register.PhoneNumberRegisterAcitvity;
import com.talmeria.main.zmit2.register.RegisterSuccessActivity;
import com.talmeria.main.zmit2.register.ReturnEmailActivity;
import com.talmeria.main.zmit2.register.ReturnEmailNextActivity;
import com.talmeria.main.zmit2.register.ReturnPhoneActivity;
import com.talmeria.main.zmit2.register.SelectCountryActivity;
import com.talmeria.main.zmit2.register.UserSettingActivity;
import com.talmeria.model.StaticString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Under Robolectric, activities, toasts and started intents can be inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * JUnit applies the rule around each test method; tests reach its server through server.server
	 * and its static helpers.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Starts the screen that a's last startActivity named. */
	private static <T extends Activity> T next(Activity a, Class<T> type) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so the next call
		// sees the one after it; if nothing was started it gives null and the following line
		// throws a NullPointerException instead of failing the assertion.
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The class name is checked before building, so a click that opened the wrong screen fails
		// here with both names shown.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the activity comes back
		// on screen holding the intent's extras, as if the system had launched it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Replaces the field's whole text; the cast throws ClassCastException if the id names a view
	 * that is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The code last sent to a phone or an e-mail address, from the stand-in's text. */
	private String lastCode() {
		// Takes the newest entry, whose second element is the message text; on an empty list the
		// index is -1 and the call throws.
		String[] text = server.server.sent.get(server.server.sent.size() - 1);
		// Everything after the first full-width colon is returned, so "注册验证码：123456" gives
		// "123456"; with no such colon indexOf gives -1 and the whole text comes back.
		return text[1].substring(text[1].indexOf('：') + 1);
	}

	/**
	 * LoginActivity is started with a postcontent extra, and the end of the test requires it to
	 * finish without starting anything once registration has succeeded.
	 */
	@Test
	public void registeringFromTheLoginScreenCreatesAnAccountThatIsLoggedInOnTheScreenThatAsked() throws Throwable {
		// Granted before any activity is built, so code that checks READ_PHONE_STATE finds it
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The controller is kept, not just the activity, so the login screen can be paused and
		// resumed after the flow.
		org.robolectric.android.controller.ActivityController<com.talmeria.main.LoginActivity> login = Robolectric.buildActivity(
				com.talmeria.main.LoginActivity.class, new Intent().putExtra("postcontent", 12345)).setup();
		login.get().findViewById(R.id.tv_register).performClick();
		PhoneNumberRegisterAcitvity phone = next(login.get(), PhoneNumberRegisterAcitvity.class);
		// Only digits are typed, so the number passes the server's format check, unlike the
		// hyphenated numbers in aMalformedNumberIsRefusedWithTheServersReason.
		type(phone, R.id.countryEt, "13900000009");
		phone.findViewById(R.id.get).performClick();
		// peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued for
		// next to take.
		ServerRule.await(() -> shadowOf(phone).peekNextStartedActivity() != null);
		InputAuthActivity auth = next(phone, InputAuthActivity.class);
		// The typed code always differs from the one sent: if the sent code is 000000 it types
		// 111111, otherwise 000000, so the toast must be the wrong-code message.
		type(auth, R.id.auth_input, "000000".equals(lastCode()) ? "111111" : "000000");
		auth.findViewById(R.id.auth_next).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// The same screen is reused, and this time the code that was sent moves it on to the user
		// settings.
		type(auth, R.id.auth_input, lastCode());
		auth.findViewById(R.id.auth_next).performClick();
		UserSettingActivity settings = next(auth, UserSettingActivity.class);
		type(settings, R.id.name_input, "dave");
		type(settings, R.id.pass_input, "dave123");
		type(settings, R.id.email_input, "dave@example.com");
		settings.findViewById(R.id.submit).performClick();
		ServerRule.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
		RegisterSuccessActivity success = next(settings, RegisterSuccessActivity.class);
		// Registration must leave the new user logged in, with the static flag and name set by the
		// time the success screen exists.
		assertTrue(StaticString.isLogin);
		assertEquals("dave", StaticString.user_name);
		assertTrue(((android.widget.TextView) success.findViewById(R.id.regiser_name)).getText().toString().contains("dave"));
		success.findViewById(R.id.go_home).performClick();
		// Pausing and resuming reruns the login screen's resume logic; the checks require it to
		// have finished and to have started no other screen.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
		assertEquals(null, shadowOf(login.get()).getNextStartedActivity());
	}

	/**
	 * UserSettingActivity is built directly, so the phone number and area code the phone screen
	 * would leave are set in its static fields first.
	 */
	@Test
	public void aTakenUserNameIsRefused() throws Throwable {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PhoneNumberRegisterAcitvity.phoneNum = "13900000008";
		PhoneNumberRegisterAcitvity.area_code = "86";
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		// The name alice must already be taken on the server, so the tips line shows the
		// taken-name message and no login happens.
		type(settings, R.id.name_input, "alice");
		type(settings, R.id.pass_input, "alice999");
		type(settings, R.id.email_input, "other@example.com");
		settings.findViewById(R.id.submit).performClick();
		android.widget.TextView tips = (android.widget.TextView) settings.findViewById(R.id.name_tips);
		// The tips text changes only after the server answers, so it is polled.
		ServerRule.await(() -> "该用户名已经被使用".equals(tips.getText().toString()));
		assertFalse(StaticString.isLogin);
	}

	/**
	 * A 360 by 640 dp screen gives the list, the side index and the filter field real sizes to
	 * compare.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCountryIsPickedBesideANarrowIndexNarrowedByAFilterAndComesBackToRegistration() throws Throwable {
		PhoneNumberRegisterAcitvity phone = Robolectric.buildActivity(PhoneNumberRegisterAcitvity.class).setup().get();
		phone.findViewById(R.id.select_country).performClick();
		Intent asked = shadowOf(phone).getNextStartedActivity();
		SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, asked).setup().get();
		// Runs posted layout and adapter work so rows and widths exist before they are measured.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) countries.findViewById(R.id.country_lvcountry);
		android.view.View index = countries.findViewById(R.id.sidrbar), heading = countries.findViewById(R.id.title_layout);
		// The list must show more than one row, and the index must lie to its right and be under a
		// quarter of its width: a 300 px list allows an index of at most 74 px.
		assertTrue(list.getChildCount() > 1 && index.getWidth() * 4 < list.getWidth() && index.getLeft() >= list.getRight());
		assertTrue(countries.findViewById(R.id.filter_edit).getGlobalVisibleRect(new android.graphics.Rect()) && heading.isShown());
		// The view with id dialog must stay hidden while nothing has been touched.
		assertFalse(countries.findViewById(R.id.dialog).isShown());
		assertEquals("澳大利亚", ((com.talmeria.main.zmit2.bean.CountryBean) list.getAdapter().getItem(0)).getName()); // by pinyin
		((EditText) countries.findViewById(R.id.filter_edit)).setText("火星");
		android.widget.TextView none = (android.widget.TextView) countries.findViewById(R.id.title_layout_no_friends);
		// A filter with no match hides the heading and shows a non-empty message in its place.
		assertTrue(none.isShown() && none.getText().length() > 0 && !heading.isShown());
		((EditText) countries.findViewById(R.id.filter_edit)).setText("日本");
		// Filtering by one country's name leaves exactly one row, so position 0 is that country.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The picker's result code and intent are handed to the phone screen by hand, matched to
		// the intent that started the picker.
		shadowOf(phone).receiveResult(asked, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("+81", ((android.widget.TextView) phone.findViewById(R.id.countryZoneTv)).getText().toString());
	}

	/**
	 * 13900000001 must be unregistered, and 13800000001 must belong to alice, whose password was
	 * alice123; after the change only the new password logs in.
	 */
	@Test
	public void aPasswordRecoveredByPhoneLogsInAndTheOldOneNoLonger() throws Throwable {
		ReturnPhoneActivity phone = Robolectric.buildActivity(ReturnPhoneActivity.class).setup().get();
		// On this screen the username field takes the phone number, as its hint shows.
		assertEquals("手机号", ((EditText) phone.findViewById(R.id.username)).getHint().toString());
		type(phone, R.id.username, "13900000001");
		phone.findViewById(R.id.return_phone_fire).performClick();
		ServerRule.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		type(phone, R.id.username, "13800000001");
		phone.findViewById(R.id.return_phone_fire).performClick();
		// Waits until a message has been sent; lastCode then reads the newest, the recovery code.
		ServerRule.await(() -> !server.server.sent.isEmpty());
		type(phone, R.id.password, lastCode());
		// The code is taken once the screen has the server's answer, as a user tries again after "验证码错误".
		ServerRule.await(() -> {
			// Each poll clicks once more, and the loop ends on the first click that has started
			// NewPasswordActivity.
			phone.findViewById(R.id.return_phone_submit).performClick();
			return shadowOf(phone).peekNextStartedActivity() != null;
		});
		NewPasswordActivity password = next(phone, NewPasswordActivity.class);
		// The ids username and password name the new password and its repeat on this screen, so
		// both get the same text.
		type(password, R.id.username, "newpass1");
		type(password, R.id.password, "newpass1");
		password.findViewById(R.id.return_phone_submit).performClick();
		ServerRule.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// ServerRule.login logs in through the login screen, and StaticString.isLogin shows
		// whether it succeeded.
		ServerRule.login("alice", "alice123");
		assertFalse(StaticString.isLogin);
		ServerRule.login("alice", "newpass1");
		assertTrue(StaticString.isLogin);
	}

	/**
	 * The hyphens make both numbers fail the server's digits-only check, so the registration and
	 * recovery screens must both toast its reason.
	 */
	@Test
	public void aMalformedNumberIsRefusedWithTheServersReason() throws Throwable {
		PhoneNumberRegisterAcitvity phone = Robolectric.buildActivity(PhoneNumberRegisterAcitvity.class).setup().get();
		type(phone, R.id.countryEt, "139-0000-0009");
		phone.findViewById(R.id.get).performClick();
		ServerRule.await(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		// Clears recorded toasts so the second wait cannot pass on the first screen's toast, which
		// has the same text.
		ShadowToast.reset();
		ReturnPhoneActivity recovery = Robolectric.buildActivity(ReturnPhoneActivity.class).setup().get();
		type(recovery, R.id.username, "138-0000-0001");
		recovery.findViewById(R.id.return_phone_fire).performClick();
		ServerRule.await(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		// Waits until the workers started for ReturnPhoneActivity have ended, so none is still
		// running when the test returns.
		ServerRule.awaitWorkersEnd(ReturnPhoneActivity.class);
	}

	/**
	 * Two round trips: a matching name and address get a code mailed there, and sending that code
	 * back gets a new password mailed.
	 */
	@Test
	public void aPasswordRecoveredByMailIsSentThere() throws Throwable {
		ReturnEmailActivity mail = Robolectric.buildActivity(ReturnEmailActivity.class).setup().get();
		type(mail, R.id.username, "bob");
		// On this screen the password field takes the e-mail address.
		type(mail, R.id.password, "bob@example.com");
		mail.findViewById(R.id.return_email_submit).performClick();
		ServerRule.await(() -> shadowOf(mail).peekNextStartedActivity() != null);
		ReturnEmailNextActivity code = next(mail, ReturnEmailNextActivity.class);
		type(code, R.id.username, lastCode());
		code.findViewById(R.id.return_email_submit).performClick();
		// The wait ends when the newest message's text after the colon has eight characters, which
		// the test takes as the mailed password and uses for the login below.
		ServerRule.await(() -> lastCode().length() == 8);
		ServerRule.login("bob", lastCode());
		assertTrue(StaticString.isLogin);
	}
}
