/* Stand-in for the QQ SDK, which no registry serves: only what the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInActivity;

/**
 * A login starts the service's sign-in screen for result (request code 10100); handleResultData
 * hands what comes back to the listener.
 */
public class Tencent {
	public static final int REQUEST_LOGIN = 10100;

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(activity, SignInActivity.class);
		intent.putExtra(SignInActivity.EXTRA_SERVICE, "QQ");
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public int loginServerSide(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}

	/** The sign-in screen's extras as the JSON object that a login completes with. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null || data.getStringExtra("openid") == null) {
			listener.onCancel();
			return false;
		}
		try {
			JSONObject values = new JSONObject();
			values.put("access_token", data.getStringExtra("access_token"));
			values.put("expires_in", data.getStringExtra("expires_in"));
			values.put("openid", data.getStringExtra("openid"));
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
		}
		return true;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}
}
