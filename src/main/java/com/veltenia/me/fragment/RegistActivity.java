/*
 * Registration screen that validates phone, code and password input, requests an SMS verification
 * code, and submits the registration, opening the login screen on success. onCreate sets the
 * layout, initView binds views and routes every click to onClick, and the countdown timer is built
 * afterwards on the code button. onClick first reads and trims all five fields, then dispatches on
 * the clicked view's id. Both requests send their JSON payload 3DES-encrypted under a data
 * parameter, and both decrypt the response's data field before checking for code 200.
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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.LocationUtil;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.view.TimeCount;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//注册
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * ed_yancode feeds the yancode field and ed_yaocode the yaoCode field of the registration
	 * request; ed_yaocode is sent without any validation.
	 */
	EditText ed_phone, ed_pwd, ed_repwd, ed_yancode, ed_yaocode;
	Button btn_yancode;
	/**
	 * Countdown on btn_yancode, 100000 ms in 1000 ms ticks, started only after the server confirms
	 * the SMS was sent.
	 */
	TimeCount time;
	Button img_regist;
	ImageView img_pwd, img_repwd,img_check;
	TextView txt_xieyi;
	/**
	 * One flag shared by both password icons: while true, the next tap on either icon reveals that
	 * field and clears the flag; while false, the tap masks it and sets the flag.
	 */
	Boolean isShow = false;
	/**
	 * Becomes true when the agreement checkbox is toggled off, and submission is refused while it
	 * is true; it starts false, so the agreement counts as accepted until tapped.
	 */
	Boolean unchecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_activity);
		super.onCreate(savedInstanceState);
		initView();
		// Built after initView because it takes btn_yancode, which is still null before that call.
		time = new TimeCount(100000, 1000, btn_yancode);// 构造CountDownTimer对象
	}

	public void initView() {
		img_regist = (Button) findViewById(R.id.img_regist);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		img_pwd = (ImageView) findViewById(R.id.img_pwd);
		img_repwd = (ImageView) findViewById(R.id.img_repwd);
		ed_yancode = (EditText) findViewById(R.id.ed_yancode);
		ed_yaocode = (EditText) findViewById(R.id.ed_yaocode);
		btn_yancode = (Button) findViewById(R.id.btn_yancode);
		img_check = (ImageView) findViewById(R.id.img_choses);
		txt_xieyi = (TextView) findViewById(R.id.txt_xieyi);
		txt_xieyi.setOnClickListener(this);
		img_check.setOnClickListener(this);
		btn_yancode.setOnClickListener(this);
		img_regist.setOnClickListener(this);
		img_pwd.setOnClickListener(this);
		img_repwd.setOnClickListener(this);
		// LocationUtil receives the register button; at submit, that button's tag is read as an
		// optional location JSONObject.
		new LocationUtil(getApplicationContext(),
				img_regist);
	}

	@Override
	public void onClick(View v) {
		// Every field is read on each click, including the toggle and link clicks that ignore
		// them.
		String phone = ed_phone.getText().toString().trim();
		String yancode = ed_yancode.getText().toString().trim();
		String pwd = ed_pwd.getText().toString().trim();
		String repwd = ed_repwd.getText().toString().trim();
		String yaocode = ed_yaocode.getText().toString().trim();
		switch (v.getId()) {

		case R.id.btn_yancode:// 获取验证码
			if (StringUtil.IsEmpty(phone)) {
				Toast.show("手机号不能为空");
				ed_phone.requestFocus();
				return;
			} else if (!StringUtil.IsEmpty(phone)) {
				// Accepts exactly 11 digits whose first digit is 1–9: "12345678901" passes, while
				// "01234567890" or a 10-digit input fails.
				String phonePattern = "^[1-9]{1}[0-9]{10}$";
				Pattern p = Pattern.compile(phonePattern);
				if (!p.matcher(phone).matches()) {
					// An invalid number is cleared so the user types it again.
					ed_phone.setText("");
					Toast.show("请输入正确的手机号码");
					return;
				}
			}
			JSONObject jsons = new JSONObject();
			try {
				// 提交手机号获取短信
				jsons.put("phone", phone);
				jsons.put("appTag", AppUtil.getAppTag());
			} catch (JSONException e) {
				// A JSON failure is only printed, and the SMS request is still sent.
				e.printStackTrace();
			}

			RequestParams params = new RequestParams();
			params.put("data",
					Endecrypt.get3DESEncrypt(jsons.toString()));
			HttpUtil.post(this, Url("user/send_regsms_code.json"), params,
					new BaseResponse(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							try {
								JSONObject info = new JSONObject(data);
								if (info.optInt("code") == 200) {
									// 验证码发送成功，开始倒计时
									time.start();
								}
								// The server's msg is toasted whether or not the code was 200.
								Toast.show(info.optString("msg"));
								super.onSuccess(statusCode, headers, response);
							} catch (JSONException e) {
								super.onError(e);
							}
						}
					});
			break;
		case R.id.img_pwd:
			if (isShow) {
				// 点击则显示密码
				ed_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_pwd.setImageResource(R.drawable.display_password);
				// Moves the cursor to the end, since the change of transformation method affects
				// the selection.
				ed_pwd.setSelection(ed_pwd.getText().length());
				isShow = false;
			} else {
				// 点击则隐藏密码
				ed_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_pwd.setImageResource(R.drawable.icon_password);
				ed_pwd.setSelection(ed_pwd.getText().length());
				isShow = true;
			}
			break;
		case R.id.img_repwd:
			if (isShow) {
				// 点击则显示密码
				ed_repwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_repwd.setImageResource(R.drawable.display_password);
				ed_repwd.setSelection(ed_repwd.getText().length());
				isShow = false;
			} else {
				// 点击则隐藏密码
				ed_repwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_repwd.setImageResource(R.drawable.icon_password);
				ed_repwd.setSelection(ed_repwd.getText().length());
				isShow = true;
			}
			break;
		case R.id.img_regist:
			// Checks run in order: phone, code, password, password length, confirmation, match,
			// agreement; the first failure toasts, usually focuses the field, and returns before
			// any request is built.
			if (StringUtil.IsEmpty(phone)) {
				Toast.show("手机号不能为空");
				ed_phone.requestFocus();
				return;
			} else if (StringUtil.IsEmpty(yancode)) {
				Toast.show("验证码不能为空");
				ed_yancode.requestFocus();
				return;
			} else if (StringUtil.IsEmpty(pwd)) {
				Toast.show("密码不能为空");
				ed_pwd.requestFocus();
				return;
			} else if (!StringUtil.notEmptyIsValidity(pwd, 20, 6)) {
				Toast.show("请输入6-20位密码");
				ed_pwd.requestFocus();
				ed_pwd.setSelection(ed_pwd.getText().length());
				return;
			} else if (StringUtil.IsEmpty(repwd)) {
				Toast.show("确认密码不能为空");
				ed_repwd.requestFocus();
				return;
			} else if (!repwd.equals(pwd)) {
				Toast.show("两次密码输入不一致");
				ed_repwd.requestFocus();
				ed_repwd.setSelection(ed_repwd.getText().length());
				return;
			}else{
				if(unchecked){
					Toast.show("请认真阅读优赚宝的用户协议并同意协议");
					return;
				}
			}
			JSONObject json = new JSONObject();
			// 注册信息
			try {
				// Cast to JSONObject; when the tag is null, no address field is sent.
				JSONObject loca = (JSONObject) img_regist.getTag();
				json.put("phone", phone);
				json.put("yancode", yancode);
				json.put("pwd", pwd);
				// Both the password and its confirmation go into the payload.
				json.put("repwd", repwd);
				json.put("yaoCode", yaocode);
				json.put("appTag", AppUtil.getAppTag());
				if (loca != null) {
					json.put("address", loca.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams param = new RequestParams();
			param.put("data",
					Endecrypt.get3DESEncrypt(json.toString()));
			// Here the full URL is built from AppUtil.baseUrl plus the path, unlike the Url()
			// helper used for the SMS request.
			HttpUtil.post(this, AppUtil.baseUrl + "user/reg.json", param,
					new BaseResponse(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String data = Endecrypt.get3DESDecrypt(response
									.optString("data"));
							try {
								JSONObject info = new JSONObject(data);
								// On code 200 the msg is toasted and the login screen is opened;
								// any other code only toasts msg.
								if (info.optInt("code") == 200) {
									Toast.show(info
											.optString("msg"));
									Intent mIntent = new Intent(
											RegistActivity.this,
											LoginActivity.class);
									startActivity(mIntent);
								} else {
									Toast.show(info.optString("msg"));
								}
								super.onSuccess(statusCode, headers, response);
							} catch (JSONException e) {
								super.onError(e);
							}
						}
					});

			break;
		case R.id.img_choses:
			// Tapping toggles between the audit image (agreed, unchecked false) and audit1 (not
			// agreed, unchecked true).
			if(unchecked){
				img_check.setImageResource(R.drawable.audit);
				unchecked=false;
			}else{
				img_check.setImageResource(R.drawable.audit1);
				unchecked=true;
			}
			break;
		case R.id.txt_xieyi:
			// Opens the agreement screen without changing the checkbox state.
			startActivity(new Intent(RegistActivity.this,MeXieyiActivity.class));
			break;
		}
	}
}
