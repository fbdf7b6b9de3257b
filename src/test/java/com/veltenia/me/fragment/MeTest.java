/*
 * Drives the me tab's screens end to end under Robolectric against the test server. Each test
 * signs in a fresh phone number, opens a screen from the tab's grid or a view on it, and checks
 * what the screen shows and, for saved data, what the server returns afterwards. The grid
 * positions used are 0 income, 1 profile, 2 identity check, 3 messages and 4 ranking. The private
 * helpers sign in, count a list's rows, page a list forward and turn a shared ad link into clicks.
 * Tests read the signed-in user's token and invitation code from AppUtil.userInfo once signedIn
 * has run.
 */
package com.veltenia.me.fragment;

import static com.veltenia.AppStart.next;
import static com.veltenia.AppStart.server;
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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.clips.ClipActivity;
import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.Ui;
import com.veltenia.util.AppUtil;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Income, profile, identity check, messages, ranking, fans, head photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

	/**
	 * Creates the account and then signs in with it. The empty third argument is the place where
	 * the tests pass an inviter's code when a friend must join through the signed-in user.
	 */
	private static MainActivity signedIn(String phone) throws Exception {
		MainActivity main = Ui.main();
		Ui.account(phone, "secret1", "");
		return Ui.signIn(main, phone, "secret1");
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.gridview);
	}

	/**
	 * Reads the count from the adapter and gives 0 while none is set, so a waitFor poll can start
	 * before the first reply has filled the list.
	 */
	private static int rows(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	/** Pulls the list up for its next page and waits for the given number of rows. */
	private static void nextPage(Activity screen, int list, int expected) throws Exception {
		// Scrolls to the last row first so the pull at the bottom asks for the next page. The
		// false argument picks that direction; the news test passes true for a refresh from the
		// top.
		Ui.toEnd((ListView) screen.findViewById(list));
		Ui.pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		waitFor("page two", () -> rows(screen, list) == expected);
	}

	/** Opens the user's share link for an ad from another browser, clicks times over. */
	private static void clicks(String token, int adId, int times) throws Exception {
		// Shares the ad before asking for its share URL, then opens the link once per click. In
		// WithdrawTest, seventy-five opens of such a link for ad 104 bring the balance to 75.0.
		Ui.api("ad/share.json", new JSONObject().put("token", token).put("adId", adId));
		String link = Ui.api("ad/getShareUrl.json", new JSONObject().put("token", token).put("adId", adId))
				.getJSONObject("data").getString("url");
		for (int i = 0; i < times; i++)
			Ui.open(link);
	}

	@Test
	public void ownAndFriendsIncome() throws Exception {
		MainActivity main = signedIn("13600000001");
		// Each of the eleven clicks on ad 101 shows as a 0.5 yuan row. The first page holds ten
		// rows and paging brings the list to twelve.
		clicks(AppUtil.userInfo.getToken(), 101, 11);
		// The friend joins with the user's code, so the friend's two clicks on ad 103 appear in
		// the friends' income list at 0.08 yuan each.
		JSONObject friend = Ui.account("13600000002", "secret2", AppUtil.userInfo.getCode());
		clicks(friend.getString("token"), 103, 2);
		Ui.tapItem(grid(main), 0);
		MeIncomeActivity income = next();
		waitFor("my income", () -> rows(income, R.id.listview_mine_income) == 10);
		assertTrue(texts(income.findViewById(R.id.listview_mine_income)).contains("[+] [0.5] [元]"));
		nextPage(income, R.id.listview_mine_income, 12);
		tap(income.findViewById(R.id.re_others));
		// The friends' list may not exist until its tab is opened, so the poll checks for null
		// before counting.
		waitFor("friends' income", () -> income.findViewById(R.id.listview_others_income) != null
				&& rows(income, R.id.listview_others_income) == 2);
		assertTrue(texts(income.findViewById(R.id.listview_others_income)).contains("[用户0002]"));
		assertTrue(texts(income.findViewById(R.id.listview_others_income)).contains("[+] [0.08] [元]"));
		// The chosen tab's label turns pure red, 255,0,0.
		assertEquals(Color.rgb(255, 0, 0), ((android.widget.TextView) income.findViewById(R.id.txt_others)).getCurrentTextColor());

		// the screen turned: one tab fragment, not a restored one under a new one
		ActivityController<MeIncomeActivity> turned = Robolectric.buildActivity(MeIncomeActivity.class).setup();
		turned.recreate();
		settle(Duration.ZERO);
		assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void profileChoicesAreSavedAndShown() throws Exception {
		MainActivity main = signedIn("13600000003");
		Ui.tapItem(grid(main), 1);
		MeInfoActivity info;
		// While this thread holds the server's lock, the screen's request for its choices cannot
		// be answered, so the income confirm is tapped with nothing loaded.
		synchronized (server) {
			// the income confirmed before its choices have come is ignored
			info = next();
			tap(info.findViewById(R.id.re_money_info));
			tap(popup().findViewById(R.id.img_money_ok));
		}
		// The sex still reads 未填写, the unfilled text, which shows the early confirm changed
		// nothing on the screen.
		assertEquals("未填写", text(info, R.id.txt_sex_info));

		tap(info.findViewById(R.id.re_name_info));
		((android.widget.EditText) popup().findViewById(R.id.ed_update_name)).setText("阿强");
		tap(popup().findViewById(R.id.img_tijiao_name));
		waitFor("the new name", () -> "阿强".equals(text(info, R.id.txt_name_info)));

		tap(info.findViewById(R.id.re_sex_info));
		MeSexActivity sex = next();
		// li_remale selects the female choice, shown by its check image, and the saved value reads
		// 女.
		tap(sex.findViewById(R.id.li_remale));
		assertEquals(View.VISIBLE, sex.findViewById(R.id.img_remale).getVisibility());
		tap(sex.findViewById(R.id.txt_tijiaosex));
		waitFor("the sex saved", () -> sex.isFinishing());
		Ui.back(info, sex);
		assertEquals("女", text(info, R.id.txt_sex_info));

		tap(info.findViewById(R.id.re_address_info));
		// Tapping the address row fills in 杭州市 with no further input in this test. The server
		// later stores the address as JSON whose city field carries the same name.
		waitFor("the address", () -> "杭州市".equals(text(info, R.id.txt_address_info)));

		tap(info.findViewById(R.id.re_hangye_info));
		MeHangYeActivity industry = next();
		waitFor("the industries", () -> rows(industry, R.id.list_hangye) == 8);
		// Picks the third of the eight industries, 教育, and the screen closes on its own once the
		// choice is saved.
		Ui.tapItem((ListView) industry.findViewById(R.id.list_hangye), 2);
		waitFor("the industry saved", () -> industry.isFinishing());
		Ui.back(info, industry);
		assertEquals("教育", text(info, R.id.txt_hangye_info));

		tap(info.findViewById(R.id.re_money_info));
		View picker = popup().findViewById(R.id.minute_pv);
		long time = SystemClock.uptimeMillis();
		// An 80 pixel upward drag, from y 100 to y 20 over 100 ms, moves the picker to 5000-8000元,
		// which the OK button then saves.
		picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 20, 0));
		tap(popup().findViewById(R.id.img_money_ok));
		waitFor("the income", () -> "5000-8000元".equals(text(info, R.id.txt_money_info)));

		tap(info.findViewById(R.id.re_hobit_info));
		MeInfoHobitActivity hobby;
		synchronized (server) {
			// and so are the hobbies submitted before their list has come
			hobby = next();
			tap(hobby.findViewById(R.id.txt_hobby_tijiao));
		}
		waitFor("the hobbies", () -> rows(hobby, R.id.listview_me_hobit) == 8);
		// Gives the list time to lay out its rows before they are tapped.
		settle(Duration.ofMillis(50));
		// Rows 0 and 2 are chosen. The saved text joins them in that order with a comma and a
		// space, giving 旅游, 运动.
		Ui.tapItem((ListView) hobby.findViewById(R.id.listview_me_hobit), 0);
		Ui.tapItem((ListView) hobby.findViewById(R.id.listview_me_hobit), 2);
		settle(Duration.ofMillis(50));
		// the rows scrolled away are shown again for other hobbies
		((ListView) hobby.findViewById(R.id.listview_me_hobit)).scrollListBy(300);
		((ListView) hobby.findViewById(R.id.listview_me_hobit)).scrollListBy(-300);
		settle(Duration.ofMillis(50));
		tap(hobby.findViewById(R.id.txt_hobby_tijiao));
		waitFor("the hobbies saved", () -> hobby.isFinishing());
		Ui.back(info, hobby);
		assertEquals("旅游, 运动", text(info, R.id.txt_hobit_info));

		// Reads the user back from the server to prove that every choice was stored and not only
		// shown. The address arrives as a JSON string inside otherInfo.
		JSONObject saved = Ui.api("user_info/refresh.json", new JSONObject().put("token", AppUtil.userInfo.getToken()))
				.getJSONObject("data");
		assertEquals("阿强", saved.getString("name"));
		JSONObject other = saved.getJSONObject("otherInfo");
		assertEquals("女", other.getString("sex"));
		assertEquals("教育", other.getString("industry"));
		assertEquals("5000-8000元", other.getString("income"));
		assertEquals("旅游, 运动", other.getString("hobby"));
		assertEquals("杭州市", new JSONObject(other.getString("address")).getString("city"));
		// Closing the profile screen makes the me tab reload the user, which the new name on the
		// tab shows.
		info.finish();
		waitFor("the me tab refreshed", () -> "阿强".equals(text(main, R.id.user_name)));
	}

	@Test
	public void identityCheckFollowsTheServersState() throws Exception {
		MainActivity main = signedIn("13600000004");
		Ui.tapItem(grid(main), 2);
		MeIdentityActivity form = next();
		// First an empty ID, then one whose last digit fails the check, then a valid one ending in
		// upper-case X. The form checks the number before the pictures, and the front picture
		// before the back.
		tap(form.findViewById(R.id.btn_tijiao_photo));
		assertEquals("请输入身份证号!", toast());
		Ui.fill(form, R.id.ed_identity, "110105194912310021");
		tap(form.findViewById(R.id.btn_tijiao_photo));
		assertEquals("请输入正确的身份证号！", toast());
		Ui.fill(form, R.id.ed_identity, "11010519491231002X");
		tap(form.findViewById(R.id.btn_tijiao_photo));
		assertEquals("请上传身份证正面图片", toast());

		// the front from the gallery
		tap(form.findViewById(R.id.img_one));
		tap(popup().findViewById(R.id.t_tuku));
		// Ui.sent() gives the intent the form started for the gallery. Answering it with a file
		// URI returns that picture as the chosen image.
		Ui.answer(form, Ui.sent(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(Ui.picture("front.png", Color.BLUE))));
		tap(form.findViewById(R.id.btn_tijiao_photo));
		assertEquals("请上传身份证反面图片", toast());
		// the back from the camera
		tap(form.findViewById(R.id.img_two));
		tap(popup().findViewById(R.id.t_paizhao));
		Intent camera = Ui.sent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT path the form chose, so the picture is moved there
		// before the OK result, which carries no data, is sent. The form then reads the file and
		// shows it as a bitmap.
		Ui.picture("back.png", Color.GREEN).renameTo(new File(output.getPath()));
		Ui.answer(form, camera, Activity.RESULT_OK, null);
		assertTrue(((ImageView) form.findViewById(R.id.img_two)).getDrawable() instanceof BitmapDrawable);

		tap(form.findViewById(R.id.btn_tijiao_photo));
		// A successful upload opens the waiting screen. Later taps open the same screen for as
		// long as the server has not reviewed the request.
		waitFor("the upload", () -> "提交成功,请等待审核".equals(toast()));
		assertTrue(next() instanceof MeIdentityIngActivity);

		Ui.tapItem(grid(main), 2);
		assertTrue(next() instanceof MeIdentityIngActivity);
		// A refusal with a reason leads to the result screen, which shows that reason and a button
		// back to the form. An approval shows 审核成功 with the button hidden.
		server.reviewIdentity("13600000004", false, "照片不清晰");
		Ui.tapItem(grid(main), 2);
		MeIdentityResultActivity refused = next();
		assertEquals("照片不清晰", text(refused, R.id.txt_shen_result));
		assertTrue(refused.findViewById(R.id.btn_shen_result).isShown());
		tap(refused.findViewById(R.id.btn_shen_result));
		assertTrue(next() instanceof MeIdentityActivity);

		server.reviewIdentity("13600000004", true, null);
		Ui.tapItem(grid(main), 2);
		MeIdentityResultActivity approved = next();
		assertEquals("审核成功", text(approved, R.id.txt_shen_result));
		assertFalse(approved.findViewById(R.id.btn_shen_result).isShown());
	}

	@Test
	public void messagesRankingAndFansArePagedLists() throws Exception {
		MainActivity main = signedIn("13600000005");
		String code = AppUtil.userInfo.getCode();
		// Eleven friends, 13600000010 to 13600000020, join with the user's code. Their sign-ups
		// bring the user eleven messages, eleven fans and the top rank.
		for (int i = 10; i < 21; i++)
			Ui.account("136000000" + i, "secret2", code);

		Ui.tapItem(grid(main), 3);
		MeMessageActivity messages = next();
		waitFor("the messages", () -> rows(messages, R.id.listview_message) == 10);
		assertTrue(texts(messages.findViewById(R.id.listview_message)).contains("[邀请奖励]"));
		// Eleven messages are expected: ten on the first page and one more after paging.
		nextPage(messages, R.id.listview_message, 11);

		Ui.tapItem(grid(main), 4);
		MePaiHangActivity ranking = next();
		waitFor("the ranking", () -> rows(ranking, R.id.listview_paihang) == 10);
		// The user ranks first with 22 yuan. The ranking list reaches 12 rows over two pages.
		assertEquals("1", text(ranking, R.id.txt_rank));
		assertEquals("22元", text(ranking, R.id.txt_pai_money));
		assertTrue(texts(ranking.findViewById(R.id.listview_paihang)).startsWith("[1] [用户0005] [22] [元] [2] "));
		nextPage(ranking, R.id.listview_paihang, 12);

		tap(main.findViewById(R.id.li_fans));
		MeFansActivity fans = next();
		waitFor("the fans", () -> rows(fans, R.id.listview_fans) == 10);
		// Fans are listed by masked phone number, keeping the first three and last four digits.
		assertTrue(texts(fans.findViewById(R.id.listview_fans)).contains("[136****0010]"));
		nextPage(fans, R.id.listview_fans, 11);

		// a friend has no fans and no messages yet
		Ui.signIn(main, "13600000010", "secret2");
		Ui.tapItem(grid(main), 3);
		MeMessageActivity none = next();
		waitFor("the empty text", () -> none.findViewById(R.id.txt_no_mess).isShown());
		assertEquals("暂时没有消息", toast());
		tap(main.findViewById(R.id.li_fans));
		MeFansActivity noFans = next();
		waitFor("the empty text", () -> noFans.findViewById(R.id.txt_no_mess).isShown());

		// With the stored user removed the ranking still loads, but the row showing the user's own
		// rank is hidden.
		AppUtil.remove("userInfo");
		Ui.tapItem(grid(main), 4);
		MePaiHangActivity signedOut = next();
		waitFor("the ranking", () -> rows(signedOut, R.id.listview_paihang) == 10);
		assertFalse(signedOut.findViewById(R.id.li_pai).isShown());
	}

	/**
	 * True only for a bitmap whose centre pixel is near pure red: red above 240, green and blue
	 * below 16. For example Color.RED, 255,0,0, passes.
	 */
	private static boolean red(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable))
			return false;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
	}

	@Test
	public void aNewHeadPhotoIsClippedUploadedAndShown() throws Exception {
		MainActivity main = signedIn("13600000006");
		ImageView head = (ImageView) main.findViewById(R.id.img_user_head_defalt);
		tap(head);
		tap(popup().findViewById(R.id.t_tuku));
		// The red gallery picture goes through ClipActivity. Tapping clip closes that screen, and
		// the upload then reports 修改成功.
		Ui.answer(main, Ui.sent(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(Ui.picture("gallery.png", Color.RED))));
		ClipActivity clip = next();
		tap(clip.findViewById(R.id.id_action_clip));
		assertTrue(clip.isFinishing());
		Ui.back(main, clip);
		waitFor("the upload", () -> "修改成功".equals(toast()));

		// Keeps the locally clipped drawable so the wait below can tell when the tab, reopened by
		// way of the news tab, has loaded the head from the server instead.
		Drawable clipped = head.getDrawable();
		tap(main.findViewById(R.id.li_news));
		tap(main.findViewById(R.id.li_me));
		waitFor("the head from the server", () -> head.getDrawable() != clipped && red(head.getDrawable()));

		// the camera path reaches the clip screen too
		tap(head);
		tap(popup().findViewById(R.id.t_paizhao));
		Intent camera = Ui.sent();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Ui.picture("camera.png", Color.BLUE).renameTo(new File(output.getPath()));
		Ui.answer(main, camera, Activity.RESULT_OK, null);
		// After the camera answers, the next started intent carries the photo's file path as its
		// path extra, which is how the camera path also reaches the clip screen.
		assertEquals(output.getPath(), Ui.sent().getStringExtra("path"));
	}
}
