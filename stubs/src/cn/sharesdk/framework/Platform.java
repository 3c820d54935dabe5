// Stand-in for ShareSDK (a sign-in service, not rebuilt): a sign-in platform; none can be reached here, so showUser ends in onError.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	public static class PlatformDb {
		private String userId;

		public String getUserId() {
			return userId;
		}
	}

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount() {
		db.userId = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("platform not available"));
		}
	}

	public PlatformDb getDb() {
		return db;
	}
}
