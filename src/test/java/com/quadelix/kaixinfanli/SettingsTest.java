/*
 * Exercises SettingsActivity from the 我的 tab, logged in or not. It covers binding an Alipay
 * account, clearing the image cache, checking for updates and logging out. Preferences are tapped
 * by key through the settings ListView. Server-side effects are checked by asking the local server
 * directly with the token the app stored.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelix.utils.NetworkApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen opened from the 我的 tab. */
public class SettingsTest extends AppTestBase {

	/** Taps the preference with that key in the settings list. */
	private static void tapPreference(SettingsActivity settings, String key) {
		// Idling the main looper first lets the preference list be filled before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by preference key, not by position. A key that is not found fails
			// the test with the key as its message.
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(key);
	}

	private static SettingsActivity loggedInSettings(MainActivity main) throws Exception {
		// logIn also hands the finished login screen's result back to the launcher, so settings
		// opens with the user logged in.
		logIn(main, "demo@shop.example", "123456");
		return tap(main, R.id.userSettings, SettingsActivity.class);
	}

	@Test
	public void bindAlipayStoresNameEmailAndMobile() throws Exception {
		MainActivity main = accountTab();
		SettingsActivity settings = loggedInSettings(main);
		tapPreference(settings, "bound_alipay");
		final BoundAplipayActivity bind = nextActivity(settings, BoundAplipayActivity.class).get();
		((EditText) bind.findViewById(R.id.alipayName)).setText("王小明");
		// With only the name filled in, the form stays open; email and mobile are needed as well.
		bind.findViewById(R.id.actionBoundAlipay).performClick();
		assertFalse(bind.isFinishing());

		((EditText) bind.findViewById(R.id.alipayEmail)).setText("pay@shop.example");
		((EditText) bind.findViewById(R.id.mobile)).setText("13900000000");
		bind.findViewById(R.id.actionBoundAlipay).performClick();
		waitUntil("bound", bind::isFinishing);
		// Once the server accepts the binding, the screen finishes with result code 1004.
		assertEquals(1004, shadowOf(bind).getResultCode());
		// The name is kept in the locally stored user, and the server's /user/info reply read
		// below must hold all three fields.
		assertEquals("王小明", NetworkApi.getCurrentUser(main).alipayName);
		JSONObject user = getJson("/user/info?token=" + NetworkApi.getCurrentUserToken(main)).getJSONObject("data");
		assertEquals("王小明 pay@shop.example 13900000000", user.getString("alipay_name") + " "
				+ user.getString("alipay_email") + " " + user.getString("mobile"));
	}

	@Test
	public void loggedOutBindAndLogoutOnlyShowAMessage() throws Exception {
		MainActivity main = accountTab();
		SettingsActivity settings = tap(main, R.id.userSettings, SettingsActivity.class);
		// Without a login, both the bind and the logout preferences only toast 未登录用户！. No screen
		// starts and no confirmation dialog is left showing.
		tapPreference(settings, "bound_alipay");
		assertEquals("未登录用户！", toast());
		tapPreference(settings, "user_logout");
		assertEquals("未登录用户！", toast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(dialogShowing());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		MainActivity main = accountTab();
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// One 4x4 bitmap is put in the image loader's memory cache, so clearing has something to
		// remove.
		cache.put("http://127.0.0.1/pic/1.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		SettingsActivity settings = tap(main, R.id.userSettings, SettingsActivity.class);
		tapPreference(settings, "setting_clear_cache");
		// Clearing reports 清理完成 by toast; by then the memory cache must hold no keys.
		waitUntil("cleared", () -> "清理完成".equals(toast()));
		assertTrue(cache.keys().isEmpty());
	}

	@Test
	public void checkForUpdatesFindsNoneAndClosesItsDialog() throws Exception {
		MainActivity main = accountTab();
		SettingsActivity settings = tap(main, R.id.userSettings, SettingsActivity.class);
		tapPreference(settings, "check_update");
		// Right after the tap, the latest dialog is the progress dialog. It must be closed once
		// the 没有更新 toast has appeared.
		Dialog progress = ShadowAlertDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil("answer", () -> "没有更新".equals(toast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void logoutShowsTheLoginButtonsAgain() throws Exception {
		MainActivity main = accountTab();
		SettingsActivity settings = loggedInSettings(main);
		// The token is read before logout, so the server can be asked afterwards whether it still
		// accepts it.
		String token = NetworkApi.getCurrentUserToken(main);
		tapPreference(settings, "user_logout");
		// Confirming the dialog finishes settings. Handing its result to the launcher swaps the
		// account views back to the login buttons.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil("logged out", settings::isFinishing);
		returnResult(main, settings);
		assertEquals(View.VISIBLE, main.findViewById(R.id.notLoginView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.userLoginedView).getVisibility());
		// Once logged out, the server answers code 403 for the old token.
		assertEquals(403, getJson("/user/info?token=" + token).getInt("code"));
	}
}
