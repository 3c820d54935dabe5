/*
 * Converts chat messages to and from the MQTT payload under the same JSON keys both ways.
 * getMQTTMsg wraps one message in a JSON array and encodes it as UTF-8 bytes. parseMQTTMsg decodes
 * such bytes and reads every element of the array back into a Msg.
 */
package com.talmeria.main.zmit2.chat.service;

import com.talmeria.main.zmit2.chat.entity.Msg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** The MQTT payload of chat messages: a UTF-8 JSON array of message objects. */
public class MQTTMsgFormat {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] getMQTTMsg(Msg msg) {
		try {
			JSONObject o = new JSONObject().put("msg_type", msg.getMsgType()).put("post_time", msg.getPostTime())
					.put("from_id", msg.getFrom()).put("to_id", msg.getTo()).put("content", msg.getContent())
					.put("url", msg.getUrl()).put("media_length", msg.getMediaLength()).put("sender", msg.getSender())
					.put("m_ex", msg.getM_ex());
			// Always one message per array, though parseMQTTMsg accepts any number.
			return new JSONArray().put(o).toString().getBytes(UTF8);
		} catch (JSONException e) {
			// Rethrown unchecked, so callers need no try block.
			throw new IllegalArgumentException(e);
		}
	}

	/** The messages of payload; an empty list when it cannot be read. */
	public static List<Msg> parseMQTTMsg(byte[] payload) {
		ArrayList<Msg> msgs = new ArrayList<Msg>();
		try {
			JSONArray array = new JSONArray(new String(payload, UTF8));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Msg msg = new Msg();
				msg.setMsgType(o.getInt("msg_type"));
				// A missing post_time becomes the moment of parsing, while msg_type and from_id
				// are required: one element lacking either fails the whole payload.
				msg.setPostTime(o.optLong("post_time", System.currentTimeMillis()));
				msg.setFrom(o.getString("from_id"));
				msg.setTo(o.optString("to_id"));
				msg.setContent(o.optString("content"));
				msg.setUrl(o.optString("url", null));
				msg.setMediaLength(o.optInt("media_length"));
				msg.setSender(o.optString("sender", null));
				msg.setM_ex(o.optString("m_ex"));
				msgs.add(msg);
			}
		} catch (JSONException e) {
			// All or nothing: a bad element, or bytes that are not a JSON array, discards any
			// messages already read and yields an empty list.
			msgs.clear();
		}
		return msgs;
	}
}
