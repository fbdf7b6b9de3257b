/*
 * Withdrawal entry screen with four clickable views. Three open a withdrawal activity each (phone,
 * Alipay, card), and one opens the withdrawal log. Separately, the static doTix posts a withdrawal
 * of the given type, amount, account and payee to "money/cash.json" and shows the server's "msg"
 * as a toast.
 */
package com.veltenia.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeTiXianActivity extends BaseActivity implements View.OnClickListener {

	View re_alipay, re_card, re_phone;
	TextView txt_tixian_log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_tixian_activity);
		initView();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		re_alipay = findViewById(R.id.re_alipay);
		re_card = findViewById(R.id.re_card);
		re_phone = findViewById(R.id.re_phone);
		re_alipay.setOnClickListener(this);
		re_phone.setOnClickListener(this);
		re_card.setOnClickListener(this);

		txt_tixian_log = (TextView) findViewById(R.id.txt_tixian_log);
		txt_tixian_log.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_phone:
			startActivity(new Intent(MeTiXianActivity.this,
					TiXianPhoneActivity.class));

			break;
		case R.id.txt_tixian_log:
			startActivity(new Intent(MeTiXianActivity.this,
					MeTiXianLogActivity.class));
			break;
		case R.id.re_alipay:
			startActivity(new Intent(MeTiXianActivity.this,
					TiXianApliyActivity.class));

			break;
		case R.id.re_card:
			startActivity(new Intent(MeTiXianActivity.this,
					TiXianCardActivity.class));
			break;

		}
	}

	/**
	 * Precondition: AppUtil.userInfo must be non-null, because its token is read directly. The
	 * type and money are passed through unchecked. A JSONException while building the body goes to
	 * AppUtil.uploadErrorInfo rather than onError.
	 */
	public static void doTix(final Context context, int type, double money,
			String account, String payee) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("money", money);
			json.put("account", account);
			json.put("payee", payee);
			json.put("token", AppUtil.userInfo.getToken());
			HttpUtil.post(context, Url("money/cash.json"), Data(json),
					new BaseResponse(context) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							try {
								JSONObject info = new JSONObject(data);
								// Both branches show the server's "msg"; the code only selects the
								// branch.
								if (info.optInt("code") == 200) {
									Toast.show(info.optString("msg"));
								} else {
									Toast.show(info.optString("msg"));
								}
								// The base onSuccess runs only when the decrypted text parsed; a
								// parse failure goes to onError instead.
								super.onSuccess(statusCode, headers, response);
							} catch (JSONException e) {
								super.onError(e);
							}
						}
					});
		} catch (JSONException e) {
			AppUtil.uploadErrorInfo(e);
		}
	}

}
