/*
 * Robolectric test of the first-run guide. It launches the app the way the launcher does, pages
 * through the guide's ViewPager and checks that only a tap on the last page starts QiDongActivity.
 * A second launch in the same test goes straight to QiDongActivity and never sets the pager's
 * adapter, which shows that the finished guide is remembered.
 */
package com.veltenia.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide, started as the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Resolves the launcher activity from the manifest's launch intent instead of naming a class,
	 * so the test follows whatever the manifest declares. setup() drives the activity through
	 * create, start and resume, and idling the main looper runs posted work before the caller
	 * inspects the result.
	 */
	private Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veltenia");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The page's own view, inside the frame the support library wraps it in. */
	private static View page(WFragment fragment) {
		return ((ViewGroup) fragment.getView()).getChildAt(0);
	}

	@Test
	public void fourPagesThenTheSplashAndRemembered() throws Exception {
		Activity first = launch();
		ViewPager pager = (ViewPager) first.findViewById(R.id.welcome_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// a tap on an earlier page does nothing
		page((WFragment) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		assertNull(shadowOf(first).getNextStartedActivity());

		// Moves to pages 1, 2 and 3 in turn, idling the main looper after each move so that
		// pending fragment and layout work runs.
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Position 3 is the fourth and last of the pages counted above.
		WFragment last = (WFragment) pager.getAdapter().instantiateItem(pager, 3);
		page(last).performClick();
		assertEquals(QiDongActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// Robolectric keeps app storage within one test, so this launch sees what the first run
		// saved.
		Activity second = launch();
		assertEquals(QiDongActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// A null adapter means the guide pages are not set up on this launch.
		assertNull(((ViewPager) second.findViewById(R.id.welcome_viewpager)).getAdapter());
	}
}
