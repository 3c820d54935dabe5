package com.talmeria.main.zmit2.chat.common;

/** Times of the chat's media. */
public class DateUtil {
	/** seconds as "mm:ss". */
	public static String formatVideoLength(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
