package com.talmeria.comm;

import android.content.Context;

import com.talmeria.forum.R;

/**
 * A failed server request: not reachable, a reply that is no JSON, or the server's refusal.
 * It extends Throwable, not Exception, because callers catch Exception before WSError.
 */
public class WSError extends Throwable {
	/** The request could not be sent or got no reply. */
	public static final int NETWORK = 0;
	/** The reply could not be read. */
	public static final int PARSE = 1;
	/** The server answered with a failure. */
	public static final int SERVER = 2;

	private final int type;

	public WSError(String message, int type) {
		super(message);
		this.type = type;
	}

	/** The text to show the user. */
	public String getTip(Context context) {
		if (type == NETWORK || getMessage() == null) {
			return context.getString(R.string.network_error);
		}
		return getMessage();
	}
}
