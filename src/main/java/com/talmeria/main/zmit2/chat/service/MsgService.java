/*
 * Runs the chat link to an MQTT broker on a background HandlerThread. onStart turns start and send
 * requests into handler messages. The handler creates or reconnects the MQTTClient wrapper,
 * publishes outgoing messages, and raises the kick dialog. That wrapper owns the Paho client and
 * subscribes to the user's own topic. It forwards each parsed incoming payload to MsgReceiver. A
 * network receiver and connectionLost both clear the shared flags isConnecting and ismqttconect
 * and drop the Paho client, so the next connect builds a fresh one. After a lost link, a server
 * query decides whether to reconnect or to post KICK.
 */
package com.talmeria.main.zmit2.chat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MsgService extends Service {
	/* synchronized 产生作用： 1，互斥排他性，2，可以见性，把变量同步到内存中 */

	private static final String TAG = "MsgService";
	/**
	 * 消息类型:消息启动服务
	 */
	public  static final int CHAT_START_SERVICE = 0;

	/**
	 * 消息类型:服务中发送消息
	 */
	public  static final int CHAT_SEND_MESSAGE = 2;

	/**
	 * 被踢，重复登录
	 */
	public  static final int KICK = 3;
	public static boolean isScreenClose = false;
	// 消息处理相关线程
	HandlerThread mWorkThread;
	/**
	 * Requests from onStart and the KICK message run on this handler's looper. connect can also be
	 * reached from the network receiver and the isBt thread.
	 */
	WorkThreadHandler mWorkThreadHandler;
	// mqtt
	private final int MSG_QOS = 1;
	MQTTClient mMQTTClient;
	/**
	 * Counts failed connect attempts in one retry chain; it is reset to 1 only after the twentieth
	 * failure, not after a success.
	 */
	private int connectionCount = 1;
	/**
	 * Guards connect against reentry; a successful connect leaves it true, so later connect calls
	 * return at once until connectionLost or a network loss clears it.
	 */
	private boolean isConnecting = false;
	/**
	 * Set true after a successful broker connect; a send request that finds it false reconnects
	 * before publishing.
	 */
	private boolean ismqttconect = false;

	/**
	 * Rebuilt on every onStart from the current chat user; it is both the MQTT client id and the
	 * topic suffix.
	 */
	private String userid;
	private String deviceId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * This locks the service, while MQTTClient.connect locks the wrapper, so the two do not
	 * exclude each other.
	 */
	public synchronized MQTTClient getMqttClient() {
		return mMQTTClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("消息", "MSG_SERVICE已经启动");
		mWorkThread = new HandlerThread("chatWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
		mWorkThread.start();
		mWorkThreadHandler = new WorkThreadHandler(mWorkThread.getLooper());
		Log.e("msg", "service 的   oncreate 方法");
		Log.e("msgService,pid,tid,uid",
				String.format("%d,%d,%d", Process.myPid(), Process.myTid(), Process.myUid()));
		// 网络变化
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver follows every change of the network until onDestroy.
		registerReceiver(networkStateReceiver, filter);
		// With permitAll, StrictMode stops flagging disk and network calls on the main thread,
		// where the network receiver calls reConnect.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	private final NetstateReceiver networkStateReceiver = new NetstateReceiver();

	@Override
	public void onDestroy() {
		Log.e("", "oplain.msgservice.ondestroy");
		// Unregistering first keeps network changes from starting a reconnect while the thread and
		// client are being torn down.
		unregisterReceiver(networkStateReceiver);
		try {
			Log.e("service11", "停掉服务里的线程   ");
			if (mWorkThread != null) {
				mWorkThread.quit();
				mWorkThread = null;
			}
			if (getMqttClient() != null) {
				mMQTTClient.stop();
				mMQTTClient = null;
			}
			Log.e("service11", "停掉服务里的线程   lllll");
		} catch (Exception e1) {

			e1.printStackTrace();
			Log.e("service11", "停止该服务    ");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// userid serves as both the MQTT client id and the subscribed topic, talmeria/BBS/BBS_<id>.
		userid = "BBS_" + AppApplication.getApp().getChatUser().getUser_id();
		try {
			// An intent without workAction is treated as a start request.
			int workAction = intent.getIntExtra("workAction", CHAT_START_SERVICE);
			Log.e("msg", "重复登录测试       ++++" + workAction);
			if (workAction == CHAT_START_SERVICE) {
				Message.obtain(mWorkThreadHandler, workAction, null).sendToTarget();
			} else if (workAction == CHAT_SEND_MESSAGE) {
				Msg msg = (Msg) intent.getSerializableExtra("msg");
				Log.i("msg", "发送的内容信息" + Msg.ParseMsgToStr(msg));
				Message.obtain(mWorkThreadHandler, workAction, msg).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class WorkThreadHandler extends Handler {

		public WorkThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs the default handleMessage, which does nothing, so all the
			// work is in this switch.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case CHAT_START_SERVICE:// 登陆时
			{
				Log.e("msg", "oplain.msgservice.WorkThreadHandler.chat_start_service");
				// The first start creates the wrapper; later starts reuse it, and reConnect then
				// only subscribes again if the Paho client still exists.
				if (mMQTTClient == null) {
					mMQTTClient = new MQTTClient();
					mMQTTClient.connect();
				} else {
					mMQTTClient.reConnect();
				}
				Log.v("msg", "--------lianlian  " + userid);
				break;
			}
			case CHAT_SEND_MESSAGE:// 发送消息
			{
				Log.e("", "oplain.msgservice.WorkThreadHandler.chat_send_message");
				Msg message = (Msg) msg.obj;
				if (getMqttClient() != null) {
					// The publish below runs even if this reconnect fails, in which case
					// publishToTopic finds no Paho client and shows the network toast.
					if (!ismqttconect) {
						mMQTTClient.reConnect();
					}
					Log.i("msg", "发送的内容信息" + Msg.ParseMsgToStr(message));
					// For a recipient with id 42, the message is published to talmeria/BBS/BBS_42,
					// the topic that recipient subscribes to.
					mMQTTClient.publishToTopic(MQTTMsgFormat.getMQTTMsg(message), "BBS_" + message.getTo());
				}
			}
				break;
			case KICK:
				Log.e("msg", "<------------is_kick ---------->");
				Intent intentNotice = new Intent("com.talmeria.forum.ACTIVITY_DIALOG");
				// The ordered broadcast asks whoever handles the dialog action to tell the user of
				// a repeat login.
				AppApplication.getApp().sendOrderedBroadcast(intentNotice, null);
				break;
			default:
				break;
			}
		}
	}

	private class NetstateReceiver extends BroadcastReceiver { // state广播接收者
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 手机网络
			conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
			NetworkInfo active = conn.getActiveNetworkInfo();
			// 网络断开的时候
			if (active == null) {
				// Clearing isConnecting here lets the reconnect that follows a network return get
				// past the guard in connect.
				ismqttconect = false;
				isConnecting = false;
				if (mMQTTClient != null && mMQTTClient.mMqttClient != null) {
					// Dropping the Paho client here means the next connect builds a new connection
					// instead of only resubscribing. The dropped client reports to this service no
					// more: where its link outlived the loss, the client that takes its place on the
					// broker knocks it off, and that is no loss of the chat's link.
					mMQTTClient.mMqttClient.setCallback(null);
					mMQTTClient.mMqttClient = null;
				}
				System.out.println("-----网络中断，请检查网络...");
				// 网络开启的时候
			} else if (getMqttClient() != null) {
				System.out.println("----------网络开启  重连中");
				getMqttClient().reConnect();
			}
		}
	}

	// 连接mqtt 收发消息等
	private class MQTTClient implements MqttCallback {

		private String MQTT_HOST = StaticString.CHAT_URL;
		private MqttClient mMqttClient;

		/**
		 * Connects, subscribes and broadcasts a refresh; on failure it drops the Paho client and
		 * retries itself. Callers are the handler, the network receiver and the isBt thread.
		 */
		public synchronized void connect() { // 判断是否连接着主题，如果没有，就订阅该主题
			Log.e("msg", "oplain.msgservice.MQTTClient.connect=" + (mMqttClient == null));
			if (isConnecting)
				return;
			try {
				isConnecting = true;
				if (mMqttClient == null) { // mMqttClient为空的时候，创建连接实例。
					Log.e("msg", "MQTT_HOST" + MQTT_HOST);
					Log.e("msg", "userid" + userid);
					mMqttClient = new MqttClient(MQTT_HOST, userid, null); // 连接主机，用户唯一的id
					mMqttClient.setCallback(this);
					// This is Paho's blocking connect, so the calling thread waits for the broker
					// or an exception.
					mMqttClient.connect(getConnectOptions());
					ismqttconect = true;
					AppApplication.getApp().setMqttConnect(true);
					Log.e("", "connection_cesh33333");
				}
				Log.i("msg", "connection_cesh订阅" + userid);
				// The topic is subscribed on every call, even when the existing client is only
				// being reused.
				mMqttClient.subscribe("talmeria/BBS/" + userid, MSG_QOS);// 订阅主题
				Log.i("msg", "connection_cesh订阅");
				Intent intent = new Intent("com.talmeria.forum.refresh");
				sendBroadcast(intent);

			} catch (Exception e1) { // 应用内位置出现异常，造成断开连接 。
				e1.printStackTrace();
				isConnecting = false;
				// A client that never connected is made anew on the next try.
				mMqttClient = null;
				Log.e("msg", "订阅异常 情况是     " + e1.getCause() + "++++" + e1.toString());
				AppApplication.getApp().setMqttConnect(false);
				Log.e("msg", "connectCount---->" + "count" + connectionCount);
				// With the count starting at 1, failures at counts 1 to 19 each retry at once. The
				// failure at count 20 broadcasts refresh and resets the count, so one chain makes
				// 20 attempts.
				if (connectionCount >= 20) { // 如果重连20次未连接上，那么通知刷新。
					Intent intent = new Intent("com.talmeria.forum.refresh");
					sendBroadcast(intent);
					connectionCount = 1;
				} else {
					connectionCount++;

					// The retry runs inside this synchronized method on the same thread; Java
					// monitors are reentrant, and isConnecting was cleared above, so the nested
					// call proceeds.
					getMqttClient().reConnect();

				}

			}
		}

		public void publishToTopic(byte[] playload, String topic) {
			Log.e("", "oplain.msgservice.MQTTClient.publishToTopic=" + (mMqttClient == null));
			try {
				if (mMqttClient != null && topic != null) {
					// 仅创建主题，没有订阅主题。
					// 发送数据
					mMqttClient.getTopic("talmeria/BBS/" + topic).publish(playload, MSG_QOS, false);
				} else if (topic != null) {
					// Without a link the message cannot go, as when publishing fails below.
					SystemUtil.ToastMessageShort(R.string.network_bad);
				}
			} catch (MqttPersistenceException e1) {

				e1.printStackTrace();
				SystemUtil.ToastMessageShort(R.string.network_bad);

			} catch (MqttException e1) {

				e1.printStackTrace();
				SystemUtil.ToastMessageShort(R.string.network_bad);
			}
		}

		public void stop() {
			// If disconnect throws, the Paho client is kept and the connect flag is not cleared.
			if (mMqttClient != null) {
				try {
					if (mMqttClient.isConnected()) {
						mMqttClient.disconnect();
					}
					mMqttClient = null;
					AppApplication.getApp().setMqttConnect(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public boolean icConnected() {
			return mMqttClient != null && mMqttClient.isConnected();
		}

		// 获取连接变量
		private MqttConnectOptions getConnectOptions() {
			MqttConnectOptions options = new MqttConnectOptions();
			// 保持一个持久的传输会话
			options.setCleanSession(false);
			// 10秒发一个keepAlive包
			options.setKeepAliveInterval(10);
			options.setUserName("bbsmqtt");
			// 设置连接的密码
			options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
			return options;
		}

		private void reConnect() {
			Log.e("msg", "oplain.msgservice.MQTTClient.reConnect=" + userid);
			connect();
		}

		public void connectionLost(Throwable cause) {
			System.out.println("MsgService.MQTTClient.connectionLost()");
			AppApplication.getApp().setMqttConnect(false);
			ismqttconect = false;
			isConnecting = false;
			// Dropping the Paho client makes the next connect create and register a new one
			// instead of only resubscribing.
			MsgService.this.mMQTTClient.mMqttClient = null;
			Log.e("", "  +++  连接断开+code:" + cause.toString());
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id goes with the user id to the server, which tells whether another
			// device has taken over the login.
			deviceId = tm.getDeviceId();
			isBt(userid, deviceId);// 查询是否被踢，未被踢则重连
			Intent intent = new Intent("com.talmeria.forum.refresh");
			// This refresh is broadcast before the kick query finishes, so the UI learns of the
			// lost link at once.
			sendBroadcast(intent);
		}

		public void isBt(final String userid, final String deviceId) {
			// The server query runs on its own thread, away from the MQTT callback thread. Result
			// 0, or no answer, reconnects from that thread, and any other result posts KICK.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogicProxy lc = new LogicProxy();
					try {
						JSONObject back = lc.isBt(userid, deviceId);
						// A missing is_kick raises JSONException, which reconnects like a result
						// of 0.
						int is_kick = back.getInt("is_kick");
						Log.e("msg", "is_kick-------------->" + is_kick);
						if (is_kick == 0) {
							getMqttClient().reConnect();
						} else {
							// KICK is posted to the work thread, so the dialog broadcast comes
							// from there and not from this query thread.
							Message msg = new Message();
							msg.what = KICK;
							mWorkThreadHandler.sendMessage(msg);
						}
					} catch (WSError e) {
						e.printStackTrace();
						getMqttClient().reConnect();
					} catch (JSONException e) {
						e.printStackTrace();
						getMqttClient().reConnect();
					}
				}
			}).start();
		}

		public void deliveryComplete(IMqttDeliveryToken token) {
			try {
				Log.e("msg", "信息发送完成,ok回调" + token.getMessage() + "---- xinashi xiaoguo   :  " + token.toString());
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		public void messageArrived(String topic, MqttMessage message) throws Exception {

			Log.e("msg", "oplain.msgservice.MQTTClient.callback.messageArrived");
			Log.e("msg", "payload------------->" + message.getPayload().toString());
			List<Msg> listMsg = new ArrayList<Msg>();
			// An empty result means the payload could not be parsed, and nothing is forwarded.
			listMsg = MQTTMsgFormat.parseMQTTMsg(message.getPayload()); // 解析消息
			if (listMsg.size() == 0) {
				Log.e("nihao", " 9997   为空，解析失败");
				return;
			} else {
				// The explicit intent targets MsgReceiver directly, and the list travels as one
				// serializable extra, which onReceive casts back.
				Intent intentMsg = new Intent(MsgService.this, MsgReceiver.class);
				intentMsg.putExtra("msg", (Serializable) listMsg);
				sendBroadcast(intentMsg);
			}
		}

	}
}
