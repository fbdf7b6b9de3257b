/*
 * Shows the signed-in user's profile from AppUtil.userInfo and lets the user edit name, sex,
 * industry, income, hobby and city. Name and income are edited in two popups built once in
 * initView. Sex, industry and hobby open separate screens, and their results return through
 * onActivityResult. Updates go through the static successInfo, which posts one key/value pair with
 * the token. On a code 200 reply it calls the given UpdateUserInfoOnSuccuss, here
 * onUpdateOnSuccuss, which refreshes the labels. LoadMoneyInfo fetches the income choices from the
 * server, and initMoney loads them into the picker.
 */
package com.veltenia.me.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.interfaces.LocationSuccessListener;
import com.veltenia.interfaces.UpdateUserInfoOnSuccuss;
import com.veltenia.me.adapter.MeInfoHobitAdapter;
import com.veltenia.me.model.UserInfo;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.LocationUtil;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;
import com.veltenia.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
@SuppressLint("InflateParams")
public class MeInfoActivity extends BaseActivity implements View.OnClickListener,
		LocationSuccessListener, UpdateUserInfoOnSuccuss {

	private View re_hobit_info, re_name_info, re_sex_info, re_money_info,
			re_hangye_info, re_address_info;
	private TextView txt_name_info, txt_hangye_info, txt_money_info, txt_sex_info,
			txt_address_info, txt_hobit_info;
	PickerView minute_pv;
	MeInfoHobitAdapter adapter;

	static PopupWindow mPopupWindow_money, mPopupWindow_name;
	/**
	 * Static so that the static successInfo can use it; it is assigned at the end of onCreate.
	 */
	static Context thisCon;
	View content_money, content_name;
	ImageView img_ok, img_cancel;
	Button img_tijiao;
	EditText ed_update_name;
	/**
	 * Current sex, hobby and income values, kept apart from the labels because these are what get
	 * passed on or matched, while the hobby label shows a shortened form.
	 */
	String sex = "",hobby="",income="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_info_activity);
		initView();
		
		
		txt_name_info.setText(AppUtil.userInfo.getName());
		
		// OtherInfo is null for a user without these fields, and then every label shows a
		// placeholder.
		UserInfo.OtherInfo other = AppUtil.userInfo.getOtherInfo();
		if(other != null){
			try {
				// The address is stored as a JSON string (onSuccess sends the location JSON
				// whole), and only its city field is shown; a parse failure leaves the address
				// label unchanged.
				JSONObject json = new JSONObject(other.getAddress());
				txt_address_info.setText(json.optString("city"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
			sex = other.getSex();
			txt_sex_info.setText(sex);
			 hobby = other.getHobby();
			txt_hangye_info.setText(other.getIndustry());
			income = other.getIncome();
			txt_money_info.setText(income);
			// The label gets StringUtil.subString(hobby, 25), while the full string stays in hobby
			// for the hobby screen.
			txt_hobit_info.setText(StringUtil.subString(hobby, 25));
		}else{
			txt_sex_info.setText("未填写");
			txt_hangye_info.setText("未填写");
			txt_money_info.setText("未填写");
			txt_hobit_info.setText("未填写");
			txt_address_info.setText("未定位");
		}
		
		// initMoney runs only when this reply arrives, so the income picker is empty until then.
		LoadMoneyInfo();
		
		super.onCreate(savedInstanceState);
		// successInfo posts with this context, so it can only be used once an instance of this
		// activity has reached this line.
		thisCon = context;
	}

	/**
	 * Preselects the current income; a value not in the list (indexOf gives -1, as for an empty
	 * income) falls back to index 0, so with [A, B, C] and income B the picker opens on 1.
	 */
	public void initMoney(List<String> data) {
		int index = data.indexOf(income);
		if(index == -1){
			index = 0;
		}
		minute_pv = (PickerView) content_money.findViewById(R.id.minute_pv);
		minute_pv.setData(data);
		minute_pv.setSelected(index);
		
	}

	public void initView() {
		re_hobit_info = findViewById(R.id.re_hobit_info);
		re_hobit_info.setOnClickListener(this);
		
		txt_name_info = (TextView) findViewById(R.id.txt_name_info);
		re_name_info = findViewById(R.id.re_name_info);
		re_name_info.setOnClickListener(this);
		
		
		re_sex_info = findViewById(R.id.re_sex_info);
		re_sex_info.setOnClickListener(this);
		
		re_money_info = findViewById(R.id.re_money_info);
		re_money_info.setOnClickListener(this);
		
		re_hangye_info = findViewById(R.id.re_hangye_info);
		re_hangye_info.setOnClickListener(this);
		
		re_address_info = findViewById(R.id.re_address_info);
		re_address_info.setOnClickListener(this);

		txt_hangye_info = (TextView) findViewById(R.id.txt_hangye_info);
		txt_money_info = (TextView) findViewById(R.id.txt_money_info);
		txt_sex_info = (TextView) findViewById(R.id.txt_sex_info);
		txt_address_info = (TextView) findViewById(R.id.txt_address_info);
		txt_hobit_info = (TextView) findViewById(R.id.txt_hobit_info);

		content_money = LayoutInflater.from(this).inflate(R.layout.popu_money,
				null);
		content_name = LayoutInflater.from(this).inflate(R.layout.popu_name,
				null);
		
		img_tijiao = (Button)content_name.findViewById(R.id.img_tijiao_name);
		img_tijiao.setOnClickListener(this);
		
		img_ok = (ImageView) content_money.findViewById(R.id.img_money_ok);
		img_ok.setOnClickListener(this);

		img_cancel = (ImageView) content_money.findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(this);

		mPopupWindow_name = new PopupWindow(content_name,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mPopupWindow_money = new PopupWindow(content_money,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Opening either popup dims the window to 0.5; these listeners restore full opacity
		// however the popup closes.
		mPopupWindow_name.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtil.backgroundAlpha(getWindow(), 1f);
			}
		});
		
		mPopupWindow_money.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtil.backgroundAlpha(getWindow(), 1f);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_name_info://昵称
			// The field is refilled with the stored name on each open, with the cursor after the
			// last character; ed_update_name is assigned only here, and the submit button inside
			// this popup relies on that.
			ed_update_name = (EditText)content_name.findViewById(R.id.ed_update_name);
			ed_update_name.setText(AppUtil.userInfo.getName());
			ed_update_name.setSelection(ed_update_name.getText().length());
			
			mPopupWindow_name.setFocusable(true);
			mPopupWindow_name.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (mPopupWindow_name.isShowing()) {
				mPopupWindow_name.dismiss();
			} else {
				mPopupWindow_name.showAtLocation(content_name, Gravity.CENTER,
						0, 0);
				ViewUtil.backgroundAlpha(getWindow(), 0.5f);
			}
			break;
			
			
		case R.id.re_sex_info://性别
			
			Intent mIntent = new Intent(this, MeSexActivity.class);
			mIntent.putExtra("sex", sex);
			// Request codes 2000, 1000 and 3000 are matched in onActivityResult with result codes
			// 1002, 1001 and 1003.
			startActivityForResult(mIntent, 2000);//性别界面请求
			
			break;
		case R.id.re_address_info://定位
			
			// The location comes back through onSuccess(JSONObject), since this activity is passed
			// as the listener.
			new LocationUtil(getApplicationContext(), this);
			
			break;
		case R.id.re_hangye_info://行业
			
			startActivityForResult(new Intent(this,MeHangYeActivity.class), 1000);
			
			break;
		case R.id.re_money_info://收入
			
			mPopupWindow_money.setFocusable(true);
			mPopupWindow_money.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (mPopupWindow_money.isShowing()) {
				mPopupWindow_money.dismiss();
			} else {
				mPopupWindow_money.showAtLocation(content_money, Gravity.BOTTOM,
						0, 0);
				ViewUtil.backgroundAlpha(getWindow(), 0.5f);
			}
			break;
			
		case R.id.re_hobit_info://兴趣
			
			Intent mIntent_hobby = new Intent(this,MeInfoHobitActivity.class);
			// Without OtherInfo no hobby extra is sent, so the hobby screen gets null as its
			// default.
			if(AppUtil.userInfo.getOtherInfo() != null){
				mIntent_hobby.putExtra("hobby", hobby);
			}
			startActivityForResult(mIntent_hobby, 3000);

			break;
		case R.id.img_cancel:

			mPopupWindow_money.dismiss();

			break;
		case R.id.img_money_ok://收入确认
			
			// minute_pv stays null until the income list loads, so confirming earlier sends
			// nothing and only closes the popup.
			if (minute_pv != null) {
				successInfo("income", minute_pv.getSelected(),this);
			}
			mPopupWindow_money.dismiss();

			break;
		case R.id.img_tijiao_name://昵称确认
			String upname = ed_update_name.getText().toString().trim();
			successInfo("name",upname , this);
			mPopupWindow_name.dismiss();
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each block needs both its request code and the result code that screen sets; any other
		// pair, such as a back press, changes nothing.
		if(requestCode == 1000 && resultCode == 1001){
			String result_value = data.getStringExtra("hangye");
			txt_hangye_info.setText(result_value);
		}
		if(requestCode == 2000 && resultCode == 1002){
			String sex = data.getStringExtra("sex");
			txt_sex_info.setText(sex);
			this.sex = sex;
		}
		if(requestCode == 3000 && resultCode == 1003){
			hobby = data.getStringExtra("hobby");
			txt_hobit_info.setText(StringUtil.subString(hobby, 25));
		}
	}
	
	
	public void LoadMoneyInfo(){
		
	HttpUtil.post(this, Url("other_info/income.json"), null, new BaseResponse(this) {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// The data field is decrypted with Endecrypt.get3DESDecrypt into a JSON object
				// with its own code and a data array of income labels.
				String data = Endecrypt.get3DESDecrypt(response.optString("data"));
					JSONObject obj = new JSONObject(data);
					if(obj.optInt("code") == 200){
						JSONArray arry = obj.optJSONArray("data");
						List<String> arraydata = new ArrayList<String>();
						for (int i = 0; i < arry.length(); i++) {
							arraydata.add(arry.optString(i));
						}
						initMoney(arraydata);
					}else{
						Toast.show(data);
					}
				super.onSuccess(statusCode, headers, response);
			} catch (JSONException e) {
				super.onError(e);
			}
		}
	});
	
	}
	
	@Override
	public void onSuccess(JSONObject json) {
		// No callback is passed, so the address update has no follow-up beyond the request.
		txt_address_info.setText(json.opt("city")+"");
		successInfo("address", json.toString(), null);
	}

	@Override
	public void finish() {
		// When MeFragment.MeThis is set, its user info is reloaded so it shows edits made here.
		if (MeFragment.MeThis != null) {
			MeFragment.MeThis.refreshUserInfo();
		}
		super.finish();
	}
	
	public static void successInfo(final String key,final String value,final UpdateUserInfoOnSuccuss succuss){
		JSONObject json = new JSONObject();
		try {
			// The body is the token plus one pair, e.g. token and income set to the chosen label;
			// a put failure is only logged and the request still goes out.
			json.put("token", AppUtil.userInfo.getToken());
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(thisCon, Url("user_info/update.json"), Data(json), new BaseResponse(thisCon) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				String data = Endecrypt.get3DESDecrypt(response.optString("data"));
				try {
					JSONObject obj = new JSONObject(data);
					// The callback gets the key and value that were sent, not values from the
					// reply, so callers update views from what they sent.
					if(obj.optInt("code") == 200){
						if(succuss != null){
							succuss.onUpdateOnSuccuss(key, value, obj);
						}
					}else{
						Toast.show(""+obj.optString("msg"));
					}
					// super.onSuccess runs for both 200 and other codes; only a JSON parse failure
					// goes to onError instead.
					super.onSuccess(statusCode, headers, response);
				} catch (JSONException e) {
					super.onError(e);
				}
				
			}
		});
		
	}

	@Override
	public void onUpdateOnSuccuss(String key, String value,JSONObject json) {
		// Only name, money and income change anything here; address and hobby labels are set
		// elsewhere.
		if("name".equals(key)){
			txt_name_info.setText(value);
			mPopupWindow_money.dismiss();
		}else{
			if("money".equals(key)){
				txt_money_info.setText(value);
				
			}else if("income".equals(key)){
				income = value;
				txt_money_info.setText(income);
			}
			
		}
	}
}
