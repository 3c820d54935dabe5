/*
 * Exercises the chat's media screens under Robolectric with ServerRule's forum server. A received
 * place opens the map with no confirm action, and a video at a server url is downloaded into the
 * kept-video dir. A player closed while its server is still silent shows no toast afterwards, and
 * the capture screen records, asks before discarding, and hands back the file name and length.
 */
package com.talmeria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.activity.AMapActivity;
import com.talmeria.main.zmit2.chat.activity.BBVideoPlayer;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.model.LogicProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void aPlaceReceivedIsOnlyShown() {
		// "scan" marks the map as opened to show a place already received.
		AMapActivity view = Robolectric.buildActivity(AMapActivity.class, new Intent().putExtra("latitude", 31.23)
				.putExtra("longitude", 121.47).putExtra("location", "外滩").putExtra("type", "scan")).setup().get();
		// The confirm text in the toolbar is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.toolbar_right_text).getVisibility());
	}

	@Test
	public void aVideoFromTheServerIsDownloadedAndKept() throws Throwable {
		ServerRule.login("alice", "alice123");
		File video = new File(SystemUtil.getVideoDir() + "clip.mp4");
		java.nio.file.Files.write(video.toPath(), new byte[] { 9, 8, 7, 6, 5 });
		// Uploaded through LogicProxy, so the url is one the server really serves.
		String url = new LogicProxy().sendChatFile(video.getPath()).getString("url");
		Robolectric.buildActivity(BBVideoPlayer.class, new Intent().putExtra("filepath", url).putExtra("islocal", false))
				.setup();
		// The kept file is named by the first part that ShortText gives for the url, plus ".mp4",
		// in the dir outside the chat videos.
		File kept = new File(SystemUtil.getVideoDirExceptChat() + SystemUtil.ShortText(url)[0] + ".mp4");
		ServerRule.await(() -> kept.length() == 5);
		assertTrue(kept.exists());
	}

	@Test
	public void aVideoLeftBeforeItsServerAnswersSaysNothingAfterwards() throws Throwable {
		// Port 0 takes a free port; this socket accepts but never answers, so the player's request
		// hangs.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
			org.robolectric.android.controller.ActivityController<BBVideoPlayer> player = Robolectric.buildActivity(BBVideoPlayer.class,
					new Intent().putExtra("filepath", "http://localhost:" + silent.getLocalPort() + "/clip.mp4").putExtra("islocal", false)).setup();
			// accept blocks until the player connects, so back is pressed while that request is
			// open.
			java.net.Socket asked = silent.accept();
			player.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			player.pause().stop().destroy();
			// Closing both sockets makes the hanging request fail only after the screen is gone.
			silent.close();
			asked.close();
			// Waits for the player's background work to end, then idles the main looper so any
			// toast posted late is counted.
			ServerRule.awaitWorkersEnd(BBVideoPlayer.class);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
		}
	}

	/** Under native graphics, as the start runs the app: the video's thumbnail is decoded for real. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aRecordedVideoIsPackedAndHandedBack() throws Throwable {
		// Registers camera 0 so the capture screen has a camera to open.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
		com.talmeria.main.zmit2.chat.activity.VideoCaptureActivity capture = Robolectric.buildActivity(
				com.talmeria.main.zmit2.chat.activity.VideoCaptureActivity.class, new Intent().putExtra("ischat", true))
				.setup().get();
		capture.findViewById(R.id.video_rcd_btn).performClick();
		// Records for about 2.5 s, enough for the length check of at least one second.
		long until = System.currentTimeMillis() + 2500;
		ServerRule.await(() -> System.currentTimeMillis() > until);
		capture.findViewById(R.id.video_rcd_btn).performClick();
		// Both buttons clickable again shows the recording has finished.
		ServerRule.await(() -> capture.findViewById(R.id.video_send).isClickable()
				&& capture.findViewById(R.id.video_rcd_btn).isClickable());
		// Back asks before the recording is thrown away.
		capture.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		capture.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!capture.isFinishing());
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		capture.findViewById(R.id.video_send).performClick();
		// Sending hands back RESULT_OK; the name in the result points to an existing .mp4 in the
		// video dir.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		String name = shadowOf(capture).getResultIntent().getStringExtra("videoName");
		assertTrue(new File(SystemUtil.getVideoDir() + name + ".mp4").exists());
		assertTrue(shadowOf(capture).getResultIntent().getIntExtra("videoLength", 0) >= 1);
	}
}
