// Stand-in for Google Analytics v3 (an analytics service, not rebuilt): a tracker that drops every field and hit.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
	public void set(String key, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
