package com.talmeria;

import com.talmeria.model.StaticString;

import org.junit.rules.ExternalResource;

import java.io.File;

import forumserver.ForumServer;

/** Starts the forum server stand-in on a free port and points the app at it. */
public class ServerRule extends ExternalResource {
	public ForumServer server;

	@Override
	protected void before() throws Throwable {
		server = new ForumServer(new File("stubs/data"));
		String base = "http://127.0.0.1:" + server.start(0);
		pointAt(base, "127.0.0.1", base);
		// Each test has a new application with new files; the databases the app opened for an
		// earlier test stay open in static fields, and so does its login.
		forget("com.talmeria.util.SqliteHelper", "mInstance");
		forget("com.talmeria.main.zmit2.chat.db.ChatDb", "helper");
		StaticString.isLogin = false;
		StaticString.user_name = StaticString.nickname = "";
		StaticString.appData.clear();
		// The phone is used by touch, so its lists select no row.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Points the app at its servers, as ChangeServerDialogFragment does: the forum server at base, the
	 * MQTT broker at chatHost, and WeChat's web API (OtherLoginActivity's two addresses) at wechat.
	 */
	public static void pointAt(String base, String chatHost, String wechat) {
		StaticString.BASE_URL = base;
		StaticString.BBS_HOST = base + "/iphone_new/service_new.php";
		StaticString.DIANPING_HOST = base + "/dianping/user/interface_client.html";
		StaticString.CHAT_DOMAIN = chatHost;
		StaticString.CHAT_URL = "tcp://" + chatHost + ":1883";
		com.talmeria.main.zmit2.jiaye.OtherLoginActivity.GetCodeRequest = wechat
				+ "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
		com.talmeria.main.zmit2.jiaye.OtherLoginActivity.GetUserInfo = wechat + "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	}

	private static void forget(String cls, String field) throws Exception {
		java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until done holds, for at most 10 s of real time. */
	public interface Condition {
		boolean holds() throws Throwable;
	}

	public static void await(Condition done) throws Throwable {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (done.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Whether a dialog of this type is still on screen. */
	public static boolean showing(Class<? extends android.app.Dialog> type) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Waits until no thread runs code of these screens. */
	public static void awaitWorkersEnd(Class<?>... screens) throws Throwable {
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(frame -> java.util.Arrays.stream(screens).anyMatch(screen -> frame.getClassName().startsWith(screen.getName())))));
	}

	/** Pulls list down with a finger that goes down on its row-th child, a row that takes clicks. */
	public static void pull(android.widget.ListView list, int row) throws Throwable {
		await(() -> list.getChildCount() > row);
		android.view.View child = list.getChildAt(row);
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + 10;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 60 * i, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, y + 600, 0));
	}

	/** Pulls a PullListView from a row; waits for its header to show the refresh, then to close when it is done. */
	public static void pullToRefresh(android.widget.ListView list, int row) throws Throwable {
		android.widget.TextView tips = (android.widget.TextView) list.findViewById(com.talmeria.forum.R.id.head_tipsTextView);
		pull(list, row);
		org.junit.Assert.assertEquals("正在刷新…", tips.getText().toString());
		await(() -> "下拉刷新".contentEquals(tips.getText()));
	}

	/** Logs in through the login screen, started as a screen waiting for "fanhui" 109 does. */
	public static com.talmeria.main.LoginActivity login(String name, String password) throws Throwable {
		com.talmeria.main.LoginActivity login = org.robolectric.Robolectric.buildActivity(com.talmeria.main.LoginActivity.class,
				new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.talmeria.main.LoginActivity.class)
						.putExtra("fanhui", 109)).setup().get();
		((android.widget.EditText) login.findViewById(com.talmeria.forum.R.id.et_username)).setText(name);
		((android.widget.EditText) login.findViewById(com.talmeria.forum.R.id.et_password)).setText(password);
		org.robolectric.shadows.ShadowToast.reset();
		login.findViewById(com.talmeria.forum.R.id.btn_login).performClick();
		await(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Starts the app's process again, logged out: a new application, as at a phone's next start. */
	public static com.talmeria.main.AppApplication restart() throws Exception {
		StaticString.isLogin = false;
		com.talmeria.main.AppApplication restarted = new com.talmeria.main.AppApplication();
		java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext",
				android.content.Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
		restarted.onCreate();
		return restarted;
	}

	/** Turns the device's network off, so screens read their caches. */
	public static void offline() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Turns the device's network back on. */
	public void online() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
	}

	@Override
	protected void after() {
		server.stop();
	}
}
