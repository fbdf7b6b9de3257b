/*
 * Collects a cooperation request from five text fields, checks them in order and posts them as
 * JSON to the business endpoint. Validation stops at the first failing field with a toast and
 * usually moves focus and the cursor to the end of that field. The request is sent only after
 * every check passes. The reply's "data" field is 3DES-decrypted and parsed, and a code of 200
 * closes the screen.
 */
package com.veltenia.me.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 合  作
 */
@ContentView(R.layout.me_hezuo_activity)
public class MeHezuoActivity extends BaseActivity {

	@ViewInject(R.id.ed_h_name)EditText ed_h_name;
	@ViewInject(R.id.ed_h_company)EditText ed_h_company;
	@ViewInject(R.id.ed_h_phone)EditText ed_h_phone;
	@ViewInject(R.id.ed_h_qq)EditText ed_h_qq;
	@ViewInject(R.id.ed_hezuo)EditText ed_hezuo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * xUtils wires this private method to clicks on the submit button in the layout named by
	 * ContentView.
	 */
	@Event(R.id.btn_hezuo)
	private void clicks(View v){
		String name = ed_h_name.getText().toString()
				.trim();
		String company = ed_h_company.getText().toString().trim();
		String phone = ed_h_phone.getText().toString()
				.trim();
		String qq = ed_h_qq.getText().toString().trim();
		String hezuo = ed_hezuo.getText().toString().trim();
		if (StringUtil.IsEmpty(name)) {
			Toast.show("姓名不能为空");
			ed_h_name.requestFocus();
			ed_h_name.setSelection(ed_h_name.getText().length());
			return;
		}
		if (StringUtil.IsEmpty(company)) {
			Toast.show("公司名称不能为空");
			ed_h_company.requestFocus();
			ed_h_company.setSelection(ed_h_company.getText().length());
			return;
		}
		// Either contact method is enough. For example, qq filled with phone empty passes. The
		// check fails only when both are empty, and focus then goes to the phone field.
		if (StringUtil.IsEmpty(qq)&&StringUtil.IsEmpty(phone)) {
			Toast.show("为了方便和您联系qq号和电话号码至少填写一项");
			ed_h_phone.requestFocus();
			ed_h_phone.setSelection(ed_h_phone.getText()
					.length());
			return;
		}
		// An empty phone can reach here only if qq is filled. A non-empty phone must pass isPhone,
		// and a bad one is cleared rather than focused.
		if (!StringUtil.IsEmpty(phone)&&!StringUtil.isPhone(phone)) {
			ed_h_phone.setText(""); 
			Toast.show("请输入正确的手机号码");
			return;
		}
		if (StringUtil.IsEmpty(hezuo)) {
			Toast.show("请告诉我们您的合作意向");
			ed_hezuo.requestFocus();
			ed_hezuo.setSelection(ed_hezuo.getText()
					.length());
			return;
		}
		
		try {
			JSONObject json = new JSONObject();
			// The company goes under the "name" key and the person's name under "callName".
			json.put("name", company);
			json.put("callName", name);
			json.put("phone", phone);
			json.put("qq", qq);
			json.put("mark", hezuo);
			// A token is added only when a user is present, so without a user the request goes out
			// with no token.
			if (AppUtil.userInfo != null) {
				json.put("token", AppUtil.userInfo
						.getToken());
			}
			HttpUtil.post(this, Url("app/business.json"), Data(json), new BaseResponse(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The reply's payload is encrypted in "data". A parse failure after decryption
					// goes to onError, and the base onSuccess still runs afterward in both cases.
					String data = Endecrypt.get3DESDecrypt(response.optString("data"));
					try {
						JSONObject obj = new JSONObject(data);
						// Both branches show the server message; only code 200 also finishes the
						// activity.
						if(obj.optInt("code")==200){
							Toast.show(obj.optString("msg"));
							finish();
						}else{
							Toast.show(obj.optString("msg"));
						}
					} catch (JSONException e) {
						onError(e);
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (JSONException e) {
			// Reached when building the request JSON throws; no request has been sent.
			onError(e);
		}
	}
	
}
