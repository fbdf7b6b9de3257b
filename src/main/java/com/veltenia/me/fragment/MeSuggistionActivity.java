/*
 * Feedback screen built with xUtils annotations for its layout, views and clicks. On creation it
 * fetches a QQ group number and join key from "app/get_qqGroup.json" and shows the number. From
 * there the user can copy the number, open QQ to join the group, or post feedback text with
 * optional contact details to "app/feedback.json". The key and a context are kept in static fields
 * so the static joinQQGroup can reach them.
 */
package com.veltenia.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopuShare;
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

@ContentView(R.layout.me_suggistion_activity)
public class MeSuggistionActivity extends BaseActivity  {

	String numbers;
	/**
	 * These are static so joinQQGroup can use them without an instance. They hold the values from
	 * the most recently created screen; keys stays null until a group request succeeds.
	 */
	static String keys;
	static Context context;
	@ViewInject(R.id.txt_qq_number)
	TextView txt_qq_number;
	@ViewInject(R.id.ed_contents_suggistion)
	EditText ed_contents_suggistion;
	@ViewInject(R.id.ed_qqs_or_email)
	EditText ed_qqs_or_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The group request starts before super.onCreate, and context is set only afterwards. Its
		// reply writes to txt_qq_number.
		loadNumber();
		super.onCreate(savedInstanceState);
		context=this;
	}

	@Event({R.id.btn_enter_qq,R.id.btn_suggstion,R.id.li_copys})
	private void onclik(View v){
		switch (v.getId()) {
		case R.id.btn_enter_qq:
			joinQQGroup();
			break;
		case R.id.li_copys:
			// numbers is null until the group request has returned code 200.
			PopuShare.copy(numbers);
			break;
		case R.id.btn_suggstion:
			String content=ed_contents_suggistion.getText().toString().trim();
			String contact=ed_qqs_or_email.getText().toString().trim();
			// Empty feedback sends nothing: it shows a hint, focuses the field and puts the caret
			// at the end. The contact may be empty and is still sent.
			if (StringUtil.IsEmpty(content)) {
				Toast.show("请填写您的宝贵建议,我们会尽最大的努力做得更好");
				ed_contents_suggistion.requestFocus();
				ed_contents_suggistion.setSelection(ed_contents_suggistion.getText().length());
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("context", content);
					json.put("contact", contact);
					if (AppUtil.userInfo != null) {
						json.put("token", AppUtil.userInfo.getToken());
					}
					HttpUtil.post(this, Url("app/feedback.json"), Data(json),
							new BaseResponse(this) {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										JSONObject response) {
									String data = Endecrypt.get3DESDecrypt(response
											.optString("data"));
									try {
										JSONObject obj = new JSONObject(data);
										// Both branches show the server's "msg"; only code 200
										// closes the screen.
										if (obj.optInt("code") == 200) {
											Toast.show(obj.optString("msg"));
											finish();
										} else {
											Toast.show(obj.optString("msg"));
										}
									} catch (JSONException e) {
										super.onError(e);
									}
									super.onSuccess(statusCode, headers, response);
								}
							});
				} catch (JSONException e) {
					super.onError(e);
				}
			}
			break;
		}
	}

	/****************
	 * 呼起手Q客户端申请加入 keys 对应的群
	 * 
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public static  boolean joinQQGroup() {
		// If keys is still null, string concatenation appends the text "null". Any exception from
		// startActivity, such as no app handling this scheme, is caught and yields false. The
		// caller ignores the result.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ keys));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			
			return false;
		}
	}

	/**
	 * The request is posted with no body. On a non-200 code, numbers and keys are left unchanged,
	 * but the label is still set to numbers.
	 */
	public void loadNumber() {
		HttpUtil.post(this, Url("app/get_qqGroup.json"), null,
				new BaseResponse(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						String data = Endecrypt.get3DESDecrypt(response
								.optString("data"));
						try {
							JSONObject objs = new JSONObject(data);
							if (objs.optInt("code") == 200) {
								JSONObject obj = objs.optJSONObject("data");
								numbers = obj.optString("qq");
								keys = obj.optString("key");
							}
							txt_qq_number.setText(numbers);
						} catch (JSONException e) {
							super.onError(e);
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

}
