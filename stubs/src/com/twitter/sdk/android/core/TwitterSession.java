// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): a signed-in account.
package com.twitter.sdk.android.core;

public class TwitterSession {
	private final long userId;

	public TwitterSession(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
}
