package com.galdavik;

import static com.veltenia.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdavik.capture.CrashHandler;
import com.veltenia.AppStart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Crash logs are written, kept until the next start with network, then uploaded and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Throwable> passedOn = new ArrayList<Throwable>();

	private File[] logs() {
		File[] files = new File(app.getFilesDir(), CrashHandler.LOG_DIR).listFiles();
		// listFiles returns null when the directory does not exist yet; that counts as no logs.
		return files == null ? new File[0] : files;
	}

	private void crash(String message) throws InterruptedException {
		// The uncaught exception reaches the default handler. join makes the handler finish before
		// the assertions.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		thread.join();
	}

	private boolean uploaded(String message) {
		for (JSONObject report : AppStart.server.errors)
			if (report.optString("info").contains(message))
				return true;
		return false;
	}

	private void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void aCrashIsLoggedThenUploadedOnTheNextStartWithNetwork() throws Exception {
		AppStart.serve();
		// the app's start with network installed the crash handler; a second init changes nothing
		waitFor("the crash handler", () -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// A second init with another Context instance for the same package must leave the same
		// handler installed.
		LogCollector.init(app.createPackageContext(app.getPackageName(), 0));
		assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

		// with another handler installed before it, the crash handler passes the crash on
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		CrashHandler.getInstance(app).init();
		crash("first crash");
		assertEquals("first crash", passedOn.get(0).getMessage());
		assertEquals(1, logs().length);
		assertTrue(com.galdavik.upload.HttpManager.readFileByLines(logs()[0]).contains("first crash"));
		// kept while this run goes on: the network poll does its start-up work once
		Thread.sleep(2500);
		assertEquals(1, logs().length);

		// WiFi only: nothing is sent over the mobile network
		network(ConnectivityManager.TYPE_MOBILE);
		// upload(true) sends only over WiFi.
		LogCollector.upload(true);
		assertEquals(1, logs().length);
		network(ConnectivityManager.TYPE_WIFI);
		LogCollector.upload(true);
		// The log file is gone as soon as upload returns, but the report reaches the server later,
		// hence the wait.
		assertEquals(0, logs().length);
		waitFor("the report", () -> uploaded("first crash"));

		// any network will do for the start's upload
		crash("second crash");
		network(ConnectivityManager.TYPE_MOBILE);
		// upload(false) sends over the mobile network too.
		LogCollector.upload(false);
		assertEquals(0, logs().length);
		waitFor("the second report", () -> uploaded("second crash"));
	}
}
