/* Stand-in for the Weibo SDK, which no registry serves: only what the app calls. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
