/*
 * Robolectric tests of the splash screen, QiDongActivity, and each test calls serve() first. One
 * test runs the whole start through AppStart.throughGuideAndSplash and expects to end on the main
 * screen. One reads the skip button's countdown label and checks that nothing starts until it is
 * tapped, then that the tap opens MainActivity and the countdown starts nothing more. One points
 * AppUtil.baseUrl at a port with no listener and expects an alert dialog and no next screen.
 */
package com.veltenia.welcome;

import static com.veltenia.AppStart.launch;
import static com.veltenia.AppStart.next;
import static com.veltenia.AppStart.serve;
import static com.veltenia.AppStart.settle;
import static com.veltenia.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.veltenia.AppStart;
import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.util.AppUtil;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash. */
@RunWith(RobolectricTestRunner.class)
public class QiDongActivityTest {

	@Test
	public void countdownLeadsToTheMainScreen() throws Exception {
		serve();
		assertTrue(AppStart.throughGuideAndSplash(launch(), false) instanceof MainActivity);
	}

	@Test
	public void skipLeadsThereAtOnce() throws Exception {
		serve();
		QiDongActivity splash = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), QiDongActivity.class));
		Button skip = (Button) splash.findViewById(R.id.my_tiao_btn);
		// getText returns a CharSequence, so the expected label is compared with contentEquals
		// rather than equals.
		waitFor("the countdown", () -> "跳过3s".contentEquals(skip.getText()));
		// After one more second the label must read one second less, from 3s to 2s, so the
		// countdown ticks once a second.
		settle(Duration.ofMillis(1000));
		assertEquals("跳过2s", skip.getText().toString());
		// Partway through the countdown, no activity has been started yet.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		skip.performClick();
		assertTrue(next() instanceof MainActivity);
		// Waiting past the rest of the countdown checks that skipping stops the timer, so the main
		// screen is not started a second time.
		settle(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void aServerThatDoesNotAnswerGetsTheDialog() throws Exception {
		serve();
		// Binding port 0 gets a free port from the system, and closing it at once leaves that port
		// number with no listener.
		ServerSocket closed = new ServerSocket(0);
		AppUtil.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		AppStart.start(new Intent(RuntimeEnvironment.getApplication(), QiDongActivity.class));
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务器没有反应过来", shadowOf(dialog).getTitle().toString());
		// When the request fails, the app shows only the dialog and starts no next screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
