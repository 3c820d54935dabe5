// Stand-in for ShareSDK (a sign-in service, not rebuilt): a sign-in platform. showUser signs in the
// account that the setting "signin.<platform name>" (a system property, e.g. signin.sinaweibo)
// names, or cancels when it is not set; the answer comes on another thread, as the real one's does.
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
		final String id = System.getProperty("signin." + getClass().getSimpleName().toLowerCase());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				} else if (id == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
				} else {
					db.userId = id;
					java.util.HashMap<String, Object> user = new java.util.HashMap<String, Object>();
					user.put("id", id);
					listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
				}
			}
		}).start();
	}

	public PlatformDb getDb() {
		return db;
	}
}
