/* Stand-in for the Weibo SDK, which no registry serves: only what the app calls. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import standin.SignInActivity;

/**
 * Starts the service's sign-in screen for a result, and hands what comes back to the listener
 * through authorizeCallBack.
 */
public class SsoHandler {
	public static final int REQUEST_CODE = 22338;

	private final Activity activity;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(activity, SignInActivity.class);
		intent.putExtra(SignInActivity.EXTRA_SERVICE, "微博");
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** Other request codes are left alone. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
