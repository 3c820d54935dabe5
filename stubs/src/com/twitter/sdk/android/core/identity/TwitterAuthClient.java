// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): passes activity results on; none come here.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
