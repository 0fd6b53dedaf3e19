/* Stand-in for the Weibo SDK, which no registry serves: only what the app calls. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app key, redirect URL and scope of an authorization; the stand-in's sign-in needs none. */
public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
