/*
 * Shows the detail page of a share task and lets a logged-in user share it. onCreate loads the
 * page URL from the intent into a WebView and posts adId, plus the token when logged in, to fetch
 * the task's share data. The decrypted reply is kept in shareData and fills the unit-price and
 * remaining-count labels. Both action buttons check login, then shareData, then whether any shares
 * remain before opening the share popup. The static instance points at the activity most recently
 * created.
 */
package com.veltenia.getmoney.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopuShare;
import com.veltenia.base.PopupWindow;
import com.veltenia.base.Toast;
import com.veltenia.me.fragment.LoginActivity;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{
	WebView webview;
	/**
	 * Null until the share-URL request returns a data object; onClick reads it to decide whether
	 * sharing can start.
	 */
	JSONObject shareData;
	/**
	 * Set in onCreate, so other code can reach the latest detail screen through the class.
	 */
	public static GetMoneyDetailActivity instance;
	ImageView img_share;
	ImageView img_canyu;
	TextView txt_detail_money;
	TextView txt_detail_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.getmoneydetail);
		initWebView();
		instance=this;
		super.onCreate(savedInstanceState);
	}
	
	void initWebView(){
		txt_detail_money = (TextView) findViewById(R.id.txt_detail_money);
		txt_detail_count = (TextView) findViewById(R.id.txt_detail_count);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		img_canyu = (ImageView) findViewById(R.id.img_canyu);
		img_canyu.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.web_getmoney_detail);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		Intent mIntent = getIntent();
		String detailUrl = mIntent.getStringExtra("url");
		webview.loadUrl(detailUrl);
        try {
		JSONObject json = new JSONObject();
		// A logged-out user still sends the request, without a token, so the price and count can
		// still load.
		if(AppUtil.userInfo!=null)
			json.put("token", AppUtil.userInfo.getToken());
		// Falls back to 0 when the intent carries no adId.
		int adId = mIntent.getIntExtra("adId",0);
		json.put("adId", adId);
		HttpUtil.post(this, Url("ad/getShareUrl.json"), Data(json), new BaseResponse(this){
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
				String data = Endecrypt.get3DESDecrypt(response.optString("data"));
				try {
					JSONObject obj=new JSONObject(data);
					shareData = obj.optJSONObject("data");
					// A missing data object leaves the labels unchanged and shareData null.
					if(shareData!=null){
						txt_detail_count.setText("单价:"+shareData.optString("unitMoney")+"元/次");
						txt_detail_money.setText("剩余次数:"+shareData.optString("surplus"));
					}
					
					super.onSuccess(statusCode, headers, response);
				} catch (JSONException e) {
					super.onError(e);
				}
				
			}
	
		});
       } catch (Exception e) {
        	super.onError(e);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_share:
		// Both buttons fall through to the same handling.
		case R.id.img_canyu:
			if(AppUtil.userInfo==null){
				PopupWindow.showPopupWindow(window, v, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindow.dismiss();
						startActivity(new Intent(GetMoneyDetailActivity.this,LoginActivity.class));
					}
				}, "是否登录", "分享操作需要登录用户");
				// The break exits the switch, so a logged-out user gets only the login prompt and
				// never the share popup.
				break;
			}
			if(shareData!=null){
				// optInt gives 0 for a missing surplus, so a task without that field counts as
				// ended.
				if(shareData.optInt("surplus")>0)
					PopuShare.showPopupWindow(getWindow(), v, shareData, 1);
				else
					Toast.show("该任务已结束！");
			} else
				Toast.show("网络有点慢！");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.show("退出");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Shows the throwable's localized message in a toast after a failed share.
		Toast.show("错误" + throwable.getLocalizedMessage());
	}

}
