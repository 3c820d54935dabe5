// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): the app's keys.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public TwitterAuthConfig(String key, String secret) {
	}
}
