/*
 * Withdrawal request screen that shows the user's balance, offers preset amounts of 10, 50, 100
 * and 200, and validates the amount, account and name before calling MeTiXianActivity.doTix with 2
 * and the entered values. initView binds views, tags each preset button with its amount and calls
 * initBtn, which styles and enables the presets the balance covers. A preset tap copies its amount
 * into both the amount field's text and its tag. The submit checks read the text, while the tag is
 * consulted only in the zero check. The balance comes from AppUtil.userInfo.getMoney(), read for
 * display and for the checks.
 */
package com.veltenia.me.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.StringUtil;

@SuppressLint({ "UseValueOf", "InflateParams" })
public class TiXianApliyActivity extends BaseActivity implements View.OnClickListener {

	Button btn_tixian_apliy;
	EditText ed_money_apliy, ed_phone_apliy, ed_name_apliy;
	TextView txt_money_apliy;
	// Preset amount buttons; each tag holds its amount as an Integer, set in initView.
	Button btn_ten, btn_fifty, btn_one_hundred, btn_two_hundred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.me_apliy_activity);
		initView();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		ed_money_apliy = (EditText) findViewById(R.id.ed_money_apliy);
		ed_phone_apliy = (EditText) findViewById(R.id.ed_phone_apliy);
		ed_name_apliy = (EditText) findViewById(R.id.ed_name_apliy);
		txt_money_apliy = (TextView) findViewById(R.id.txt_money_apliy);
		// The balance is written once, when the screen is built.
		txt_money_apliy.setText(AppUtil.userInfo.getMoney() + "");
		btn_ten = (Button) findViewById(R.id.btn_ten);
		btn_fifty = (Button) findViewById(R.id.btn_fifty);
		btn_one_hundred = (Button) findViewById(R.id.btn_one_hundred);
		btn_two_hundred = (Button) findViewById(R.id.btn_two_hundred);
		btn_ten.setOnClickListener(this);
		btn_ten.setTag(10);
		btn_fifty.setOnClickListener(this);
		btn_fifty.setTag(50);
		btn_one_hundred.setOnClickListener(this);
		btn_one_hundred.setTag(100);
		btn_two_hundred.setOnClickListener(this);
		btn_two_hundred.setTag(200);
		ed_money_apliy = (EditText) findViewById(R.id.ed_money_apliy);
		btn_tixian_apliy = (Button) findViewById(R.id.btn_tixian_apliy);
		btn_tixian_apliy.setOnClickListener(this);
		ed_phone_apliy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		ed_money_apliy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
			}
		});
		initBtn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ten:
		case R.id.btn_fifty:
		case R.id.btn_one_hundred:
		case R.id.btn_two_hundred:
			// Presets respond only while btn_ten is enabled; initBtn enables it once the balance
			// is at least 10.
			if (btn_ten.isEnabled()) {
				// initBtn restyles every covered preset first, so only the tapped button ends up
				// highlighted in red.
				initBtn();
				Button btn = (Button) v;
				btn.setBackgroundResource(R.drawable.shap_red);
				btn.setTextColor(Color.RED);
				// Stored as an Integer, which the submit path casts back when it reads the tag.
				ed_money_apliy.setTag(btn.getTag());
				ed_money_apliy.setText("" + btn.getTag());
			}
			break;
		case R.id.btn_tixian_apliy:
			// 申请提现
			if (StringUtil.IsEmpty(ed_money_apliy.getText().toString())
					|| ".".equals(ed_money_apliy.getText().toString())) {
				ed_money_apliy.requestFocus();
				ed_money_apliy
						.setSelection(ed_money_apliy.getText().length());
				Toast.show("请选择或输入金额");
				return;
			} else {
				// The parsed amount is used for the zero check and is passed on to doTix.
				Double money = new Double(ed_money_apliy.getText().toString());
				String phone = ed_phone_apliy.getText().toString().trim();
				String name = ed_name_apliy.getText().toString().trim();
				if (StringUtil.IsEmpty(phone)) {
					Toast.show("支付宝账号不能为空");
					ed_phone_apliy.requestFocus();
					ed_phone_apliy
							.setSelection(ed_phone_apliy.getText().length());
					return;
				} else {
					// m is 0 when no preset was tapped. Example: after tapping 50 and editing the
					// text to "0", money is 0 but m is 50, so this check passes and the below-10
					// check rejects it.
					Integer m = ed_money_apliy.getTag() == null ? 0
							: (Integer) ed_money_apliy.getTag();
					if (money == 0 && m == 0) {
						ed_money_apliy.requestFocus();
						ed_money_apliy.setSelection(ed_money_apliy.getText()
								.length());
						Toast.show("请选择或输入金额");
						return;
					}
					if (StringUtil.IsEmpty(name)) {
						Toast.show("提现姓名不能为空");
						ed_name_apliy.requestFocus();
						ed_name_apliy
								.setSelection(ed_name_apliy.getText().length());
						return;
					} else {
						// 判断金额
						if (Double.parseDouble(ed_money_apliy.getText()
								.toString()) > AppUtil.userInfo.getMoney()) {
							Toast.show("账户金额不足,请重新选择或输入提现金额");
							return;
						}
						// Amounts under 10 are refused even when the balance would cover them, so
						// 9.5 fails.
						if (Double.parseDouble(ed_money_apliy.getText()
								.toString()) < 10) {
							Toast.show("提现金额不能少于10元,请重新选择或输入提现金额");
							return;
						}
						ed_money_apliy.setSelection(ed_money_apliy.getText()
								.length());
						MeTiXianActivity.doTix(this, 2, money, phone, name);
					}
				}
			}
			break;

		}
	}

	// For each preset whose amount the balance reaches, sets black text and the shap_back
	// background and enables it; presets above the balance are left untouched. Example: a balance
	// of 75 updates 10 and 50 only.
	void initBtn() {
		double money = AppUtil.userInfo.getMoney();
		if (money >= 10) {
			btn_ten.setTextColor(Color.BLACK);
			btn_ten.setBackgroundResource(R.drawable.shap_back);
			btn_ten.setEnabled(true);

		}
		if (money >= 50) {
			btn_fifty.setTextColor(Color.BLACK);
			btn_fifty.setBackgroundResource(R.drawable.shap_back);
			btn_fifty.setEnabled(true);
		}
		if (money >= 100) {
			btn_one_hundred.setTextColor(Color.BLACK);
			btn_one_hundred.setBackgroundResource(R.drawable.shap_back);
			btn_one_hundred.setEnabled(true);
		}
		if (money >= 200) {
			btn_two_hundred.setTextColor(Color.BLACK);
			btn_two_hundred.setBackgroundResource(R.drawable.shap_back);
			btn_two_hundred.setEnabled(true);
		}
	}

}
