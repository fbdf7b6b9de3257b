/*
 * Walks the settings screen and the pages it leads to, without signing in. It covers the version
 * and cache size, the update check against a version the test server publishes, the cooperation
 * and feedback forms whose submissions the server records, and the two web pages. The form tests
 * tap submit after filling each field, so the error toasts show the order of the form's checks.
 */
package com.veltenia.me.fragment;

import static com.veltenia.AppStart.next;
import static com.veltenia.AppStart.server;
import static com.veltenia.AppStart.waitFor;
import static com.veltenia.Ui.expect;
import static com.veltenia.Ui.fill;
import static com.veltenia.Ui.popup;
import static com.veltenia.Ui.tap;
import static com.veltenia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.veltenia.AppStart;
import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.Ui;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings (the password and sign-out parts are in AccountsTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opens the me tab first, since the grid lives on it, then grid item 5. next() hands back the
	 * screen that tap starts.
	 */
	private static MeSettingActivity settings(MainActivity main) throws Exception {
		tap(main.findViewById(R.id.li_me));
		Ui.tapItem((GridView) main.findViewById(R.id.gridview), 5);
		return next();
	}

	@Test
	public void versionCacheAndUpdateCheck() throws Exception {
		MainActivity main = Ui.main();
		FileOutputStream cached = new FileOutputStream(new File(main.getCacheDir(), "cached.bin"));
		// A 3 MB file in the cache dir makes the size read 3.xxMB. After clearing, the size reads
		// 0.00B.
		cached.write(new byte[3 * 1024 * 1024]);
		cached.close();
		MeSettingActivity settings = settings(main);
		assertEquals("1.0", text(settings, R.id.current_ver));
		assertTrue(text(settings, R.id.current_cache), text(settings, R.id.current_cache).matches("3\\.\\d\\dMB"));
		// With no sign-in, the exit button stays hidden.
		assertFalse(settings.findViewById(R.id.btn_exit_login).isShown());
		tap(settings.findViewById(R.id.clear_cache));
		assertEquals("0.00B", text(settings, R.id.current_cache));

		// With no newer version the check answers 已是最新版本. After the server publishes version code
		// 2, named 2.0, the check offers it in a popup, and OK opens a view intent for the
		// server's download page.
		expect(settings, R.id.update, "已是最新版本");
		server.publishVersion(2, "2.0");
		tap(settings.findViewById(R.id.update));
		waitFor("the offer", () -> popup() != null);
		assertEquals("发现新版本2.0", ((android.widget.TextView) popup().findViewById(R.id.popu_title)).getText().toString());
		tap(popup().findViewById(R.id.img_ok));
		Intent download = Ui.sent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.host() + "page/download", download.getDataString());
	}

	@Test
	public void cooperationForm() throws Exception {
		MeSettingActivity settings = settings(Ui.main());
		tap(settings.findViewById(R.id.re_hezuo));
		MeHezuoActivity form = next();
		// Each submit stops at the first empty or bad field, in this order: name, company, a QQ
		// number or phone number, phone format, then intention. Only after all pass is the form
		// sent and the screen closed.
		expect(form, R.id.btn_hezuo, "姓名不能为空");
		fill(form, R.id.ed_h_name, "李四");
		expect(form, R.id.btn_hezuo, "公司名称不能为空");
		fill(form, R.id.ed_h_company, "某某公司");
		expect(form, R.id.btn_hezuo, "为了方便和您联系qq号和电话号码至少填写一项");
		fill(form, R.id.ed_h_phone, "1234");
		expect(form, R.id.btn_hezuo, "请输入正确的手机号码");
		fill(form, R.id.ed_h_qq, "123456");
		expect(form, R.id.btn_hezuo, "请告诉我们您的合作意向");
		fill(form, R.id.ed_hezuo, "投放广告");
		expect(form, R.id.btn_hezuo, "提交成功,我们会尽快联系您");
		assertTrue(form.isFinishing());
		// The server stores the company under name and the contact person under callName.
		assertEquals("某某公司", server.business.get(0).getString("name"));
		assertEquals("李四", server.business.get(0).getString("callName"));
		assertEquals("123456", server.business.get(0).getString("qq"));
	}

	@Test
	public void feedbackFormAndTheQqGroup() throws Exception {
		MeSettingActivity settings = settings(Ui.main());
		tap(settings.findViewById(R.id.re_suggistion));
		MeSuggistionActivity feedback = next();
		// The QQ group number comes from the server. Copying puts it on the clipboard as plain
		// text.
		waitFor("the QQ group", () -> "123456789".equals(text(feedback, R.id.txt_qq_number)));
		tap(feedback.findViewById(R.id.li_copys));
		ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		View circle = feedback.findViewById(R.id.btn_enter_qq);
		// Lets layout run so the circle has a size and the touch can land at its centre.
		AppStart.settle(Duration.ofMillis(50));
		long time = SystemClock.uptimeMillis();
		float x = circle.getWidth() / 2f, y = circle.getHeight() / 2f;
		// A down and an up 80 ms apart at the centre, with no move between them, count as a press,
		// which starts the QQ join intent.
		circle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0));
		Intent join = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(join.getDataString(), join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
		assertTrue(join.getDataString().endsWith("standinGroupKey"));
		// a click that comes by keyboard or accessibility joins too
		tap(circle);
		assertEquals(join.getDataString(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Feedback needs content before it is sent. The server stores that content under context.
		expect(feedback, R.id.btn_suggstion, "请填写您的宝贵建议,我们会尽最大的努力做得更好");
		fill(feedback, R.id.ed_contents_suggistion, "希望多些任务", R.id.ed_qqs_or_email, "10001");
		expect(feedback, R.id.btn_suggstion, "感谢您的反馈");
		assertTrue(feedback.isFinishing());
		assertEquals("希望多些任务", server.feedback.get(0).getString("context"));
	}

	@Test
	public void agreementAndAboutPages() throws Exception {
		MeSettingActivity settings = settings(Ui.main());
		tap(settings.findViewById(R.id.re_xieyi));
		Activity agreement = next();
		// Both pages load a fixed address with a v query parameter, so only the start of each
		// address is checked.
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.web_user_xieyi)).getLastLoadedUrl()
				.startsWith("http://static.agreement.example/user_xieyi.html?v="));
		tap(settings.findViewById(R.id.re_about_us));
		Activity about = next();
		assertTrue(shadowOf((WebView) about.findViewById(R.id.web_about_us)).getLastLoadedUrl()
				.startsWith("http://static.app.example/about_us.html?v="));
	}
}
