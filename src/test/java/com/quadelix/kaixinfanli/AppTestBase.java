package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quadelix.utils.NetworkApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * Starts the server's replacement on this machine with fresh data for each test and points the
 * app's setting at it, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static ApiServer server;
	private static int port;

	@Before
	public void startServer() throws Exception {
		synchronized (AppTestBase.class) {
			if (server != null) {
				server.stop();
			}
			server = ApiServer.start(port, new File("stubs/data"));
			if (port == 0) {
				port = server.port();
				System.setProperty("kaixinfanli.api", server.baseUrl());
			}
		}
	}

	/** The server goes away, so that the app's next request fails. */
	static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as replies arrive from the server. */
	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	private static ActivityController<MainActivity> app;

	static MainActivity startApp() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		return app.get();
	}

	static void showTab(MainActivity activity, int index) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static void answerDialog(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean dialogShowing() {
		return ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The title and the loaded url of the TaobaoViewActivity that the given one started. */
	static String openedPage(Activity from) {
		TaobaoViewActivity page = nextActivity(from, TaobaoViewActivity.class).get();
		WebView webView = (WebView) page.findViewById(R.id.taobaoWebView);
		return page.getActionBar().getTitle() + " " + shadowOf(webView).getLastLoadedUrl();
	}

	/** The launcher on its 我的 tab. */
	static MainActivity accountTab() {
		MainActivity main = startApp();
		showTab(main, 3);
		return main;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view, then builds the activity that it started and returns it. */
	static <T extends Activity> T tap(Activity activity, int id, Class<T> type) {
		activity.findViewById(id).performClick();
		return nextActivity(activity, type).get();
	}

	/** Logs in from the 我的 tab with the email and password form, as a user would. */
	static LoginActivity logIn(final MainActivity main, String email, String password) throws Exception {
		final LoginActivity login = tap(main, R.id.loginButton, LoginActivity.class);
		((EditText) login.findViewById(R.id.loginUsername)).setText(email);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.doLoginAction).performClick();
		waitUntil("login reply", () -> ShadowToast.shownToastCount() > toasts);
		if (login.isFinishing()) {
			returnResult(main, login);
		}
		return login;
	}

	/** Hands the finished activity's result back to the caller, as the system does on finish. */
	static void returnResult(Activity caller, Activity finished) {
		assertTrue("still open", finished.isFinishing());
		boolean launcher = app != null && caller == app.get();
		if (launcher) {
			app.pause();
		}
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		if (launcher) {
			app.resume();
		}
	}

	/** A reply of the server's replacement, read as a browser would, redirects not followed. */
	static HttpURLConnection request(String pathAndQuery) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(NetworkApi.BaseApiUrl + pathAndQuery).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	static JSONObject getJson(String pathAndQuery) throws Exception {
		try (InputStream in = request(pathAndQuery).getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Builds the activity that the given one started last, from the intent it started. */
	static <T extends Activity> ActivityController<T> nextActivity(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no started activity", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}
}
