/*
 * Checks the three withdrawal ways and the withdrawal log against a balance the test earns itself.
 * earned75 signs up, shares an ad and opens its link 75 times. balance then reopens the me tab
 * until the shown amount matches. way goes from the me tab through the ways screen to one form,
 * and the tests check each form's preset buttons, its field checks and the balance after each
 * accepted withdrawal. The forms show the balance and limit their presets by it, so earned75 runs
 * before any form is opened.
 */
package com.veltenia.me.fragment;

import static com.veltenia.AppStart.next;
import static com.veltenia.AppStart.server;
import static com.veltenia.AppStart.texts;
import static com.veltenia.AppStart.waitFor;
import static com.veltenia.Ui.expect;
import static com.veltenia.Ui.fill;
import static com.veltenia.Ui.popup;
import static com.veltenia.Ui.tap;
import static com.veltenia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.Ui;
import com.veltenia.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Withdrawing by Alipay, bank card and phone top-up, and the withdrawal log. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	/** A signed-in user who earned 75 yuan through 75 clicks on a shared link, on the me tab. */
	private static MainActivity earned75() throws Exception {
		MainActivity main = Ui.main();
		Ui.account("13500000001", "secret1", "");
		Ui.signIn(main, "13500000001", "secret1");
		String token = AppUtil.userInfo.getToken();
		Ui.api("ad/share.json", new JSONObject().put("token", token).put("adId", 104));
		String link = Ui.api("ad/getShareUrl.json", new JSONObject().put("token", token).put("adId", 104))
				.getJSONObject("data").getString("url");
		for (int i = 0; i < 75; i++)
			Ui.open(link);
		// Seventy-five opens show as 75.0, so each open of this link is worth one yuan.
		return balance(main, "75.0");
	}

	/** Opens the me tab again, which refreshes the user, and waits for the balance. */
	private static MainActivity balance(MainActivity main, String money) throws Exception {
		// Leaving for the news tab and coming back reloads the user. The poll then waits for the
		// balance text to show the expected amount.
		tap(main.findViewById(R.id.li_news));
		tap(main.findViewById(R.id.li_me));
		waitFor("the balance " + money, () -> money.equals(text(main, R.id.txt_me_money)));
		return main;
	}

	/**
	 * Compares each button's enabled flag with the expected value at the same index, naming the
	 * index on failure. expected must be at least as long as buttons.
	 */
	private static void enabled(Activity screen, int[] buttons, boolean... expected) {
		for (int i = 0; i < buttons.length; i++)
			assertEquals("button " + i, expected[i], screen.findViewById(buttons[i]).isEnabled());
	}

	private static Activity way(MainActivity main, int way) throws Exception {
		tap(main.findViewById(R.id.re_tixian));
		Activity ways = next();
		tap(ways.findViewById(way));
		return next();
	}

	@Test
	public void alipayWithdrawalLowersTheBalance() throws Exception {
		MainActivity main = earned75();
		Activity alipay = way(main, R.id.re_alipay);
		assertEquals("75.0", text(alipay, R.id.txt_money_apliy));
		// With 75.0, the presets of 10 and 50 are enabled, while 100 and 200 are not because they
		// exceed the balance.
		enabled(alipay, new int[] { R.id.btn_ten, R.id.btn_fifty, R.id.btn_one_hundred, R.id.btn_two_hundred },
				true, true, false, false);
		// A preset fills the amount field with its value.
		tap(alipay.findViewById(R.id.btn_fifty));
		assertEquals("50", text(alipay, R.id.ed_money_apliy));
		fill(alipay, R.id.ed_phone_apliy, "user@example.com", R.id.ed_name_apliy, "张三");
		expect(alipay, R.id.btn_tixian_apliy, "提现申请已提交,正在处理");
		// 75 minus 50 leaves 25.0.
		balance(main, "25.0");
	}

	@Test
	public void cardAndPhoneWithdrawals() throws Exception {
		MainActivity main = earned75();
		Activity card = way(main, R.id.re_card);
		// Card presets start at 30. With 75.0, only 30 and 50 are enabled.
		enabled(card, new int[] { R.id.btn_thirty, R.id.btn_fifty, R.id.btn_one_hundred, R.id.btn_two_hundred },
				true, true, false, false);
		fill(card, R.id.ed_money_card, "30", R.id.ed_number_card, "6222021234567890123", R.id.ed_name_card, "张三");
		expect(card, R.id.btn_tixian_card, "提现申请已提交,正在处理");
		// 75 minus 30 leaves 45.0.
		balance(main, "45.0");

		Activity phone = way(main, R.id.re_phone);
		// At 45.0 the phone presets 10, 20 and 30 are enabled, while 50 and above are not.
		enabled(phone, new int[] { R.id.btn_ten, R.id.btn_twenty, R.id.btn_thirty, R.id.btn_fifty,
				R.id.btn_one_hundred, R.id.btn_two_hundred }, true, true, true, false, false, false);
		tap(phone.findViewById(R.id.btn_twenty));
		fill(phone, R.id.ed_tixian_phone, "13500000001");
		expect(phone, R.id.btn_tixian_phone, "提现申请已提交,正在处理");
		// 45 minus 20 leaves 25.0.
		balance(main, "25.0");
	}

	@Test
	public void theFormsRefuseWhatTheyMustNotSend() throws Exception {
		MainActivity main = earned75();
		Activity alipay = way(main, R.id.re_alipay);
		// Alipay checks run in this order: amount, account, name, then balance and minimum. A lone
		// dot or 0 counts as no amount, 80 exceeds the 75.0 balance, and 9.5 is under the 10 yuan
		// minimum.
		expect(alipay, R.id.btn_tixian_apliy, "请选择或输入金额");
		fill(alipay, R.id.ed_money_apliy, ".");
		expect(alipay, R.id.btn_tixian_apliy, "请选择或输入金额");
		fill(alipay, R.id.ed_money_apliy, "20");
		expect(alipay, R.id.btn_tixian_apliy, "支付宝账号不能为空");
		fill(alipay, R.id.ed_phone_apliy, "user@example.com", R.id.ed_money_apliy, "0");
		expect(alipay, R.id.btn_tixian_apliy, "请选择或输入金额");
		fill(alipay, R.id.ed_money_apliy, "20");
		expect(alipay, R.id.btn_tixian_apliy, "提现姓名不能为空");
		fill(alipay, R.id.ed_name_apliy, "张三", R.id.ed_money_apliy, "80");
		expect(alipay, R.id.btn_tixian_apliy, "账户金额不足,请重新选择或输入提现金额");
		fill(alipay, R.id.ed_money_apliy, "9.5");
		expect(alipay, R.id.btn_tixian_apliy, "提现金额不能少于10元,请重新选择或输入提现金额");

		Activity card = way(main, R.id.re_card);
		fill(card, R.id.ed_money_card, ".");
		expect(card, R.id.btn_tixian_card, "请选择或输入金额");
		fill(card, R.id.ed_money_card, "30");
		// Card checks run in this order: amount, number, name, then minimum and balance. An
		// 18-digit number is refused and the field cleared, while a 19-digit one passes. 29 is
		// under the 30 minimum and 76 exceeds the balance.
		expect(card, R.id.btn_tixian_card, "支银联卡号不能为空");
		fill(card, R.id.ed_number_card, "622202123456789012");
		expect(card, R.id.btn_tixian_card, "请输入正确的银联卡号！");
		assertEquals("", text(card, R.id.ed_number_card));
		fill(card, R.id.ed_number_card, "6222021234567890123");
		expect(card, R.id.btn_tixian_card, "提现姓名不能为空");
		fill(card, R.id.ed_name_card, "张三", R.id.ed_money_card, "29");
		expect(card, R.id.btn_tixian_card, "提现金额不能少于30元,请重新选择或输入提现金额");
		fill(card, R.id.ed_money_card, "76");
		expect(card, R.id.btn_tixian_card, "账户金额不足,请重新选择或输入提现金额");

		Activity phone = way(main, R.id.re_phone);
		expect(phone, R.id.btn_tixian_phone, "电话号码不能为空");
		// Seven digits are refused as a phone number.
		fill(phone, R.id.ed_tixian_phone, "1350000");
		expect(phone, R.id.btn_tixian_phone, "请输入正确的手机号码");
		fill(phone, R.id.ed_tixian_phone, "13500000001");
		expect(phone, R.id.btn_tixian_phone, "请选择金额");
		// a preset the balance does not cover cannot be chosen
		tap(phone.findViewById(R.id.btn_one_hundred));
		expect(phone, R.id.btn_tixian_phone, "请选择金额");

		// the server refuses more than the balance too
		assertEquals("账户余额不足", Ui.api("money/cash.json", new JSONObject().put("token",
				AppUtil.userInfo.getToken()).put("type", 2).put("money", 76)).getString("msg"));
	}

	@Test
	public void theLogFiltersByWayAndState() throws Exception {
		MainActivity main = earned75();
		String token = AppUtil.userInfo.getToken();
		// Types 1 to 3 withdraw 10, 20 and 30, which is 60 in all, within the 75 earned.
		for (int type = 1; type <= 3; type++)
			Ui.api("money/cash.json", new JSONObject().put("token", token).put("type", type).put("money", 10 * type));
		JSONObject log = Ui.api("user_info/get_cashlog.json", new JSONObject().put("token", token).put("type", 2));
		// Settles the first log entry returned for type 2 as successful. The filter below shows
		// this one as the Alipay withdrawal marked 提现成功.
		server.settleWithdrawal(log.getJSONObject("data").getJSONArray("results").getJSONObject(0).getInt("id"), true);

		tap(main.findViewById(R.id.re_tixian));
		Activity ways = next();
		tap(ways.findViewById(R.id.txt_tixian_log));
		MeTiXianLogActivity record = next();
		ListView list = (ListView) record.findViewById(R.id.list_tixian);
		// All three withdrawals show before any filter is set.
		waitFor("the withdrawals", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(texts(list).contains("[银联卡提现]"));

		tap(record.findViewById(R.id.re_log_type));
		// Item 2 of the type popup keeps only the Alipay withdrawal.
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 2);
		waitFor("the Alipay ones", () -> list.getAdapter().getCount() == 1);
		assertEquals("支付宝提现", text(record, R.id.txt_type));
		assertTrue(texts(list).contains("[支付宝提现]"));
		assertTrue(texts(list).contains("[提现成功]"));

		tap(record.findViewById(R.id.re_log_type));
		// Item 0 of the type popup lifts the type filter. Item 1 of the state popup then keeps the
		// two withdrawals still being processed, which drops the settled one.
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 0);
		tap(record.findViewById(R.id.re_log_state));
		Ui.tapItem((ListView) popup().findViewById(R.id.list_type), 1);
		waitFor("those being processed", () -> list.getAdapter().getCount() == 2);
		assertEquals("正在处理", text(record, R.id.txt_state));
		assertFalse(texts(list).contains("[提现成功]"));
	}
}
