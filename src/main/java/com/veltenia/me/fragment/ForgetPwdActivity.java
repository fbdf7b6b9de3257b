/*
 * Resets a password by phone in two server calls. The code button checks the phone number and
 * posts it with the app tag as 3DES-encrypted JSON; when the decrypted reply has code 200, it
 * starts the countdown bound to that button. The confirm button checks the code and both passwords
 * and posts them the same way; on code 200 it offers a popup leading to LoginActivity. Each
 * reply's "data" field is decrypted and parsed, and a parse failure goes to the base response's
 * onError.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopupWindow;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.view.TimeCount;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ForgetPwdActivity
 * @Description: 找回密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	EditText ed_phone;

	EditText ed_yancode;

	EditText ed_pwd;

	EditText ed_repwd;

	Button btn_yancode;

	Button img_ok;

	ImageView img_pwd;

	ImageView img_repwd;

	TimeCount time;

	/**
	 * One flag serves both eye icons, so tapping one decides what the next tap on the other does.
	 */
	Boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this content view.
		setContentView(R.layout.forget_pwd);
		super.onCreate(savedInstanceState);
		initView();
		// The countdown is built once, after initView, because it needs btn_yancode; every later
		// send starts this same instance.
		time = new TimeCount(100000, 1000, btn_yancode);
	}

	public void initView() {

		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		btn_yancode = (Button) findViewById(R.id.btn_yancode);
		btn_yancode.setOnClickListener(this);
		ed_yancode = (EditText) findViewById(R.id.ed_yancode);

		img_ok = (Button) findViewById(R.id.img_forget_ok);
		img_ok.setOnClickListener(this);

		img_pwd = (ImageView) findViewById(R.id.img_pwd);
		img_pwd.setOnClickListener(this);

		img_repwd = (ImageView) findViewById(R.id.img_repwd);
		img_repwd.setOnClickListener(this);

	}

	@Override
	public void onClick(final View v) {

		// Every click reads all four fields first, even for the eye icons, which ignore them.
		final String phone = ed_phone.getText().toString().trim();
		String yancode = ed_yancode.getText().toString().trim();
		String pwd = ed_pwd.getText().toString().trim();
		String repwd = ed_repwd.getText().toString().trim();

		switch (v.getId()) {
		case R.id.btn_yancode:
			if (StringUtil.IsEmpty(phone)) {
				Toast.show("手机号不能为空");
				ed_phone.requestFocus();
				// Each break in this validation leaves the whole switch, so no request is sent.
				break;
			} else if (!StringUtil.IsEmpty(phone)) {
				// Eleven digits with a non-zero first digit: "13800000000" passes, while
				// "03800000000" or a ten-digit number fails and the field is cleared.
				String phonePattern = "^[1-9]{1}[0-9]{10}$";
				Pattern phonePatterns = Pattern.compile(phonePattern);
				if (!phonePatterns.matcher(phone).matches()) {
					ed_phone.setText("");
					Toast.show("请输入正确的手机号码");
					break;
				}
			}

			JSONObject jsons = new JSONObject();
			try {
				jsons.put("phone", phone);
				jsons.put("appTag", AppUtil.getAppTag());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			// The server gets one form field, data, holding the encrypted JSON text.
			params.put("data", Endecrypt.get3DESEncrypt(jsons.toString()));

			HttpUtil.post(this, Url("user/find_pwd_sendsms.json"), params,
					new BaseResponse(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							try {
								String f = "";
								JSONObject info = new JSONObject(data);
								if (info.optInt("code") == 200) {
									// The countdown only starts when the server accepted the send;
									// any other code just shows the server's message.
									time.start();
									f += info.optString("msg");
								} else {
									f = info.optString("msg");
								}
								Toast.show(f);
								super.onSuccess(statusCode, headers, response);
							} catch (JSONException e) {
								super.onError(e);
							}

						}
					});
			break;

		case R.id.img_pwd:
			// When isShow is true the text is shown plain and the flag cleared; otherwise it is
			// masked and the flag set.
			if (isShow) {
				ed_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_pwd.setImageResource(R.drawable.display_password);
				isShow = false;
			} else {
				ed_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_pwd.setImageResource(R.drawable.icon_password);
				isShow = true;
			}
			break;

		case R.id.img_repwd:
			if (isShow) {
				ed_repwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_repwd.setImageResource(R.drawable.display_password);
				isShow = false;
			} else {
				ed_repwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_repwd.setImageResource(R.drawable.icon_password);
				isShow = true;
			}
			break;
		case R.id.img_forget_ok:
			// Checks run in this order and stop at the first failure, focusing the field at fault:
			// phone, code, password, password length, confirmation, then match.
			if (StringUtil.IsEmpty(phone)) {
				Toast.show("手机号不能为空");
				ed_phone.requestFocus();
			} else if (StringUtil.IsEmpty(yancode)) {
				Toast.show("验证码不能为空");
				ed_yancode.requestFocus();
			} else if (StringUtil.IsEmpty(pwd)) {
				Toast.show("密码不能为空");
				ed_pwd.requestFocus();
			} else if (!StringUtil.notEmptyIsValidity(pwd, 20, 6)) {
				Toast.show("请输入6-20位密码");
				ed_pwd.requestFocus();
			} else if (StringUtil.IsEmpty(repwd)) {
				Toast.show("确认密码不能为空");
				ed_repwd.requestFocus();
			} else if (!repwd.equals(pwd)) {
				Toast.show("两次密码输入不一致");
				ed_repwd.requestFocus();
				// After a mismatch the cursor goes to the end of the confirmation text.
				ed_repwd.setSelection(ed_repwd.getText().length());
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("phone", phone);
					json.put("yancode", yancode);
					json.put("pwd", pwd);
					json.put("repwd", repwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestParams param = new RequestParams();
				param.put("data", Endecrypt.get3DESEncrypt(json.toString()));

				// This call builds its address from AppUtil.baseUrl directly rather than through
				// Url.
				HttpUtil.post(this, AppUtil.baseUrl + "user/find_pwd_check.json",
						param, new BaseResponse(this) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								String data = Endecrypt.get3DESDecrypt(response
										.optString("data"));
								try {
									String f = "";
									JSONObject info = new JSONObject(data);
									if (info.optInt("code") == 200) {
										// The popup is anchored to the clicked view v, which is
										// why v is final; its button closes the popup and opens
										// LoginActivity.
										PopupWindow.showPopupWindow(
												getWindow(),
												v,
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														PopupWindow.dismiss();
														Intent mIntent = new Intent(
																ForgetPwdActivity.this,
																LoginActivity.class);
														startActivity(mIntent);
													}
												}, "找回密码", "找回密码成功，是否现在登录");
									}
									// The server's msg is toasted whatever the code, so a success
									// shows both the popup and the message.
									f += info.optString("msg");
									Toast.show(f);

									super.onSuccess(statusCode, headers,
											response);
								} catch (JSONException e) {
									super.onError(e);
								}

							}
						});
			}
			break;
		}

	}

}
