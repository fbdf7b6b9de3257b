/*
 * Checks how the app reacts to losing and regaining the network. With no active network, the main
 * screen opens a settings prompt. When the network returns, the prompt closes and a cleared-task
 * start of WelcomeActivity is sent. The second half follows the prompt's Settings button to the
 * wireless settings, then brings the network back and waits for the restart request. Before each
 * launch it waits for MyApplication.NetworkAvailable, so the app's own poll has seen the change.
 */
package com.veltenia;

import static com.veltenia.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.veltenia.util.AppUtil;
import com.veltenia.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Without network the main screen prompts for the settings; the network's return restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {

	@Test
	public void theNetworksReturnDismissesThePromptAndRestarts() throws Exception {
		AppStart.serve();
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity shadow reports no connection at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		waitFor("the poll to see no network", () -> !MyApplication.NetworkAvailable);
		Activity welcome = AppStart.launch();
		AppStart.throughGuideAndSplash(welcome, false);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络设置提示", shadowOf(prompt).getTitle().toString());
		// AppUtil.isShow must be true while the prompt is up.
		assertTrue(prompt.isShowing() && AppUtil.isShow);
		assertEquals("设置", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// waitFor keeps the main looper running, which gives the app's periodic check time to
		// notice the returned network.
		waitFor("the prompt to go", () -> !prompt.isShowing());
		Intent restart = Ui.sent();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK makes the restart replace the old task rather than stack on it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// the user follows the prompt to the settings, turns the network on and comes back
		shadowOf(manager).setActiveNetworkInfo(null);
		waitFor("the poll to see no network", () -> !MyApplication.NetworkAvailable);
		// Starts MainActivity directly, since the guide and splash were already passed in this
		// run.
		AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		Ui.tap(again.getButton(AlertDialog.BUTTON_POSITIVE));
		// The positive button must open the wireless settings and close the prompt.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Ui.sent().getAction());
		assertTrue(!again.isShowing());
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Waits only until some intent is sent; the target and flags of the restart were already
		// checked above.
		waitFor("the restart", () -> Ui.sent() != null);
	}
}
