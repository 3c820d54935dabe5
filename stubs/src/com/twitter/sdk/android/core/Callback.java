// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): the outcome of a sign-in.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
