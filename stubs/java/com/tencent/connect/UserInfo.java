/* Stand-in for the QQ SDK, which no registry serves: only what the app calls. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** The user-info call. The profile is made from the openid of the token that it is given. */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "invalid token", "the session is not valid"));
			return;
		}
		try {
			String openId = token.getOpenId();
			JSONObject info = new JSONObject();
			info.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
			info.put("figureurl", "");
			info.put("figureurl_qq_1", "");
			info.put("gender", "男");
			listener.onComplete(info);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
		}
	}
}
