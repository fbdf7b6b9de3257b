/*
 * Drives the account flows through the screens: registration with an invite code, sign-in,
 * password reset, the me tab's grid and header, password change, sign-out and form checks.
 * Accounts that belong to other phones are made with Ui.account, and server state is read with
 * Ui.api, so each test checks both what the screens show and what the server holds. Most steps tap
 * a button through Ui.expect and wait for its exact toast. Each test uses its own phone numbers.
 */
package com.veltenia.me.fragment;

import static com.veltenia.AppStart.next;
import static com.veltenia.AppStart.server;
import static com.veltenia.AppStart.settle;
import static com.veltenia.AppStart.waitFor;
import static com.veltenia.Ui.expect;
import static com.veltenia.Ui.fill;
import static com.veltenia.Ui.popup;
import static com.veltenia.Ui.tap;
import static com.veltenia.Ui.text;
import static com.veltenia.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.GridView;

import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.Ui;
import com.veltenia.util.AppUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register, sign in, forgotten password, the me tab, and the settings' password change and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Test
	public void registerWithAFriendsInviteCode() throws Exception {
		MainActivity main = Ui.main();
		// The friend registers from outside first, so their code can be typed into the form.
		JSONObject friend = Ui.account("13800000001", "secret1", "");
		tap(main.findViewById(R.id.li_me));
		tap(main.findViewById(R.id.img_logingOrRegist));
		Activity login = next();
		tap(login.findViewById(R.id.txt_regist));
		RegistActivity regist = next();

		fill(regist, R.id.ed_phone, "13900000002");
		// Once the code is sent, the button counts down. After one second it reads 99 seconds and
		// cannot be clicked.
		expect(regist, R.id.btn_yancode, "验证码已发送");
		Button code = (Button) regist.findViewById(R.id.btn_yancode);
		settle(Duration.ofSeconds(1));
		assertEquals("99 秒", code.getText().toString().trim());
		assertFalse(code.isClickable());
		// The verification code is read from the server for this phone.
		fill(regist, R.id.ed_yancode, server.smsCode("13900000002"), R.id.ed_pwd, "secret2", R.id.ed_repwd, "secret2",
				R.id.ed_yaocode, friend.getString("code"));
		expect(regist, R.id.img_regist, "注册成功");
		// A successful registration ends on LoginActivity.
		Activity signIn = next();
		assertTrue(signIn instanceof LoginActivity);

		// The new user's invite credits the friend with 2.0 money and one fan.
		JSONObject credited = Ui.api("user_info/refresh.json", new JSONObject().put("token", friend.getString("token")));
		assertEquals(2.0, credited.getJSONObject("data").getDouble("money"), 0);
		assertEquals(1, credited.getJSONObject("data").getInt("fans"));
		Ui.signIn(main, "13900000002", "secret2");
		// The default name is a fixed prefix plus the phone's last four digits: 13900000002 gives
		// 0002.
		assertEquals("用户0002", AppUtil.userInfo.getName());
	}

	@Test
	public void signInShowsTheUserOnTheMeTab() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13800000003", "secret3", "");
		tap(main.findViewById(R.id.li_me));
		assertTrue(main.findViewById(R.id.include_nologin).isShown());
		tap(main.findViewById(R.id.img_logingOrRegist));
		LoginActivity login = next();
		fill(login, R.id.ed_phone, "13800000003", R.id.ed_pwd, "wrong99");
		// A wrong password gives only the error toast and leaves AppUtil.userInfo null.
		expect(login, R.id.img_login, "手机号或密码错误");
		assertNull(AppUtil.userInfo);

		fill(login, R.id.ed_pwd, "secret3");
		tap(login.findViewById(R.id.img_login));
		// On success the login screen finishes and MainActivity.index is 3, the me tab.
		waitFor("the signed-in header", () -> main.findViewById(R.id.include_login).isShown());
		assertTrue(login.isFinishing());
		assertEquals(3, MainActivity.index);
		assertFalse(main.findViewById(R.id.include_nologin).isShown());
		assertEquals("用户0003", text(main, R.id.user_name));
		// A new account shows 0 fans and 0.0 money.
		assertEquals("0", text(main, R.id.txt_fans));
		assertEquals("0.0", text(main, R.id.txt_me_money));

		// a main screen closed before its me tab's refresh is answered
		Object before = AppUtil.userInfo;
		// A second main screen is built, set up and destroyed while the test holds the server
		// object's lock. The test then waits until userInfo is replaced (compared by reference),
		// so a refresh answered after that screen is gone must still land.
		synchronized (server) {
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		waitFor("the late refresh", () -> AppUtil.userInfo != before);
	}

	@Test
	public void aForgottenPasswordIsReplaced() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13800000004", "oldpass", "");
		tap(main.findViewById(R.id.li_me));
		tap(main.findViewById(R.id.img_logingOrRegist));
		Activity login = next();
		tap(login.findViewById(R.id.txt_forgetpwd));
		ForgetPwdActivity forget = next();
		fill(forget, R.id.ed_phone, "13800000004");
		expect(forget, R.id.btn_yancode, "验证码已发送");
		fill(forget, R.id.ed_yancode, server.smsCode("13800000004"), R.id.ed_pwd, "newpass", R.id.ed_repwd, "newpass");
		expect(forget, R.id.img_forget_ok, "密码已重置");
		// Once the reset succeeds, a popup titled for password recovery leads to LoginActivity.
		assertEquals("找回密码", ((android.widget.TextView) popup().findViewById(R.id.popu_title)).getText().toString());
		tap(popup().findViewById(R.id.img_ok));
		assertTrue(next() instanceof LoginActivity);
		// The old password is now refused with code 400, and the new one signs in.
		assertEquals(400, Ui.api("user/login.json", new JSONObject().put("phone", "13800000004").put("pwd", "oldpass"))
				.getInt("code"));
		Ui.signIn(main, "13800000004", "newpass");
	}

	@Test
	public void theMeTabAsksToSignInAndFollowsTheServer() throws Exception {
		MainActivity main = Ui.main();
		tap(main.findViewById(R.id.li_me));
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The grid has six entries. The first four ask a signed-out user to sign in, and the
		// static dismiss closes each popup before the next tap.
		assertEquals(6, grid.getCount());
		for (int position : new int[] { 0, 1, 2, 3 }) {
			Ui.tapItem(grid, position);
			assertEquals("您是否需要登录？", ((android.widget.TextView) popup().findViewById(R.id.popu_context)).getText().toString());
			com.veltenia.base.PopupWindow.dismiss();
		}
		// The ranking and settings entries open without signing in.
		Ui.tapItem(grid, 4);
		assertTrue(next() instanceof MePaiHangActivity);
		Ui.tapItem(grid, 5);
		assertTrue(next() instanceof MeSettingActivity);
		Ui.tapItem(grid, 0);
		tap(popup().findViewById(R.id.img_ok));
		assertTrue(next() instanceof LoginActivity);

		Ui.account("13800000005", "secret5", "");
		Ui.signIn(main, "13800000005", "secret5");
		// a friend registers with the user's code on another phone: the tab shows it when opened again
		Ui.account("13800000015", "secret15", AppUtil.userInfo.getCode());
		// Leaving the me tab and coming back refreshes the header, which then shows 1 fan and 2.0
		// money.
		tap(main.findViewById(R.id.li_news));
		tap(main.findViewById(R.id.li_me));
		waitFor("the refreshed header", () -> "1".equals(text(main, R.id.txt_fans)));
		assertEquals("2.0", text(main, R.id.txt_me_money));

		// signing in on another phone makes this phone's token unknown: signed out
		Ui.api("user/login.json", new JSONObject().put("phone", "13800000005").put("pwd", "secret5"));
		// Returning to the me tab signs the user out with the expired-session toast and opens
		// LoginActivity.
		tap(main.findViewById(R.id.li_news));
		tap(main.findViewById(R.id.li_me));
		waitFor("signing out", () -> AppUtil.userInfo == null);
		assertEquals("登录已失效,请重新登录", toast());
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void aChangedPasswordSignsOut() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13800000006", "secret6", "");
		Ui.signIn(main, "13800000006", "secret6");
		Ui.tapItem((GridView) main.findViewById(R.id.gridview), 5);
		MeSettingActivity settings = next();
		tap(settings.findViewById(R.id.update_pwd));
		MeUpdatePwdActivity update = next();
		fill(update, R.id.ed_oldpwd, "wrong66", R.id.ed_newpwd, "secret66", R.id.ed_repwd, "secret66");
		// A wrong old password is refused with its own toast.
		expect(update, R.id.btn_update_pwd, "原密码错误");
		fill(update, R.id.ed_oldpwd, "secret6");
		expect(update, R.id.btn_update_pwd, "密码修改成功,请重新登录");
		// A successful change clears the user and shows the signed-out header.
		assertNull(AppUtil.userInfo);
		assertTrue(main.findViewById(R.id.include_nologin).isShown());
		LoginActivity login = next();
		// Closing the login screen returns to a main screen whose grid is shown, and the new
		// password then signs in.
		login.finish();
		MainActivity again = next();
		assertTrue(again.findViewById(R.id.gridview).isShown());
		Ui.signIn(again, "13800000006", "secret66");
	}

	@Test
	public void signingOutShowsTheSignedOutHeader() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13800000007", "secret7", "");
		Ui.signIn(main, "13800000007", "secret7");
		Ui.tapItem((GridView) main.findViewById(R.id.gridview), 5);
		MeSettingActivity settings = next();
		tap(settings.findViewById(R.id.btn_exit_login));
		// Confirming the exit popup clears the user and swaps the header to its signed-out form.
		assertEquals("确定退出吗？", ((android.widget.TextView) popup().findViewById(R.id.popu_title)).getText().toString());
		tap(popup().findViewById(R.id.img_ok));
		assertNull(AppUtil.userInfo);
		assertTrue(main.findViewById(R.id.include_nologin).isShown());
		assertFalse(main.findViewById(R.id.include_login).isShown());
		LoginActivity login = next();
		login.finish();
		MainActivity again = next();
		// Back on the main screen, the me tab's label is in the main red colour.
		assertEquals(again.getResources().getColor(R.color.txt_main_red), ((android.widget.TextView) again.findViewById(R.id.txt_me)).getCurrentTextColor());
	}

	/**
	 * Walks each form's checks in the order the screens apply them, one toast per missing or bad
	 * field.
	 */
	@Test
	public void theFormsRefuseBadInput() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13800000008", "secret8", "");
		tap(main.findViewById(R.id.li_me));
		tap(main.findViewById(R.id.img_logingOrRegist));
		LoginActivity login = next();
		expect(login, R.id.img_login, "请输入手机号码!");
		fill(login, R.id.ed_phone, "12345");
		expect(login, R.id.img_login, "请输入正确的手机号码!");
		// A malformed phone number is cleared from the field.
		assertEquals("", text(login, R.id.ed_phone));
		fill(login, R.id.ed_phone, "13800000008", R.id.ed_pwd, "12345");
		expect(login, R.id.img_login, "请输入6-20位密码！");

		tap(login.findViewById(R.id.txt_regist));
		RegistActivity regist = next();
		expect(regist, R.id.btn_yancode, "手机号不能为空");
		fill(regist, R.id.ed_phone, "2345");
		expect(regist, R.id.btn_yancode, "请输入正确的手机号码");
		fill(regist, R.id.ed_phone, "13800000008");
		// A registered number is refused before any code is sent.
		expect(regist, R.id.btn_yancode, "该手机号已注册");
		fill(regist, R.id.ed_phone, "13800000009");
		expect(regist, R.id.img_regist, "验证码不能为空");
		fill(regist, R.id.ed_yancode, "000000");
		expect(regist, R.id.img_regist, "密码不能为空");
		fill(regist, R.id.ed_pwd, "12345");
		expect(regist, R.id.img_regist, "请输入6-20位密码");
		fill(regist, R.id.ed_pwd, "123456");
		expect(regist, R.id.img_regist, "确认密码不能为空");
		fill(regist, R.id.ed_repwd, "654321");
		expect(regist, R.id.img_regist, "两次密码输入不一致");
		fill(regist, R.id.ed_repwd, "123456");
		// Unticking the agreement box blocks registration. Ticking it again lets the request reach
		// the server, which rejects code 000000.
		tap(regist.findViewById(R.id.img_choses));
		expect(regist, R.id.img_regist, "请认真阅读优赚宝的用户协议并同意协议");
		tap(regist.findViewById(R.id.img_choses));
		expect(regist, R.id.img_regist, "验证码错误");

		// The login screen is still alive behind registration, so its forgot-password link can be
		// tapped.
		tap(login.findViewById(R.id.txt_forgetpwd));
		ForgetPwdActivity forget = next();
		fill(forget, R.id.ed_phone, "13800000010");
		expect(forget, R.id.btn_yancode, "该手机号未注册");
		// Mismatched passwords are caught before the code is checked.
		fill(forget, R.id.ed_phone, "13800000008", R.id.ed_yancode, "1", R.id.ed_pwd, "abcdef", R.id.ed_repwd, "abcdeg");
		expect(forget, R.id.img_forget_ok, "两次密码输入不一致");

		Ui.signIn(main, "13800000008", "secret8");
		Ui.tapItem((GridView) main.findViewById(R.id.gridview), 5);
		tap(((Activity) next()).findViewById(R.id.update_pwd));
		MeUpdatePwdActivity update = next();
		// The password-change form checks the old password, the new password, its length, the
		// confirmation, and finally whether the two match.
		expect(update, R.id.btn_update_pwd, "原始密码不能为空");
		fill(update, R.id.ed_oldpwd, "secret8");
		expect(update, R.id.btn_update_pwd, "新密码不能为空");
		fill(update, R.id.ed_newpwd, "abc");
		expect(update, R.id.btn_update_pwd, "请输入6-20位密码");
		fill(update, R.id.ed_newpwd, "abcdef");
		expect(update, R.id.btn_update_pwd, "确认密码不能为空");
		fill(update, R.id.ed_repwd, "abcdeg");
		expect(update, R.id.btn_update_pwd, "两次输入密码不一致");
	}
}
