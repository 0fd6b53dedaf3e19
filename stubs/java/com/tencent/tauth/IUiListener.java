/* Stand-in for the QQ SDK, which no registry serves: only what the app calls. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
