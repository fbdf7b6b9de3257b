/*
 * Lets the user pick hobbies from a server-supplied list and saves the choice through
 * MeInfoActivity.successInfo. LoadHobbyInfo fills a MeInfoHobitAdapter with the list and the
 * current hobby string from the intent as its default. Taps toggle rows, and submit sends
 * adapter.getChecked(). On a successful save, onUpdateOnSuccuss returns the value with result code
 * 1003, which MeInfoActivity matches to its request 3000.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.interfaces.UpdateUserInfoOnSuccuss;
import com.veltenia.me.adapter.MeInfoHobitAdapter;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeInfoHobitActivity extends BaseActivity implements UpdateUserInfoOnSuccuss{

	ListView mListview;
	MeInfoHobitAdapter adapter;
	String[] arraydata;
	TextView txt_hobby_tijiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_info_hobit);
		super.onCreate(savedInstanceState);
		mListview = (ListView) findViewById(R.id.listview_me_hobit);
		txt_hobby_tijiao = (TextView)findViewById(R.id.txt_hobby_tijiao);
		
		String hobby = getIntent().getStringExtra("hobby");
		
		LoadHobbyInfo(hobby);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Selection lives on each row's ViewHolder tag; the redraw lets the adapter show
				// the toggled state.
				MeInfoHobitAdapter.ViewHolder holder = (MeInfoHobitAdapter.ViewHolder)view.getTag();
				holder.isSelect = !holder.isSelect;
				adapter.notifyDataSetChanged();
				
			}
		});
		
		txt_hobby_tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapter stays null until the hobby list loads, so an earlier submit does
				// nothing.
				if (adapter != null) {
					MeInfoActivity.successInfo("hobby", adapter.getChecked(),MeInfoHobitActivity.this);
				}
			}
		});
	}
	
	public void LoadHobbyInfo(final String def){
		
	HttpUtil.post(this, Url("other_info/hobby.json"), null, new BaseResponse(this) {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				String data = Endecrypt.get3DESDecrypt(response.optString("data"));
					JSONObject obj = new JSONObject(data);
					if(obj.optInt("code") == 200){
						JSONArray arry = obj.optJSONArray("data");
						if(arraydata == null){
							arraydata = new String[arry.length()];
						}
						for (int i = 0; i < arry.length(); i++) {
							arraydata[i] = arry.optString(i);
						}
						// def is the hobby string passed in, null when MeInfoActivity sent no
						// extra.
						adapter = new MeInfoHobitAdapter(MeInfoHobitActivity.this, arraydata,def);
						mListview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						Toast.show(obj.optString("msg"));
					}
				super.onSuccess(statusCode, headers, response);
			} catch (JSONException e) {
				super.onError(e);
			}
		}
	});
	
	}

	@Override
	public void onUpdateOnSuccuss(String key, String value,JSONObject obj) {
		Intent intent = new Intent();
		intent.putExtra("hobby",value);
		// The saved value, not the reply, is handed back for the profile label.
		setResult(1003, intent);
		finish();
	}
	
}
