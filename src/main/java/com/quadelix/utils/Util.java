package com.quadelix.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A toast helper and the one progress dialog that a screen shows while it waits.
 */
public class Util {
	private static ProgressDialog sProgressDialog;

	public static void toastMessage(Context context, String message) {
		T.showShort(context, message);
	}

	public static void showProgressDialog(Context context, String message, String title) {
		dismissDialog();
		sProgressDialog = ProgressDialog.show(context, title, message);
	}

	public static void dismissDialog() {
		if (sProgressDialog != null) {
			if (sProgressDialog.isShowing()) {
				sProgressDialog.dismiss();
			}
			sProgressDialog = null;
		}
	}
}
