/*
 * Logs a user in by phone and password. The phone must be eleven digits with a non-zero first
 * digit, and the password must pass notEmptyIsValidity with 20 and 6. The request carries app
 * info, plus the location held in the login button's tag once one is there. On code 200 the
 * returned user object is re-encrypted and stored as userInfo and reloaded, the Me screen is
 * refreshed, and the activity closes. When the activity is launched with type "exit", closing it
 * reopens MainActivity instead.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.LocationUtil;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	TextView txt_regist;

	TextView txt_forgetpwd;

	EditText ed_phone;

	EditText ed_pwd;

	Button img_login;

	ImageView img_show;

	ImageView img_clear;

	Boolean isShow = false;

	/**
	 * Taken from the launching Intent's "type" extra; only "exit", in any letter case, changes
	 * what finish does.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.login_activity);

		// initView and the extra lookup both run before super.onCreate, so the base class's
		// onCreate sees the views and listeners already set up.
		initView();

		type = getIntent().getStringExtra("type");

		super.onCreate(savedInstanceState);
	}

	public void initView() {

		txt_regist = (TextView) findViewById(R.id.txt_regist);
		txt_regist.setOnClickListener(this);

		txt_forgetpwd = (TextView) findViewById(R.id.txt_forgetpwd);
		txt_forgetpwd.setOnClickListener(this);

		img_login = (Button) findViewById(R.id.img_login);
		img_login.setOnClickListener(this);

		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);

		img_show = (ImageView) findViewById(R.id.img_show);
		img_show.setOnClickListener(this);

		img_clear = (ImageView) findViewById(R.id.img_clear);
		img_clear.setOnClickListener(this);

		// 定位结果写入登录按钮的tag
		new LocationUtil(getApplicationContext(), img_login);

		// The clear icon is visible only while the phone field has focus and holds text; the text
		// watcher below keeps it in step while typing.
		ed_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					// 此处为得到焦点时的处理内容
					if (StringUtil.IsEmpty(ed_phone.getText().toString())) {
						img_clear.setVisibility(View.INVISIBLE);
					} else {
						img_clear.setVisibility(View.VISIBLE);
					}

				} else {
					// 此处为失去焦点时的处理内容
					img_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

		ed_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (StringUtil.IsEmpty(ed_phone.getText().toString())) {
					img_clear.setVisibility(View.INVISIBLE);
				} else {
					img_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		final String phone = ed_phone.getText().toString().trim();
		String pwd = ed_pwd.getText().toString().trim();

		switch (v.getId()) {

		case R.id.img_clear:
			ed_phone.setText("");
			break;
		case R.id.img_show:

			// Here isShow true means the password is currently plain, so a tap masks it, which is
			// the opposite meaning from the flag in ForgetPwdActivity.
			if (isShow) {
				ed_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_show.setImageResource(R.drawable.icon_password);
				ed_pwd.setSelection(ed_pwd.getText().length());
				isShow = false;
			} else {
				ed_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_show.setImageResource(R.drawable.display_password);
				ed_pwd.setSelection(ed_pwd.getText().length());
				isShow = true;
			}

			break;

		case R.id.img_login:

			// A failed check breaks out of the switch, so the request below is never built.
			if (StringUtil.IsEmpty(phone)) {
				Toast.show("请输入手机号码!");
				break;
			} else if (!StringUtil.IsEmpty(phone)) {
				String phonePattern = "^[1-9]{1}[0-9]{10}$";
				Pattern phonePatterns = Pattern.compile(phonePattern);
				if (!phonePatterns.matcher(phone).matches()) {
					ed_phone.setText("");
					ed_phone.setSelection(ed_phone.getText().length());
					Toast.show("请输入正确的手机号码!");
					break;
				}
			}

			if (!StringUtil.notEmptyIsValidity(pwd, 20, 6)) {
				Toast.show("请输入6-20位密码！");
				ed_pwd.setSelection(ed_pwd.getText().length());
			} else {
				JSONObject json = new JSONObject();
				// The tag stays null until a location has been written, and in that case the
				// request goes without an address.
				JSONObject loc = (JSONObject) img_login.getTag();
				try {
					json.put("phone", phone);
					json.put("pwd", pwd);
					JSONObject appInfo = AppUtil.getAppInfo();
					if (loc != null)
						appInfo.put("address", loc.toString());
					json.put("appInfo", appInfo);
					HttpUtil.post(this, Url("user/login.json"), Data(json),
							new BaseResponse(this) {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									String data = Endecrypt
											.get3DESDecrypt(response
													.optString("data"));
									try {
										JSONObject info = new JSONObject(data);
										if (info.optInt("code") == 200) {
											// The user object arrives decrypted and is encrypted
											// again before AppUtil stores it under userInfo;
											// loadUserInfo is called right after.
											String userinfo = Endecrypt
													.get3DESEncrypt(info.optJSONObject(
															"data")
															.toString());
											AppUtil.putString("userInfo",
													userinfo);
											AppUtil.loadUserInfo();
											// MainActivity.index is set to 3 here and again in
											// finish for the exit case; MeFragment.MeThis is
											// refreshed only when it is non-null.
											MainActivity.index = 3;
											if (MeFragment.MeThis != null) {
												MeFragment.MeThis
														.refreshUserInfo();
											}
											finish();
										} else {
											Toast.show(info.optString("msg"));
										}
										super.onSuccess(statusCode, headers,
												response);
									} catch (JSONException e) {
										super.onError(e);
									}

								}

							});
				} catch (JSONException e1) {
					// A failure while building the body means no request is sent, and the user
					// sees nothing.
					e1.printStackTrace();
				}
			}

			break;
		case R.id.txt_regist:
			Intent mIntent = new Intent(this, RegistActivity.class);
			startActivity(mIntent);
			break;

		case R.id.txt_forgetpwd:
			Intent mIntent2 = new Intent(this, ForgetPwdActivity.class);
			startActivity(mIntent2);
			break;
		}
	}

	 @Override
	    public void finish() {
	        // For the exit case the activity does not close itself; it starts MainActivity with
	        // CLEAR_TOP, which removes the activities stacked above an existing MainActivity,
	        // including this one.
	        if("exit".equalsIgnoreCase(type)) {
	        	MainActivity.index = 3;
		        Intent intent = new Intent(this, MainActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			    startActivity(intent);
	        } else {
	        	super.finish();
	        }
	    }
}
