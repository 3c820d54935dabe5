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
		StaticString.BASE_URL = "http://127.0.0.1:" + server.start(0);
		StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
		// The app keeps its login in static fields, which outlive a test.
		StaticString.isLogin = false;
		StaticString.user_name = "";
	}

	/** Runs the main looper until done holds, for at most 10 s of real time. */
	public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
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
