// Stand-in for the Twitter/Fabric SDK (a sign-in service, not rebuilt): nothing to set up.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
