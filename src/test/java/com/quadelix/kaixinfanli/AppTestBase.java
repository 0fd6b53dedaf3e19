package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
				port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
				System.setProperty("kaixinfanli.api", server.baseUrl());
			}
		}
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

	static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Builds the activity that the given one started last, from the intent it started. */
	static <T extends Activity> ActivityController<T> nextActivity(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no started activity", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}
}
