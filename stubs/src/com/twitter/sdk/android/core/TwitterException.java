// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): a failed sign-in.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
	public TwitterException(String message) {
		super(message);
	}
}
