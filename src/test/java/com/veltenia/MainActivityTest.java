/*
 * Launches the app, goes through the guide and splash to the main screen, and then taps each of
 * the three bottom tabs. After each tap it checks the tab icon bitmaps, the label colours and
 * which content view is shown. It ends with a single Back press that must show the exit toast.
 */
package com.veltenia;

import static com.veltenia.AppStart.launch;
import static com.veltenia.AppStart.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Whether the tab's icon shows the given drawable. */
	private static boolean shows(MainActivity main, int tab, int drawable) {
		// The icon id is chosen from the tab container's id, and any tab other than news or me is
		// treated as the get-money tab.
		ImageView icon = (ImageView) main.findViewById(tab).findViewById(tab == R.id.li_news ? R.id.img_news
				: tab == R.id.li_me ? R.id.img_me : R.id.img_getmoney);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Compares pixels, so the check holds whether or not the two drawables share one bitmap
		// object.
		return shown.sameAs(((BitmapDrawable) main.getResources().getDrawable(drawable)).getBitmap());
	}

	private static int color(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwapIconsAndColoursAndTheFirstBackWarns() throws Exception {
		// Must run before launch so the app's server settings, location and storage are in place
		// when the first screen starts.
		serve();
		MainActivity main = AppStart.throughGuideAndSplash(launch(), false);
		int red = main.getResources().getColor(R.color.txt_main_red);
		int black = main.getResources().getColor(R.color.txt_main_blak);
		// serve sets MainActivity.index to 2, which is why the get-money list is showing first.
		assertTrue(main.findViewById(R.id.getmoney_listview).isShown());

		// Selecting news must also put the previously active get-money tab back to its plain icon
		// and black label.
		Ui.tap(main.findViewById(R.id.li_news));
		assertTrue(shows(main, R.id.li_news, R.drawable.news2));
		assertTrue(shows(main, R.id.li_getmoney, R.drawable.money));
		assertEquals(red, color(main, R.id.txt_news));
		assertEquals(black, color(main, R.id.txt_getmoney));
		assertTrue(main.findViewById(R.id.news_listview).isShown());

		Ui.tap(main.findViewById(R.id.li_me));
		assertTrue(shows(main, R.id.li_me, R.drawable.personage));
		assertTrue(shows(main, R.id.li_news, R.drawable.news));
		assertEquals(red, color(main, R.id.txt_me));
		assertTrue(main.findViewById(R.id.gridview).isShown());
		// Only the me tab's grid is visible now; the news list is hidden again.
		assertTrue(!main.findViewById(R.id.news_listview).isShown());

		Ui.tap(main.findViewById(R.id.li_getmoney));
		assertTrue(shows(main, R.id.li_getmoney, R.drawable.money2));
		assertTrue(shows(main, R.id.li_me, R.drawable.personage2));
		assertTrue(main.findViewById(R.id.getmoney_listview).isShown());

		// only the first Back: a second one within 2 s would end the process
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", Ui.toast());
		// Exactly one toast has been shown in this test, so no earlier step raised one.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
