// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): a call's outcome.
package com.twitter.sdk.android.core;

public class Result<T> {
	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
