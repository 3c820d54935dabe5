/*
 * Follows the app's start chain. It builds the launcher activity, runs its clock, answers its
 * permission requests, and builds whichever activity it starts next. The chain ends when a screen
 * starts nothing within ten simulated seconds. The last screen's visible texts are then printed
 * and its window is rendered to a PNG.
 */
package com.talmeria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app under Robolectric as a phone of a common size (360×640 dp) would. Run it with
 * {@code mvn -q test -Dtest=Launch}; -Dforum.server=http://host:port names the forum server,
 * -Dchat.host the MQTT broker, -Dwechat.api WeChat's web API (the forum server by default), -Dshot
 * the PNG to write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class Launch {
	@Test
	public void start() throws Exception {
		String forum = System.getProperty("forum.server", "http://127.0.0.1:8080");
		// Servers are set before any activity is built, so the screens read these addresses from
		// the start.
		ServerRule.pointAt(forum, System.getProperty("chat.host", "127.0.0.1"), System.getProperty("wechat.api", forum));

		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The package manager's launch intent picks whichever activity the manifest marks as the
		// launcher.
		Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity shown = null;
		// run returns null when no screen follows, which ends the loop with shown holding the last
		// screen built.
		while (intent != null) {
			shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			intent = run(shown);
		}
		System.out.println("Shown: " + shown.getClass().getName());
		for (String text : texts(shown.getWindow().getDecorView(), new ArrayList<String>())) {
			System.out.println("  " + text);
		}
		View root = shown.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so an unlaid-out window still gives a 1×1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String shot = System.getProperty("shot", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + shot);
	}

	/** Lets the clock run, allows each permission asked for; returns the activity started next. */
	private static Intent run(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest answered = null;
		// Up to ten one-second steps of the main looper, returning as soon as a next activity
		// appears.
		for (int second = 0; second < 10; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			// The last request stays reported after it is answered, so a request equal by identity
			// to the one answered is skipped.
			if (request != null && request != answered) {
				answered = request;
				// The array starts as zeros, and PERMISSION_GRANTED is 0, so every requested
				// permission is reported granted.
				int[] results = new int[request.requestedPermissions.length];
				// Permissions are also granted in the shadow application, so later permission
				// checks agree with the reported result.
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			}
			Intent next = shadow.getNextStartedActivity();
			// An intent without a component, such as an implicit view intent, is not followed.
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	private static List<String> texts(View view, List<String> out) {
		// A hidden or gone view skips its whole subtree, so only texts on screen are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Texts are gathered depth first, in child order, leaving out empty ones.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
