/*
 * Handles a password change. Each of the three fields has an icon that switches its text between
 * masked and plain. Inputs are checked in a fixed order, and on success old, new and repeated
 * passwords plus the token are 3DES-encrypted into one "data" parameter for
 * "user_info/update_pwd.json". When the server answers code 200, the stored "userInfo" is removed,
 * MeFragment.MeThis.onStart() is called and LoginActivity opens with type "exit".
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
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeUpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	ImageView img_newpwd, img_oldpwd, img_repwd;
	/**
	 * One flag shared by all three icons, so each tap acts on the state left by the last tap on
	 * any icon. After revealing the old password, a tap on the new-password icon masks that field
	 * and clears the flag.
	 */
	Boolean isShow = false;
	EditText ed_oldpwd, ed_newpwd, ed_repwd;
	Button btn_update_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_update_pwd);
		initView();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		img_newpwd = (ImageView) findViewById(R.id.img_newpwd);
		img_oldpwd = (ImageView) findViewById(R.id.img_oldpwd);
		img_repwd = (ImageView) findViewById(R.id.img_repwd);
		img_newpwd.setOnClickListener(this);
		img_oldpwd.setOnClickListener(this);
		img_repwd.setOnClickListener(this);
		ed_oldpwd = (EditText) findViewById(R.id.ed_oldpwd);
		ed_newpwd = (EditText) findViewById(R.id.ed_newpwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);

		btn_update_pwd = (Button) findViewById(R.id.btn_update_pwd);
		btn_update_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_repwd:
			// A true flag means the last toggle revealed text, so this tap masks again.
			// HideReturnsTransformationMethod shows the text plainly.
			if (isShow) {
				ed_repwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_repwd.setImageResource(R.drawable.icon_password);
				// Moves the cursor back to the end of the text after the transformation change.
				ed_repwd.setSelection(ed_repwd.getText().length());
				isShow = false;
			} else {
				ed_repwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_repwd.setImageResource(R.drawable.display_password);
				ed_repwd.setSelection(ed_repwd.getText().length());
				isShow = true;
			}
			break;
		case R.id.img_oldpwd:
			if (isShow) {
				ed_oldpwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_oldpwd.setImageResource(R.drawable.icon_password);
				ed_oldpwd.setSelection(ed_oldpwd.getText().length());
				isShow = false;
			} else {
				ed_oldpwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_oldpwd.setImageResource(R.drawable.display_password);
				ed_oldpwd.setSelection(ed_oldpwd.getText().length());
				isShow = true;
			}
			break;
		case R.id.img_newpwd:
			if (isShow) {
				ed_newpwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_newpwd.setImageResource(R.drawable.icon_password);
				ed_newpwd.setSelection(ed_newpwd.getText().length());
				isShow = false;
			} else {
				ed_newpwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				img_newpwd.setImageResource(R.drawable.display_password);
				ed_newpwd.setSelection(ed_newpwd.getText().length());
				isShow = true;
			}
			break;
		case R.id.btn_update_pwd:
			// All three values are trimmed, so surrounding spaces are neither counted nor sent.
			String oldPwd=ed_oldpwd.getText().toString().trim();
			String newPwd=ed_newpwd.getText().toString().trim();
			String rePwd=ed_repwd.getText().toString().trim();
			// The checks run in this order. The first one that fails shows its message, focuses
			// its field with the cursor at the end, and stops without sending anything.
			if(StringUtil.IsEmpty(oldPwd)){
				Toast.show("原始密码不能为空");
				ed_oldpwd.requestFocus();
				ed_oldpwd.setSelection(ed_oldpwd.getText().length());
				break;
			}
			if(StringUtil.IsEmpty(newPwd)){
				Toast.show("新密码不能为空");
				ed_newpwd.requestFocus();
				ed_newpwd.setSelection(ed_newpwd.getText().length());
				break;
			}
			// The message for this check asks for a password of 6 to 20 characters.
			if(!StringUtil.notEmptyIsValidity(newPwd,20,6)){
				Toast.show("请输入6-20位密码");
				ed_newpwd.requestFocus();
				ed_newpwd.setSelection(ed_newpwd.getText().length());
				break;
			}
			if(StringUtil.IsEmpty(rePwd)){
				Toast.show("确认密码不能为空");
				ed_repwd.requestFocus();
				ed_repwd.setSelection(ed_repwd.getText().length());
				break;
			}
			// Compares the trimmed confirmation with the trimmed new password.
			if(!rePwd.equals(newPwd)){
				Toast.show("两次输入密码不一致");
				ed_repwd.requestFocus();
				ed_repwd.setSelection(ed_repwd.getText().length());
				break;
			}
			JSONObject json=new JSONObject();
			try {
				json.put("oldPwd", oldPwd);
				json.put("newPwd", newPwd);
				json.put("rePwd", rePwd);
				json.put("token", AppUtil.userInfo.getToken());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RequestParams param=new RequestParams();
			// The whole JSON text is encrypted and sent as the single form parameter "data".
			param.put("data", Endecrypt.get3DESEncrypt(json.toString()));
			HttpUtil.post(MeUpdatePwdActivity.this,
					Url("user_info/update_pwd.json"), param,
					new BaseResponse(MeUpdatePwdActivity.this){
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							// The reply's "data" field is decrypted before parsing; the server's
							// "msg" is shown whether or not the code is 200.
							String data=Endecrypt.get3DESDecrypt(response.optString("data"));
							try {
								JSONObject info=new JSONObject(data);
								if(info.optInt("code")==200){
									Toast.show(info.optString("msg"));
							    	// On success the saved user info is removed, the Me fragment
							    	// is re-run through onStart, and the login screen opens with
							    	// type "exit".
							    	AppUtil.remove("userInfo");
							    	MeFragment.MeThis.onStart();
							    	Intent intent=new Intent(MeUpdatePwdActivity.this,LoginActivity.class);
							    	intent.putExtra("type","exit");
							    	MeUpdatePwdActivity.this.startActivity(intent);
									}else{
									Toast.show(info.optString("msg"));
							    	}
								// Called after both the success and the failure branch.
								super.onSuccess(statusCode, headers,
										response);
							} catch (JSONException e) {
								super.onError(e);
							}
							}
					});
			break;
		default:
			break;
		}
	}
	
}
