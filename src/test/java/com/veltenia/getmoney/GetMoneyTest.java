/*
 * Drives the get-money screens through Robolectric the way a user would, tapping views through Ui
 * and waiting on AppStart until lists, popups and toasts reach the expected state. Each test
 * starts the app fresh with Ui.main. Where an account is needed, it is registered over the API
 * with Ui.account, as another phone would do it, and then either signed in through the screens or
 * stored straight into AppUtil. The private helpers read list adapter counts, the parameters
 * ShareSDK recorded for a platform, the clipboard, and whether an image holds a real bitmap.
 * Native graphics mode gives bitmaps real pixels, which the placeholder comparison and the QR
 * decoding need.
 */
package com.veltenia.getmoney;

import static com.veltenia.AppStart.next;
import static com.veltenia.AppStart.settle;
import static com.veltenia.AppStart.texts;
import static com.veltenia.AppStart.waitFor;
import static com.veltenia.Ui.popup;
import static com.veltenia.Ui.tap;
import static com.veltenia.Ui.text;
import static com.veltenia.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltenia.AppStart;
import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.Ui;
import com.veltenia.getmoney.fragment.FriendsActivity;
import com.veltenia.getmoney.fragment.GetMoneyDetailActivity;
import com.veltenia.getmoney.fragment.MyTaskActivity;
import com.veltenia.getmoney.fragment.MyTaskDetailActivity;
import com.veltenia.getmoney.fragment.NewActivity;
import com.veltenia.getmoney.fragment.TaskActivity;
import com.veltenia.me.fragment.LoginActivity;
import com.veltenia.util.AppUtil;
import com.veltenia.util.ColorUtil;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Get-money home, task detail and sharing, task market, my tasks, invite friends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetMoneyTest {

	/**
	 * Registers the account from outside with no invite code, signs in through the me tab, and
	 * then switches back to the get-money tab, so callers begin signed in on that tab.
	 */
	private static MainActivity signedIn() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13700000001", "secret1", "");
		Ui.signIn(main, "13700000001", "secret1");
		tap(main.findViewById(R.id.li_getmoney));
		return main;
	}

	/**
	 * The cast fails with ClassCastException if the id belongs to a view that is not a ListView.
	 */
	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The rows a list holds, header rows included. */
	private static int rows(Activity screen, int id) {
		// Counts adapter entries rather than child views, so rows scrolled off screen still count.
		// A list with no adapter yet reads 0, which lets a waitFor poll before the first answer
		// arrives.
		return list(screen, id).getAdapter() == null ? 0 : list(screen, id).getAdapter().getCount();
	}

	/**
	 * Reads the value ShareSDK recorded under one key for that platform's last share. The cast
	 * assumes the value is a String.
	 */
	private static String sharedBy(String platform, String key) {
		return (String) ShareSDK.getPlatform(platform).getShareParams().get(key);
	}

	/**
	 * Returns the text of the first item of the primary clip. getPrimaryClip is null before
	 * anything is copied, so call this only after a copy action.
	 */
	private static String clipboard(Activity screen) {
		return ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
				.getText().toString();
	}

	/**
	 * True only when the view shows a BitmapDrawable whose pixels differ from list_default's.
	 * sameAs compares pixel content, so a placeholder, or any drawable that is not a bitmap,
	 * counts as not loaded.
	 */
	private static boolean loaded(ImageView image) {
		Drawable shown = image.getDrawable();
		Bitmap placeholder = ((BitmapDrawable) image.getResources().getDrawable(R.drawable.list_default)).getBitmap();
		return shown instanceof BitmapDrawable && !((BitmapDrawable) shown).getBitmap().sameAs(placeholder);
	}

	@Test
	public void homeShowsBannersAndPagedTasks() throws Exception {
		MainActivity main = Ui.main();
		RadioGroup dots = (RadioGroup) main.findViewById(R.id.radioGroup1);
		// Three dots stand for three banners. Eleven adapter entries, header included, is the
		// first page of tasks.
		waitFor("the banners", () -> dots.getChildCount() == 3 && rows(main, R.id.getmoney_listview) == 11);
		settle(Duration.ofSeconds(1));
		assertEquals("分享赚钱,轻松上手", text(main, R.id.txt_lunbo_title));
		// Five more seconds of settled time let the carousel move on, so the title and the checked
		// dot (index 1) both follow the second slide.
		settle(Duration.ofSeconds(5));
		assertEquals("邀请好友,收入再加10%", text(main, R.id.txt_lunbo_title));
		assertEquals(1, dots.indexOfChild(dots.findViewById(dots.getCheckedRadioButtonId())));
		ViewGroup slides = (ViewGroup) main.findViewById(R.id.tuijian_pager);
		// Taps only the slides that have a click listener. Whichever slides that turns out to be,
		// the latest toast must name banner 2's page.
		for (int i = 0; i < slides.getChildCount(); i++) {
			View image = slides.getChildAt(i).findViewById(R.id.tuijian_header_img);
			if (image.hasOnClickListeners())
				tap(image);
		}
		assertEquals(AppStart.server.host() + "page/banner/2", toast());

		ListView tasks = list(main, R.id.getmoney_listview);
		View row = tasks.getChildAt(1);
		// Compares the row's texts in layout order: title, remaining label, count, price and type
		// tag.
		assertEquals("[春季新品发布会] [剩余] [500次] [0.5元/次] [文章] ", texts(row));
		// The type tag's background colour must be ColorUtil's colour for type 1.
		assertEquals(ColorUtil.getColor(1),
				((GradientDrawable) row.findViewById(R.id.btn_type).getBackground()).getColor().getDefaultColor());
		// Looks the row up again on each poll instead of reusing row, so a view the list has
		// rebound is still found.
		waitFor("the task's image", () -> loaded((ImageView) tasks.getChildAt(1).findViewById(R.id.img_getmoney)));

		View refresh = main.findViewById(R.id.main_pull_refresh_view);
		// The list must sit at its last row before a pull-up loads the next page, which takes the
		// count from 11 to 12.
		Ui.toEnd(tasks);
		Ui.pull(refresh, false);
		waitFor("the second page", () -> rows(main, R.id.getmoney_listview) == 12);
		Ui.toEnd(tasks);
		// A second pull-up with no further page shows the no-more footer text inside the refresh
		// view.
		Ui.pull(refresh, false);
		assertTrue(texts(refresh).contains("没有更多了"));
		tasks.setSelection(0);
		settle(Duration.ofMillis(50));
		// Pulling down from the top reloads, and the count must settle back at 12.
		Ui.pull(refresh, true);
		waitFor("the reload", () -> rows(main, R.id.getmoney_listview) == 12);

		tasks.setSelection(0);
		settle(Duration.ofMillis(50));
		tap(main.findViewById(R.id.re_new_shou));
		NewActivity school = next();
		// The new-user screen's WebView must have loaded an https URL last.
		assertTrue(shadowOf((WebView) school.findViewById(R.id.web_new)).getLastLoadedUrl().startsWith("https://"));
		tap(main.findViewById(R.id.re_task));
		assertTrue(next() instanceof TaskActivity);
		tap(main.findViewById(R.id.re_myactivity));
		// This entry answers with an under-development popup, and its ok button closes it.
		assertEquals("[温馨提示] [模块正在开发中！] [取消] [确定] ", texts(popup()));
		tap(popup().findViewById(R.id.img_ok));
		// Signed out, both the friends entry and the my-tasks entry ask to sign in, and confirming
		// opens LoginActivity.
		for (int entry : new int[] { R.id.re_friends, R.id.txt_mytask }) {
			tap(main.findViewById(entry));
			tap(popup().findViewById(R.id.img_ok));
			assertTrue(next() instanceof LoginActivity);
		}
	}

	@Test
	public void aTaskIsSharedToEachPlatformOnceSignedIn() throws Exception {
		MainActivity main = Ui.main();
		waitFor("the tasks", () -> rows(main, R.id.getmoney_listview) == 11);
		Ui.tapItem(list(main, R.id.getmoney_listview), 1);
		GetMoneyDetailActivity detail = next();
		// The detail figures come from the server, so the test waits for the count text to be
		// filled.
		waitFor("the task's figures", () -> !text(detail, R.id.txt_detail_count).isEmpty());
		assertEquals("单价:0.5元/次", text(detail, R.id.txt_detail_count));
		assertEquals("剩余次数:500", text(detail, R.id.txt_detail_money));
		tap(detail.findViewById(R.id.img_canyu));
		assertTrue(texts(popup()).contains("[分享操作需要登录用户]"));
		tap(popup().findViewById(R.id.img_ok));
		// Signed out, the share button shows a sign-in popup instead of sharing.
		assertTrue(next() instanceof LoginActivity);

		Ui.account("13700000002", "secret2", "");
		Ui.signIn(main, "13700000002", "secret2");
		tap(main.findViewById(R.id.li_getmoney));
		Ui.tapItem(list(main, R.id.getmoney_listview), 1);
		GetMoneyDetailActivity signedIn = next();
		waitFor("the share link", () -> !text(signedIn, R.id.txt_detail_count).isEmpty());
		// Task 101 is the first row, so its share link is host, "s/", the user id, then the task
		// id.
		String link = AppStart.server.host() + "s/" + AppUtil.userInfo.getId() + "/101";
		int[] buttons = { R.id.re_qq, R.id.re_qq_space, R.id.re_wechat, R.id.re_friends, R.id.re_weibo };
		String[] platforms = { "QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo" };
		// Each pass reopens the share popup and taps one platform. The popup must then close, and
		// the recorded text must start with the task title. The link must appear either as a value
		// of some share parameter or at the end of the text.
		for (int i = 0; i < buttons.length; i++) {
			tap(signedIn.findViewById(R.id.img_share));
			tap(popup().findViewById(buttons[i]));
			assertFalse(platforms[i], Ui.popup() != null);
			String text = sharedBy(platforms[i], "text");
			assertTrue(platforms[i] + ": " + text, text.startsWith("春季新品发布会"));
			assertTrue(platforms[i], ShareSDK.getPlatform(platforms[i]).getShareParams().containsValue(link)
					|| text.endsWith(link));
		}
		tap(signedIn.findViewById(R.id.img_share));
		// The copy-link option puts the title, two spaces and then the link on the clipboard.
		tap(popup().findViewById(R.id.re_link));
		assertEquals("复制成功", toast());
		assertEquals("春季新品发布会  " + link, clipboard(signedIn));
		// After sharing, the server lists task 101 first among the user's tasks.
		JSONObject mine = Ui.api("user_info/mytask.json", new JSONObject().put("token", AppUtil.userInfo.getToken()));
		assertEquals(101, mine.getJSONObject("data").getJSONArray("results").getJSONObject(0).getInt("id"));

		// a task the server no longer has
		GetMoneyDetailActivity removed = AppStart.start(new Intent(main, GetMoneyDetailActivity.class)
				.putExtra("url", AppStart.server.host() + "page/ad/999").putExtra("adId", 999));
		// Waits for the latest dialog, the loading one, to close. It must already exist when
		// polling starts.
		waitFor("the server's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		tap(removed.findViewById(R.id.img_share));
		assertEquals("网络有点慢！", toast());
	}

	/**
	 * Checks paging in the task market, a failed filter request, the type and status filters, an
	 * ended task, the recommended tab, and recreation.
	 */
	@Test
	public void theMarketFiltersByTypeAndStatus() throws Exception {
		MainActivity main = Ui.main();
		tap(main.findViewById(R.id.re_task));
		TaskActivity market = next();
		waitFor("all tasks", () -> rows(market, R.id.list_task) == 10);
		Ui.toEnd(list(market, R.id.list_task));
		Ui.pull(market.findViewById(R.id.main_pull_refresh_view), false);
		// The second page takes the market from 10 rows to 13.
		waitFor("the second page", () -> rows(market, R.id.list_task) == 13);

		// a filter picked while the server can't be reached leaves no stale rows to scroll
		String api = AppUtil.baseUrl;
		// Nothing listens on port 1 of the loopback address, so the filter request fails and
		// produces the network-error toast.
		AppUtil.baseUrl = "http://127.0.0.1:1/";
		tap(market.findViewById(R.id.re_type));
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 2);
		waitFor("the failed request", () -> String.valueOf(toast()).contains("网络异常"));
		// Scrolling up after the failure must not meet rows left over from before the filter.
		list(market, R.id.list_task).scrollListBy(-400);
		settle(Duration.ofMillis(100));
		// The real base URL has to be back before the next filter, or that request would fail too.
		AppUtil.baseUrl = api;
		tap(market.findViewById(R.id.re_type));
		ListView choices = (ListView) popup().findViewById(R.id.list_type);
		// The type popup offers four choices. Choice 2 narrows the list to the 4 video tasks, and
		// the type label follows the choice.
		assertEquals(4, choices.getCount());
		Ui.tapItem(choices, 2);
		waitFor("the videos", () -> rows(market, R.id.list_task) == 4);
		assertEquals("视频", text(market, R.id.txt_type));
		assertTrue(texts(list(market, R.id.list_task)).contains("旅行攻略视频"));
		assertFalse(texts(list(market, R.id.list_task)).contains("文章"));

		// Status choice 2 on videos matches nothing, so the empty view and the no-data toast
		// appear.
		tap(market.findViewById(R.id.re_state));
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 2);
		waitFor("no ended videos", () -> market.findViewById(R.id.txt_no_messs).isShown());
		assertEquals("没有数据", toast());
		// Type choice 0 with the same status leaves exactly one ended task.
		tap(market.findViewById(R.id.re_type));
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 0);
		waitFor("the ended task", () -> rows(market, R.id.list_task) == 1);
		Ui.tapItem(list(market, R.id.list_task), 0);
		GetMoneyDetailActivity ended = next();
		waitFor("the task's figures", () -> !text(ended, R.id.txt_detail_money).isEmpty());
		Ui.account("13700000003", "secret3", "");
		// Signs in without the screens: the login answer's user JSON is stored, then loaded into
		// AppUtil.userInfo, so the open detail screen sees a signed-in user.
		AppUtil.putUserInfo(Ui.api("user/login.json",
				new JSONObject().put("phone", "13700000003").put("pwd", "secret3")).getJSONObject("data").toString());
		AppUtil.loadUserInfo();
		tap(ended.findViewById(R.id.img_share));
		// Sharing an ended task only shows the task-ended toast.
		assertEquals("该任务已结束！", toast());

		tap(market.findViewById(R.id.li_like));
		FragmentActivity tabs = market;
		// The recommended tab adds a second fragment and fills the list, and its label turns
		// white.
		waitFor("the recommended tab", () -> tabs.getSupportFragmentManager().getFragments().size() == 2
				&& rows(market, R.id.list_task) > 0);
		assertEquals(0xFFFFFFFF, ((android.widget.TextView) market.findViewById(R.id.txt_like)).getCurrentTextColor());

		// the screen turned: one tab fragment, not a restored one under a new one
		ActivityController<TaskActivity> turned = Robolectric.buildActivity(TaskActivity.class).setup();
		turned.recreate();
		settle(Duration.ZERO);
		assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
	}

	/**
	 * Shares two tasks from outside, then checks my-tasks filtering, a task's detail figures, and
	 * earnings after the link is opened.
	 */
	@Test
	public void myTasksAndTheirEarnings() throws Exception {
		MainActivity main = signedIn();
		String token = AppUtil.userInfo.getToken();
		// Shares from the API register tasks 101 and 103 as this user's tasks.
		for (int ad : new int[] { 101, 103 })
			Ui.api("ad/share.json", new JSONObject().put("token", token).put("adId", ad));
		tap(main.findViewById(R.id.txt_mytask));
		MyTaskActivity tasks = next();
		waitFor("my tasks", () -> rows(tasks, R.id.list_mytask) == 2);
		assertTrue(texts(list(tasks, R.id.list_mytask)).contains("[旅行攻略视频] [收益:] [0] [元  点击:] [0]"));
		tap(tasks.findViewById(R.id.re_my_type));
		// Type choice 1 keeps only the article, 101, as a single row.
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 1);
		waitFor("my articles", () -> rows(tasks, R.id.list_mytask) == 1);
		assertTrue(texts(list(tasks, R.id.list_mytask)).contains("[春季新品发布会]"));
		assertTrue(texts(list(tasks, R.id.list_mytask)).contains("[文章]"));

		Ui.tapItem(list(tasks, R.id.list_mytask), 0);
		MyTaskDetailActivity detail = next();
		waitFor("the task's figures", () -> !text(detail, R.id.txt_mytask_name).isEmpty());
		// Before anyone opens the link, the total earnings read 0.0 at 0.5 per click.
		assertEquals("0.0元", text(detail, R.id.txt_mytask_allmoney));
		assertEquals("0.5元/次", text(detail, R.id.txt_mytask_money));
		ImageView image = (ImageView) detail.findViewById(R.id.img_title_mytask);
		waitFor("the task's image", () -> loaded(image));
		// Fetches the user's share URL for task 101 and opens it twice, as two recipients would.
		String link = Ui.api("ad/getShareUrl.json", new JSONObject().put("token", token).put("adId", 101))
				.getJSONObject("data").getString("url");
		Ui.open(link);
		Ui.open(link);
		// A pull-down refresh brings the earnings list to 3 entries, one of them a +0.5 line.
		Ui.pull(detail.findViewById(R.id.main_pull_refresh_view), true);
		waitFor("the earnings", () -> rows(detail, R.id.mytask_detail_listview) == 3);
		assertTrue(texts(list(detail, R.id.mytask_detail_listview)).contains("[+] [0.5] [元]"));
	}

	/**
	 * Checks the invite code, the link inside its QR code, copying the code, and the screenshot
	 * and link shared from the invite screen.
	 */
	@Test
	public void inviteFriendsWithTheCodeAndItsQrCode() throws Exception {
		MainActivity main = signedIn();
		tap(main.findViewById(R.id.re_friends));
		FriendsActivity friends = next();
		String code = AppUtil.userInfo.getCode();
		assertEquals(code, text(friends, R.id.txt_yao_qing));
		ImageView qr = (ImageView) friends.findViewById(R.id.img_qrcode);
		waitFor("the QR code", () -> loaded(qr));
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// Copies the ARGB pixels so ZXing can read the image as luminance and decode the QR text.
		// The result must be host, "i/", then the code.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals(AppStart.server.host() + "i/" + code, link);

		// The copy button puts only the code on the clipboard.
		tap(friends.findViewById(R.id.li_copy));
		assertEquals(code, clipboard(friends));
		// The share button first saves a screenshot to DCIM/aaaa.png on external storage, and the
		// file must not be empty.
		tap(friends.findViewById(R.id.img_share_friends));
		File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/aaaa.png");
		assertTrue(shot.length() > 0);
		// The QQ option shares that screenshot's path as the image and the invite link as the
		// title URL.
		tap(popup().findViewById(R.id.re_qqs));
		assertEquals(shot.getPath(), sharedBy("QQ", "imagePath"));
		assertEquals(link, sharedBy("QQ", "titleUrl"));
		tap(friends.findViewById(R.id.img_share_friends));
		// The link option copies text whose last line is the invite link.
		tap(popup().findViewById(R.id.re_links));
		assertTrue(clipboard(friends).endsWith("\n" + link));
	}
}
