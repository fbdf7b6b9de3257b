/*
 * Lets the user choose an industry from a server-supplied list. onCreate sets the layout, requests
 * "other_info/industry.json" and listens for taps. A tap hands the chosen string to
 * MeInfoActivity.successInfo under the key "industry", passing this activity as the callback.
 * onUpdateOnSuccuss then returns the value to the caller and closes the screen. The array filled
 * by the load callback is the same one the tap listener indexes.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.Toast;
import com.veltenia.interfaces.UpdateUserInfoOnSuccuss;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeHangYeActivity extends BaseActivity implements UpdateUserInfoOnSuccuss {
    ListView mListview;
    /**
     * Null until the first successful load; its indices match the list positions because the
     * adapter is built from it.
     */
    String hangyeDate[];
    ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.hangye_activity);
        mListview = (ListView) findViewById(R.id.list_hangye);
        LoadHangYeInfo();
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String hangye = hangyeDate[position];
                // This activity implements UpdateUserInfoOnSuccuss and receives the outcome
                // through onUpdateOnSuccuss.
                MeInfoActivity.successInfo("industry", hangye, MeHangYeActivity.this);
            }
        });
        super.onCreate(savedInstanceState);
    }

    public void LoadHangYeInfo() {
        // Sends no request parameters.
        HttpUtil.post(this, Url("other_info/industry.json"), null, new BaseResponse(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String data = Endecrypt.get3DESDecrypt(response.optString("data"));
                    JSONObject obj = new JSONObject(data);
                    if (obj.optInt("code") == 200) {
                        JSONArray arry = obj.optJSONArray("data");
                        // Allocated only while null, so a later load writes into the array sized
                        // by the first reply.
                        if (hangyeDate == null) {
                            hangyeDate = new String[arry.length()];
                        }
                        for (int i = 0; i < arry.length(); i++) {
                            hangyeDate[i] = arry.optString(i);
                        }
                        arrayAdapter = new ArrayAdapter<String>(MeHangYeActivity.this, R.layout.arraydapter_textview, R.id.txt_array, hangyeDate);
                        mListview.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-200 code the whole decrypted text is shown as a toast.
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
    public void onUpdateOnSuccuss(String key, String value, JSONObject obj) {
        Intent intent = new Intent();
        intent.putExtra("hangye", value);
        // The caller gets result code 1001 with the chosen industry under "hangye".
        setResult(1001, intent);
        finish();
    }
}
