/*
 * Drives the chat feature end to end under Robolectric against a live MQTT broker and the forum
 * server from ServerRule. Alice logs in through the app, and that login asks for MsgService, which
 * the tests build by hand. Bob is a raw Paho MqttClient subscribed to his own topic, and whatever
 * reaches him collects in toBob. Each message alice sends only queues another service start, so
 * its intent is replayed into the same ServiceController. Bob's replies are published to alice's
 * topic and checked through MsgDao and ChatUserListDao. The fields service, bob and toBob are
 * shared per test and torn down in stop(); bob is null until bobOnline runs, so bobSays must come
 * after it.
 */
package com.talmeria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.ServerRule;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.MQTTMsgFormat;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.model.StaticString;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat through a real MQTT broker (mosquitto on 127.0.0.1:1883); bob's phone is a plain MQTT client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Supplies the forum server, reached as server.server whose stop and notifier some tests use,
	 * and the static helpers login, await, offline and online; JUnit makes a new test instance,
	 * and so a new rule, for each test.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Controller of the one MsgService per test; later sends reuse it through withIntent, so the
	 * same service instance handles every start command.
	 */
	private ServiceController<MsgService> service;
	/**
	 * Client id BBS_bob; null until bobOnline, which is why stop() checks it.
	 */
	private MqttClient bob;
	/**
	 * Filled on Paho's callback thread and read by the test thread inside await, so a
	 * copy-on-write list lets both sides touch it without locking.
	 */
	private final List<Msg> toBob = new CopyOnWriteArrayList<>();

	/**
	 * Runs after every test: ends the service and its link, disconnects bob only while he is
	 * connected, and closes a notifier if a test installed one.
	 */
	@After
	public void stop() throws Exception {
		if (service != null) {
			service.destroy();
		}
		if (bob != null && bob.isConnected()) {
			bob.disconnect();
		}
		// Only tests that assign a forumserver.MqttNotifier leave a notifier here, which is what
		// the cast expects.
		if (server.server.notifier != null) {
			((forumserver.MqttNotifier) server.server.notifier).close();
		}
	}

	/** Logs alice in and runs the chat service that the login starts; her phone has a notification sound. */
	private com.talmeria.main.LoginActivity aliceOnline() throws Throwable {
		// Points the system notification sound at a media URI and registers that URI with
		// ShadowMediaPlayer as 500 ms long with no preparation delay, so any player the app builds
		// for the notification sound can prepare it.
		android.net.Uri sound = android.net.Uri.parse("content://media/internal/audio/media/1");
		android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.System.NOTIFICATION_SOUND, sound.toString());
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		// Granted before login; the test that logs in without this helper grants the same
		// permission first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		com.talmeria.main.LoginActivity login = ServerRule.login("alice", "alice123");
		// Login only requests the service start; Robolectric records that intent instead of
		// running it, so the service is built from it here and given start id 1.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(MsgService.class, start).create().startCommand(0, 1);
		// Returns once the app reports its MQTT link up, so callers can publish to alice straight
		// away.
		ServerRule.await(() -> AppApplication.getApp().isMqttConnect());
		return login;
	}

	/** Alice's chat screen with bob. */
	private static org.robolectric.android.controller.ActivityController<ChatActivity> chatWithBob() {
		// Only the user id is set on the friend, passed as the "friend" extra; setup() takes the
		// screen through create, start, resume and visible.
		User friend = new User();
		friend.setUser_id("bob");
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend", friend)).setup();
	}

	/** Bob's phone sends alice a text written at time. */
	private void bobSays(String text, long time) throws Exception {
		Msg answer = new Msg();
		answer.setMsgType(1);
		answer.setFrom("bob");
		answer.setTo("alice");
		answer.setContent(text);
		answer.setPostTime(time);
		// Publishes straight to alice's topic; the same topic scheme, with bob's own id, is what
		// bobOnline subscribes to. The payload comes from MQTTMsgFormat.getMQTTMsg, the
		// counterpart of the parse bob's callback uses.
		bob.publish("talmeria/BBS/BBS_alice", new MqttMessage(MQTTMsgFormat.getMQTTMsg(answer)));
	}

	private void bobOnline() throws Exception {
		// Null persistence tells Paho to keep no in-flight state.
		bob = new MqttClient(StaticString.CHAT_URL, "BBS_bob", null);
		bob.setCallback(new MqttCallback() {
			@Override
			public void messageArrived(String topic, MqttMessage message) {
				// parseMQTTMsg yields a list, so one payload may add several messages.
				toBob.addAll(MQTTMsgFormat.parseMQTTMsg(message.getPayload()));
			}

			// Lost links and delivery acknowledgements are ignored; the tests observe bob only
			// through toBob.
			@Override
			public void connectionLost(Throwable cause) {
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		// Subscribes only after connect; QoS 1 asks the broker for at-least-once delivery to bob.
		bob.connect();
		bob.subscribe("talmeria/BBS/BBS_bob", 1);
	}

	@Test
	public void aMessageSentReachesTheFriendAndTheAnswerIsStoredAndCounted() throws Throwable {
		aliceOnline();
		bobOnline();
		org.robolectric.android.controller.ActivityController<ChatActivity> screen = chatWithBob();
		ChatActivity chat = screen.get();
		((EditText) chat.findViewById(R.id.et_chat)).setText("晚上好");
		chat.findViewById(R.id.btn_send).performClick();
		// The send click only queues a service start, and nothing reaches bob until that intent is
		// replayed into the running service as start id 2.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		ServerRule.await(() -> !toBob.isEmpty());
		assertEquals("晚上好", toBob.get(0).getContent());
		assertEquals("alice", toBob.get(0).getFrom());

		// The chat screen is closed before bob answers, so his answer counts as unread (1 below);
		// in aChatOpenShowsTheAnswerAndCountsItRead the screen stays open and the count is 0.
		screen.pause().stop().destroy();
		// Dated one second after alice's message, so it is the later of the two rows; the test
		// expects it at index 1.
		bobSays("晚上好，爱丽丝", toBob.get(0).getPostTime() + 1000);
		// Two rows: alice's own sent message and bob's answer.
		ServerRule.await(() -> MsgDao.query("bob").size() == 2);
		assertEquals("晚上好，爱丽丝", MsgDao.query("bob").get(1).getContent());
		User row = ChatUserListDao.query().get(0);
		assertEquals("bob", row.getUser_id());
		assertEquals(1, row.getUnreadCount());
		android.os.Vibrator vibrator = (android.os.Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// Accepts either a vibration still running or a recorded pattern, since a short vibration
		// may already have ended.
		assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getPattern() != null);
	}

	@Test
	public void aLinkLostWhenTheServerCannotSayWhyIsMadeAgain() throws Throwable {
		aliceOnline();
		// With the forum server stopped, the link has to be made again without any answer from it.
		server.server.stop();
		// MQTT makes a broker drop an existing session when a second client connects with the same
		// client id, so this client cuts alice's link.
		MqttClient other = new MqttClient(StaticString.CHAT_URL, "BBS_alice", null);
		other.connect(); // the broker drops alice's link
		ServerRule.await(() -> !AppApplication.getApp().isMqttConnect());
		// The app may already have reconnected under the same id and pushed this client off, hence
		// the check; close releases it either way.
		if (other.isConnected()) {
			other.disconnect();
		}
		other.close();
		// Passes only once alice's link is back up.
		ServerRule.await(() -> AppApplication.getApp().isMqttConnect());
	}

	@Test
	public void aNetworkLostAndBackThatTheLinkOutlivedKeepsOneSteadyLink() throws Throwable {
		aliceOnline();
		bobOnline();
		ServerRule.offline();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the offline broadcast before the network returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		server.online();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// For three seconds each poll asserts the link is up, so a link that drops even briefly
		// fails the test; the lambda turns true only once the time has passed.
		long until = System.currentTimeMillis() + 3000;
		ServerRule.await(() -> {
			assertTrue(AppApplication.getApp().isMqttConnect());
			return System.currentTimeMillis() > until;
		});
		// A message still arrives and is stored after the network came back.
		bobSays("还在吗", System.currentTimeMillis());
		ServerRule.await(() -> MsgDao.query("bob").size() == 1);
	}

	@Test
	public void aMessageThatCannotGoSaysSo() throws Throwable {
		// Set before login and before the service is built, so the app's chat link is attempted
		// only against this address.
		StaticString.CHAT_URL = "tcp://127.0.0.1:1"; // no broker answers here
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ServerRule.login("alice", "alice123");
		// Built without aliceOnline, whose wait for a connected link would not end with this
		// address.
		service = Robolectric.buildService(MsgService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		ChatActivity chat = chatWithBob().get();
		((EditText) chat.findViewById(R.id.et_chat)).setText("晚上好");
		chat.findViewById(R.id.btn_send).performClick();
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		// Waits for the toast the app shows when the message cannot be sent.
		ServerRule.await(() -> "网络连接失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aChatOpenShowsTheAnswerAndCountsItRead() throws Throwable {
		aliceOnline();
		bobOnline();
		// Opened before bob speaks, so his message reaches an open chat.
		ChatActivity chat = chatWithBob().get();
		bobSays("在吗", System.currentTimeMillis());
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// One row in the chat list: bob's message.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Read while the chat is open, so no unread count remains.
		assertEquals(0, ChatUserListDao.query().get(0).getUnreadCount());
		assertTrue(MsgDao.query("bob").get(0).getIsOwner() == 0);
	}

	/** A request from another phone, with a session of its own: returns its cookie. */
	private static String post(String cookie, String form) throws Exception {
		// Setting doOutput makes HttpURLConnection send the form as a POST body. Reading the
		// response forces the request through. Without a cookie, the session cookie from
		// Set-Cookie is returned with its attributes cut at the first ';' (for example "sid=abc;
		// Path=/" gives "sid=abc"); with a cookie, that cookie is sent and returned unchanged.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StaticString.BBS_HOST).openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getInputStream().close();
		return cookie != null ? cookie : c.getHeaderField("Set-Cookie").split(";")[0];
	}

	@Test
	public void aFriendRequestNoticeReachesTheConversationList() throws Throwable {
		// Gives the forum server an MQTT notifier on the same broker, so the server's notices can
		// reach alice's phone; stop() closes it.
		server.server.notifier = new forumserver.MqttNotifier(StaticString.CHAT_URL);
		aliceOnline();
		// Carol logs in through this HTTP helper as a session of her own, outside the app.
		String carol = post(null, "method=requestLogin&userName=carol&password=carol123");
		post(carol, "method=requestAddFriendsApply&userName=carol&friendName=alice&reason=hi");
		ServerRule.await(() -> !ChatUserListDao.query().isEmpty());
		User row = ChatUserListDao.query().get(0);
		// The notice's row takes the id -2 instead of the requester's name, with last message type
		// 30, and counts as unread.
		assertEquals("-2", row.getUser_id());
		assertEquals("30", row.getLastMsgType());
		assertEquals(1, row.getUnreadCount());
	}

	@Test
	public void thePhonesPlaceAndAVideoArriveOnTheOtherSide() throws Throwable {
		aliceOnline();
		bobOnline();
		ChatActivity chat = chatWithBob().get();
		// Location permission is granted after the chat opens but before the location button is
		// pressed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager locations = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		// The GPS provider is enabled and given a last known position, which is the place the test
		// expects to be sent.
		shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
		chat.findViewById(R.id.btn_location).performClick();
		// The started map intent is kept, because receiveResult matches the result to that
		// request.
		Intent map = shadowOf(chat).getNextStartedActivity();
		com.talmeria.main.zmit2.chat.activity.AMapActivity pick = Robolectric.buildActivity(
				com.talmeria.main.zmit2.chat.activity.AMapActivity.class, map).setup().get();
		// The toolbar's right text confirms the place and sets the map screen's result.
		pick.findViewById(R.id.toolbar_right_text).performClick();
		shadowOf(chat).receiveResult(map, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// Sending the place queues another service start, replayed as start id 2.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		ServerRule.await(() -> toBob.size() == 1);
		// The place goes as "latitude,longitude" in both the content and the url.
		assertEquals("31.23,121.47", toBob.get(0).getContent());
		assertEquals("31.23,121.47", toBob.get(0).getUrl());

		// A four-byte file sits at the path the result below names: "v1" plus ".mp4" in the video
		// dir.
		java.io.File video = new java.io.File(com.talmeria.main.zmit2.chat.common.SystemUtil.getVideoDir() + "v1.mp4");
		java.nio.file.Files.write(video.toPath(), new byte[] { 1, 2, 3, 4 });
		chat.findViewById(R.id.btn_video).performClick();
		// Hands back RESULT_OK with the name and a length of 3.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().putExtra("videoName", "v1").putExtra("videoLength", 3));
		// The service start for the video is awaited rather than taken at once, since it may come
		// some time after the result.
		ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
		ServerRule.await(() -> toBob.size() == 2);
		assertEquals(3, toBob.get(1).getMediaLength());
		// The url bob receives serves the uploaded file: all four bytes.
		java.io.InputStream in = new java.net.URL(toBob.get(1).getUrl()).openStream();
		assertEquals(4, in.readAllBytes().length);
		in.close();
	}

	/**
	 * A 360x640dp screen gives the lists a real width, which the side bar check needs.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theContactsComeWithTheLoginOneOpensAndAPartnersDoNotDisturbStaysOnAndSilencesHim() throws Throwable {
		aliceOnline();
		com.talmeria.main.zmit2.manager.HomeIndexActivity home = Robolectric.buildActivity(
				com.talmeria.main.zmit2.manager.HomeIndexActivity.class).setup().get();
		home.findViewById(R.id.home_tab_chat).performClick();
		((android.view.ViewGroup) home.findViewById(R.id.home_subtabs)).getChildAt(1).performClick();
		ServerRule.await(() -> home.findViewById(R.id.contract_list) != null);
		ListView contacts = (ListView) home.findViewById(R.id.contract_list);
		ServerRule.await(() -> {
			// onResume is called on each poll, so the fragment reloads until the contacts from the
			// login show up.
			home.getSupportFragmentManager().findFragmentById(R.id.home_content).onResume();
			return contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1;
		});
		assertEquals("bob", ((User) contacts.getAdapter().getItem(0)).getUser_id());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// One visible row, and the side bar narrower than a quarter of the list.
		assertTrue(contacts.getChildCount() == 1 && home.findViewById(R.id.sidrbar).getWidth() * 4 < contacts.getWidth());
		// Clears the screens started so far, so the next one read comes from the row click.
		shadowOf(home).clearNextStartedActivities();
		contacts.getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("bob", shadowOf(home).getNextStartedActivity().getStringExtra("userName"));
		home.findViewById(R.id.tv_search).performClick();
		assertEquals(com.talmeria.main.zmit2.friends.AddFriendsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Turns on do-not-disturb for bob on one settings screen, then opens a fresh settings
		// screen, which must leave it on.
		Robolectric.buildActivity(com.talmeria.main.zmit2.chat.activity.ChatSettingActivity.class,
				new Intent().putExtra("reportedId", "bob")).setup().get().findViewById(R.id.no_sound_chat).performClick();
		Robolectric.buildActivity(com.talmeria.main.zmit2.chat.activity.ChatSettingActivity.class,
				new Intent().putExtra("reportedId", "bob")).setup();
		assertTrue(StaticString.no_chat);
		bobOnline();
		bobSays("在吗", System.currentTimeMillis());
		ServerRule.await(() -> MsgDao.query("bob").size() == 1);
		android.os.Vibrator vibrator = (android.os.Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// No vibration pattern was recorded for bob's message.
		assertTrue(shadowOf(vibrator).getPattern() == null);
	}

	@Test
	public void aReplyToOnesThreadOutsideTheAppIsATopicReplyNoticeWhoseScreenClearsItsNotification() throws Throwable {
		server.server.notifier = new forumserver.MqttNotifier(StaticString.CHAT_URL);
		// The login screen closed, the user leaves the app.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnStop(aliceOnline());
		assertTrue(!AppApplication.getApp().isInApplication());
		String carol = post(null, "method=requestLogin&userName=carol&password=carol123");
		// Carol posts a reply (reId 3) on board 101; the Chinese content is URL-encoded because
		// post writes the form as it is.
		post(carol, "method=postArticlesBoardId&boardId=101&reId=3&title=Re&content=" + java.net.URLEncoder.encode("说得好", "UTF-8"));
		ServerRule.await(() -> !ChatUserListDao.query().isEmpty());
		// Topic-reply notices take the id -1 with last message type 32.
		assertEquals("-1", ChatUserListDao.query().get(0).getUser_id());
		assertEquals("32", ChatUserListDao.query().get(0).getLastMsgType());
		android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		ServerRule.await(() -> shadowOf(notifications).size() == 1);
		// The saved intent inside the notification's PendingIntent opens TopicReply.
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		com.talmeria.main.zmit2.chat.activity.TopicReply topics = Robolectric.buildActivity(
				com.talmeria.main.zmit2.chat.activity.TopicReply.class, open).setup().get();
		assertEquals(1, ((ListView) topics.findViewById(R.id.plvMyFriend)).getAdapter().getCount());
		// Once that screen opens, the notification goes away.
		ServerRule.await(() -> shadowOf(notifications).size() == 0);
	}

	@Test
	public void aLoginOnASecondPhoneTellsTheFirstAndLogsItOut() throws Throwable {
		aliceOnline();
		// The home screen is up, so the logout dialog has a screen to show on.
		Robolectric.buildActivity(com.talmeria.main.zmit2.manager.HomeIndexActivity.class).setup();
		// Alice logs in again with another device id.
		post(null, "method=requestLogin&userName=alice&password=alice123&deviceId=phone-2");
		// The same client id on a second client makes the broker drop alice's session.
		MqttClient second = new MqttClient(StaticString.CHAT_URL, "BBS_alice", null);
		second.connect();
		try {
			ServerRule.await(() -> !StaticString.isLogin);
		} finally {
			second.disconnect();
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.logged_in_elsewhere),
				((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
						.getContentView().getText().toString());
	}
}
