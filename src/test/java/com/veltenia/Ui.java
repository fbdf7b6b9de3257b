package com.veltenia;

import static com.veltenia.AppStart.server;
import static com.veltenia.AppStart.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user, or as another phone talking to the stand-in server. */
public class Ui {

	/**
	 * Taps a view as a user does: a disabled one does nothing, and no sooner than 350 ms after the
	 * last tap, since xUtils drops a click that comes within 300 ms of the one before.
	 */
	public static void tap(View view) throws InterruptedException {
		// The sleep comes before the enabled check, so every call spaces taps the same way, even
		// one on a disabled view.
		Thread.sleep(350);
		if (view.isEnabled())
			view.performClick();
		// Lets the work the click posts run before the caller looks at the screen.
		settle(Duration.ZERO);
	}

	/** A first start of the app, as a new user: guide and splash lead to the main screen. */
	public static MainActivity main() throws Exception {
		AppStart.serve();
		return AppStart.throughGuideAndSplash(AppStart.launch(), false);
	}

	/** Signs in through the me tab's sign-in screen; returns the main screen, now on the me tab. */
	public static MainActivity signIn(MainActivity main, String phone, String pwd) throws Exception {
		tap(main.findViewById(R.id.li_me));
		tap(main.findViewById(R.id.img_logingOrRegist));
		Activity login = AppStart.next();
		fill(login, R.id.ed_phone, phone, R.id.ed_pwd, pwd);
		tap(login.findViewById(R.id.img_login));
		// Waits for the sign-in screen to close first, so the header check below sees this
		// sign-in's answer.
		AppStart.waitFor("signing in", () -> login.isFinishing());
		// The name check ties the shown header to this user rather than to an earlier one.
		AppStart.waitFor("the signed-in header", () -> AppUtil.userInfo != null
				&& main.findViewById(R.id.include_login).isShown()
				&& AppUtil.userInfo.getName().equals(text(main, R.id.user_name)));
		return main;
	}

	/** Pulls the list inside a pull-to-refresh view down (refresh) or up (next page) and lets go. */
	public static void pull(View refreshView, boolean down) {
		long time = SystemClock.uptimeMillis();
		// The drag starts at the view's centre.
		float x = refreshView.getWidth() / 2f, y = refreshView.getHeight() / 2f;
		refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart, each 30 px further, reach 300 px at 200 ms. The release comes at
		// 220 ms at the same 300 px. Down means a positive y (refresh); up means a negative y
		// (next page).
		for (int step = 1; step <= 10; step++)
			refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x,
					y + (down ? 30 : -30) * step, 0));
		refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x,
				y + (down ? 300 : -300), 0));
		settle(Duration.ofMillis(600));
	}

	/** Scrolls a list to its last row. */
	public static void toEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle(Duration.ofMillis(50));
	}

	/** Hands the result of a screen opened for a result back to its opener, as the system does. */
	public static void back(Activity opener, Activity opened) {
		// The opened screen's own intent is the request, so the opener must have started it for a
		// result; the shadow finds the request code by that intent.
		answer(opener, opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** Answers a request the app sent to another app (camera, gallery) with a result. */
	public static void answer(Activity opener, Intent request, int resultCode, Intent data) {
		shadowOf(opener).receiveResult(request, resultCode, data);
		settle(Duration.ZERO);
	}

	/** The intent the app sent last to start another screen or app, taken off the queue. */
	public static Intent sent() {
		// Null once nothing more was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A picture file as a camera or the gallery leaves it. */
	public static File picture(String name, int color) throws Exception {
		// 600 × 400 ARGB_8888. Quality 100 has no effect on PNG, which is lossless.
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps a row of a list or grid. */
	public static void tapItem(AdapterView<?> list, int position) {
		// getChildAt counts visible rows only. For example, with row 3 first on screen, position 5
		// is child 2. A row off screen gives a null view. The id passed is the position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		settle(Duration.ZERO);
	}

	/** The text a view shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into fields of a screen, as a user fills in a form. */
	public static void fill(Activity screen, Object... idsAndTexts) {
		// Arguments come in id, text pairs. An odd count throws on the missing text; ids must be
		// Integer, texts String.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	/** Taps a button and waits for the toast it leads to. */
	public static void expect(Activity screen, int button, String message) throws Exception {
		tap(screen.findViewById(button));
		AppStart.waitFor("\"" + message + "\"", () -> message.equals(toast()));
	}

	/** The text of the app's last toast. */
	public static String toast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// Reads the app's own toast layout, so the latest toast must carry a view with R.id.text.
		// Null before any toast.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	/** The content of the popup on screen, or null. */
	public static View popup() {
		PopupWindow popup = ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication())).getLatestPopupWindow();
		// A dismissed popup stays the latest one, hence the isShowing check.
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** Another phone's call to the stand-in API server: the answer's inner JSON. */
	public static JSONObject api(String path, JSONObject request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
		// Writing a body turns the request into a POST.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// The body is a single form field: data, set to the URL-encoded 3DES ciphertext of the
		// request JSON.
		out.write(("data=" + URLEncoder.encode(Endecrypt.get3DESEncrypt(request.toString()), "UTF-8")).getBytes());
		out.close();
		JSONObject answer = new JSONObject(read(connection.getInputStream()));
		// The outer answer's data string decrypts to the JSON returned.
		return new JSONObject(Endecrypt.get3DESDecrypt(answer.getString("data")));
	}

	/** Opens a link as whoever received it would; returns the page. */
	public static String open(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads to the end, closes the stream and decodes as UTF-8.
		in.transferTo(bytes);
		in.close();
		return bytes.toString("UTF-8");
	}

	/** Registers an account from another phone; returns its user JSON (signed in there). */
	public static JSONObject account(String phone, String pwd, String inviteCode) throws Exception {
		// The code must be requested before reg.json so smsCode has one for this phone. A login
		// here issues a new token, which signs out an app already signed in with the same phone,
		// so call this before signIn.
		api("user/send_regsms_code.json", new JSONObject().put("phone", phone));
		api("user/reg.json", new JSONObject().put("phone", phone).put("yancode", server.smsCode(phone))
				.put("pwd", pwd).put("repwd", pwd).put("yaoCode", inviteCode));
		return api("user/login.json", new JSONObject().put("phone", phone).put("pwd", pwd)).getJSONObject("data");
	}
}
