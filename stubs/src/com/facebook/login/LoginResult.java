// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a signed-in account.
package com.facebook.login;

public class LoginResult {
	public static class AccessToken {
		private final String userId;

		AccessToken(String userId) {
			this.userId = userId;
		}

		public String getUserId() {
			return userId;
		}
	}

	private final AccessToken token;

	LoginResult(String userId) {
		token = new AccessToken(userId);
	}

	public AccessToken getAccessToken() {
		return token;
	}
}
