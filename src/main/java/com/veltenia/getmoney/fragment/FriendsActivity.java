/*
 * Shows the user's invitation code and QR code, and shares an invitation to social platforms
 * through ShareSDK. onCreate binds the views in initView and then calls loadQrCode, which loads
 * the QR image and posts the user's token. The decrypted reply fills url and imgUrl, which the
 * share handlers later read. onClick first opens a share popup, which also saves a screenshot to
 * filePath. Each platform button then fills the static ShareParams sp and hands it to that
 * platform, so values set for one platform stay set for the next share.
 */
package com.veltenia.getmoney.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopuShare;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.image.ImageUtil;
import com.veltenia.util.view.ScreenShot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click handler for its own views and the popup buttons, and the
 * ShareSDK callback listener for every share it starts.
 */
@SuppressLint("InflateParams")
public class FriendsActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{
	
	View li_copy;
	TextView txt_yao_qing;
	TextView txt_one;
	TextView txt_two;
	ImageView img_share_friends;
	ImageView img_qrcode;
	PopupWindow mPopupWindow;
	PopupWindow mPopupWindows;
	View re_qq;
	View re_qq_space;
	View re_wechat;
	View re_friends;
	View re_weibo;
	View re_link;
	String title = "看今日最头条，不花钱还赚钱。每天五分钟把你喜欢的文章做分享，买IPHONE不用卖肾，快快下载加入吧，只给你钱，不额外收费哦！谨防受骗";
	String txt = "赶快来开启您的淘金之旅吧";
	/**
	 * Null until the share-info request succeeds with code 200; the share cases read it as it
	 * stands at click time.
	 */
	String url;
	String imgUrl;
	
	/**
	 * Assigned only when the share popup opens, so the QQ, QZone, WeChat and Weibo cases attach
	 * the screenshot taken at that moment.
	 */
	String filePath;
	View re_cancel;
	/**
	 * Static, so every instance of this activity shares it, and setters such as setSite or
	 * setShareType carry over into later shares.
	 */
	static Platform.ShareParams sp = new Platform.ShareParams();
	TextView copy;
	TextView txt_pingtai;
	ImageView img_big_qrcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friends_activity);
		initView();
		loadQrCode();
		// A long press builds a new popup on each press, showing the same drawable as the small QR
		// image, centred on screen.
		img_qrcode.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				View contentView = LayoutInflater.from(FriendsActivity.this).inflate(R.layout.popu_qrcode, null);
				img_big_qrcode = (ImageView) contentView.findViewById(R.id.img_big_qrcode);
				mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				img_big_qrcode.setImageDrawable(img_qrcode.getDrawable());

				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
				}

				// Returning false leaves the long press unconsumed, so the view's other handling
				// still runs.
				return false;
			
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs AppUtil.userInfo to be non-null, because the invitation code is read from it without a
	 * check.
	 */
	public void initView() {
		txt_one = (TextView) findViewById(R.id.txt_one);
		txt_two = (TextView) findViewById(R.id.txt_two);
		li_copy = findViewById(R.id.li_copy);
		li_copy.setOnClickListener(this);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		txt_yao_qing = (TextView) findViewById(R.id.txt_yao_qing);
		// Html.fromHtml turns the font tags into coloured spans, so only the amounts show in red.
		txt_one.setText(Html.fromHtml("优赚用户享受好友收入<font color=\"#ff0000\" >10%</font>,奖励"));
		txt_two.setText(Html
				.fromHtml("每邀请一位好友即可获得<font color=\"#ff0000\">2元</font>奖励"));
		txt_yao_qing.setText(AppUtil.userInfo.getCode());

		img_share_friends = (ImageView) findViewById(R.id.img_share_friends);
		img_share_friends.setOnClickListener(this);
		
		copy = (TextView) findViewById(R.id.copy);
		txt_pingtai = (TextView) findViewById(R.id.txt_pingtai);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li_copy:
			PopuShare.copy(txt_yao_qing.getText().toString());
			break;
		case R.id.img_share_friends:
			// Each tap inflates a fresh popup and rebinds all the platform buttons to this
			// activity, so the cases below receive their clicks.
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.popu_share_horizontal, null);
			re_cancel = contentView.findViewById(R.id.re_cancel);
			re_cancel.setOnClickListener(this);
			re_qq = contentView.findViewById(R.id.re_qqs);
			re_qq_space = contentView.findViewById(R.id.re_qq_spaces);
			re_wechat = contentView.findViewById(R.id.re_wechats);
			re_friends = contentView.findViewById(R.id.re_friends_s);
			re_weibo = contentView.findViewById(R.id.re_weibos);
			re_link = contentView.findViewById(R.id.re_links);
			re_qq.setOnClickListener(this);
			re_qq_space.setOnClickListener(this);
			re_wechat.setOnClickListener(this);
			re_weibo.setOnClickListener(this);
			re_friends.setOnClickListener(this);
			re_link.setOnClickListener(this);
			mPopupWindows = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindows.setFocusable(true);
			mPopupWindows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (mPopupWindows.isShowing()) {
				mPopupWindows.dismiss();
			} else {
				mPopupWindows.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
				// The screenshot is taken just after the popup is shown and is overwritten at the
				// same path on every open.
				filePath = Environment.getExternalStorageDirectory()
						+ "/DCIM/aaaa.png";
				ScreenShot.shoot(this, new File(filePath));
			}
			break;
		case R.id.re_cancel:
			mPopupWindows.dismiss();
			break;
		// QQ uses setTitleUrl for the link target, while the WeChat cases use setUrl with
		// SHARE_WEBPAGE.
		case R.id.re_qqs:
			sp.setTitleUrl(url);
			sp.setTitle(title);
			sp.setText(txt);

			sp.setImagePath(filePath);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(this);
			qq.share(sp);
			mPopupWindows.dismiss();

			break;
		case R.id.re_qq_spaces:
			  sp.setTitle(title);
		      sp.setText(txt);
		      sp.setTitleUrl(url);
				   
		      sp.setImagePath(filePath);
		      sp.setSite("优赚宝");
		      Platform    qzone = ShareSDK.getPlatform(QZone.NAME);
		      qzone.setPlatformActionListener(this);
              qzone.share(sp);

			mPopupWindows.dismiss();
			break;
		case R.id.re_wechats:
			sp.setTitle(title);
			sp.setText(txt);

			sp.setImagePath(filePath);
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(this);
			weixin.share(sp);
			mPopupWindows.dismiss();

			break;
		case R.id.re_friends_s:
			// hide the share controls while taking the screenshot for the moments post
			 copy.setVisibility(View.GONE);
             img_share_friends.setVisibility(View.GONE);
             txt_pingtai.setVisibility(View.VISIBLE);
             String filePaths = Environment.getExternalStorageDirectory()
	                    + "/DCIM/bbbb.png";
             // Uses its own file, bbbb.png, so it does not overwrite the screenshot in filePath
             // that the other platforms attach.
             ScreenShot.shoot(this, new File(filePaths));
			sp.setTitle(title);
			// The title is also put in the body text, here and for Weibo.
			sp.setText(title+"\n"+txt);
			sp.setImageUrl(imgUrl);
			sp.setImagePath(filePaths);
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform friends = ShareSDK.getPlatform(WechatMoments.NAME);
			friends.setPlatformActionListener(this);
			friends.share(sp);
			mPopupWindows.dismiss();

			copy.setVisibility(View.VISIBLE);
            img_share_friends.setVisibility(View.VISIBLE);
            txt_pingtai.setVisibility(View.GONE);
			break;
		case R.id.re_weibos:
			sp.setTitle(title);
			sp.setText(title+"\n"+txt);
			sp.setImagePath(filePath);
			sp.setUrl(url);
			sp.setTitleUrl(url);
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			// Passes true to ShareSDK's SSO setting before sharing to Weibo; the other platforms
			// keep their defaults.
			weibo.SSOSetting(true);
			weibo.setPlatformActionListener(this);
			weibo.share(sp);
			mPopupWindows.dismiss();

			break;
		case R.id.re_links:
			
			// Copies the title and link to the clipboard as text instead of calling a platform.
			PopuShare.copy(title+"\n"+url);
			mPopupWindows.dismiss();

			break;

		default:
			break;
		}
	}
	/**
	 * The QR request and the share-info request run independently, so the image can appear before
	 * or after url is set.
	 */
	public void loadQrCode(){
		// The timestamp makes the URL different on every call, so a cache keyed by URL never
		// returns an older QR image.
		ImageUtil.LoadImage(img_qrcode, Url("/u/myqrcode.jpg?u="+AppUtil.userInfo.getId()+"&time="+System.currentTimeMillis()));

		JSONObject json = new JSONObject();
		try {
			json.put("token", AppUtil.userInfo.getToken());
		} catch (JSONException e) {
			onError(e);
		}
		HttpUtil.post(this, Url("u/get_shareInfo.json"), Data(json), new BaseResponse(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The reply's data field is decrypted first; only the decrypted text is JSON.
				String data= Endecrypt
						.get3DESDecrypt(response.optString("data"));
				try {
					JSONObject objs = new JSONObject(data);
					// Only a decrypted code of 200 sets the link fields; any other code leaves url
					// and imgUrl as they were.
					if(objs.optInt("code")==200){
						JSONObject datas = objs.optJSONObject("data");
						url = datas.optString("url");
						imgUrl=datas.optString("img");
					}
					
						
				} catch (JSONException e) {
					onError(e);
				}
				// The base handler's onSuccess runs after parsing, whether or not parsing failed.
				super.onSuccess(statusCode, headers, response);
			}
		});
	
	}
	/**
	 * Share results are ignored: cancel, completion and error callbacks do nothing.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		
	}
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		
	}

	/**
	 * Reads the file at the given path into a Bitmap and returns null when opening or reading
	 * throws an IOException.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
