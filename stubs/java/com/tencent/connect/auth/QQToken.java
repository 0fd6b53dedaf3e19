/* Stand-in for the QQ SDK, which no registry serves: only what the app calls. */
package com.tencent.connect.auth;

/** The access token and openid of a QQ session; expiresTime in milliseconds. */
public class QQToken {
	private String accessToken;
	private String openId;
	private long expiresTime;

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && expiresTime > System.currentTimeMillis();
	}
}
