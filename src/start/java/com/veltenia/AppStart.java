package com.veltenia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.base.Toast;
import com.veltenia.standin.StandInServer;
import com.veltenia.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: runs the app in its host, Robolectric, as a phone's launcher would, against the
 * stand-in servers, as a first-time user (guide, splash, main screen), and writes a PNG of each
 * screen it reaches under target/screens/ and prints what the screen says:
 * mvn -B test -Dtest=AppStart
 * Its static helpers are how the tests start and drive the app too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Set by serve; tests read the reports it has received from it.
	 */
	public static StandInServer server;

	@Test
	public void start() throws Exception {
		serve();
		Activity welcome = launch();
		show(welcome, "1-guide");
		MainActivity main = throughGuideAndSplash(welcome, true);
		waitFor("the recommended tasks", () -> main.findViewById(R.id.getmoney_listview) != null
				&& ((android.widget.ListView) main.findViewById(R.id.getmoney_listview)).getCount() > 1);
		settle(Duration.ofSeconds(1));
		show(main, "3-main");
	}

	/** Starts the stand-in servers, points the app's server settings at them, and gives the phone a location and storage. */
	public static StandInServer serve() throws Exception {
		// each run is a new process: no toast set up yet, the get-money tab first
		Toast.isInit = false;
		MainActivity.index = 2;
		server = new StandInServer().begin();
		AppUtil.baseUrl = server.apiUrl();
		AppUtil.ztouUrl = server.newsUrl();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Any coordinates work: PhoneGeocoder answers with the address set below.
		location.setLatitude(30.2741);
		location.setLongitude(120.1551);
		// Gives the fix the current time rather than 0.
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("浙江省");
		address.setLocality("杭州市");
		address.setAddressLine(0, "浙江省杭州市西湖区");
		PhoneGeocoder.addresses = Collections.singletonList(address);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Brings up the activity an intent names. */
	public static <T extends Activity> T start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs what the activity posted during setup without moving the clock.
		settle(Duration.ZERO);
		return activity;
	}

	/** Brings up the next activity the app asks for, waiting for the request if need be. */
	public static <T extends Activity> T next() throws Exception {
		// Peek first, so an intent is taken only once one has been sent.
		waitFor("a new screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps through the four guide pages and lets the splash count down (or skips it) to the main screen. */
	public static MainActivity throughGuideAndSplash(Activity welcome, boolean screens) throws Exception {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		// Jumps straight to the last page. Settling lets its fragment be attached before it is
		// looked up.
		pager.setCurrentItem(3);
		settle(Duration.ZERO);
		// For a position it already holds, the adapter returns the existing fragment rather than a
		// new one.
		Object last = pager.getAdapter().instantiateItem(pager, 3);
		((ViewGroup) ((android.support.v4.app.Fragment) last).getView()).getChildAt(0).performClick();
		Activity splash = next();
		ImageView image = (ImageView) splash.findViewById(R.id.img_qidong);
		// Taken before waiting, so the wait ends only once a different drawable has been set and
		// the countdown button shows.
		Drawable placeholder = image.getDrawable();
		waitFor("the splash image and countdown", () -> image.getDrawable() != placeholder
				&& splash.findViewById(R.id.my_tiao_btn).getVisibility() == View.VISIBLE);
		if (screens)
			show(splash, "2-splash");
		// Nothing is tapped: next() keeps moving the clock until the splash starts the main
		// screen.
		return next();
	}

	/** Runs the main looper, clock included, for the given time. */
	public static void settle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		// idleFor runs the tasks due within the time; idle then runs those they posted for now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (the clock moving with it) until the condition holds; fails after 20 s of real time. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each round moves the looper clock 100 ms and sleeps 10 ms so other threads can progress.
		// The 20 s real limit can thus move the app's clock by up to about 200 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			settle(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Writes the screen as target/screens/NAME.png (with native graphics) and prints its texts. */
	public static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts(root));
		// A screen not laid out has width 0: its texts are printed, but no PNG is written.
		if (root.getWidth() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The texts a user sees on a screen, in layout order. */
	public static String texts(View view) {
		// Hidden views and everything under them add nothing; empty TextViews are skipped.
		if (!view.isShown())
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() == 0 ? "" : "[" + ((TextView) view).getText() + "] ";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}
}
