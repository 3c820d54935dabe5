// Part of the forum server stand-in: hands notices to users over the chat's MQTT broker, on each
// user's topic, in the payload the app reads (a JSON array of messages).
package forumserver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttNotifier implements ForumServer.Notifier {
	private final MqttClient client;

	/** Connects to the broker at uri, e.g. tcp://127.0.0.1:1883. */
	public MqttNotifier(String uri) throws MqttException {
		client = new MqttClient(uri, "forum-server-" + System.nanoTime(), null);
		client.connect();
	}

	@Override
	public void notice(String to, int type, String from, String content, String extra) {
		try {
			JSONObject msg = new JSONObject().put("msg_type", type).put("post_time", System.currentTimeMillis())
					.put("from_id", from).put("to_id", to).put("content", content).put("m_ex", extra);
			MqttMessage message = new MqttMessage(new JSONArray().put(msg).toString().getBytes("UTF-8"));
			message.setQos(1);
			client.publish("talmeria/BBS/BBS_" + to, message);
		} catch (JSONException | MqttException | java.io.UnsupportedEncodingException e) {
			System.err.println("Forum server stand-in could not send a notice to " + to + ": " + e);
		}
	}

	public void close() throws MqttException {
		client.disconnect();
	}
}
