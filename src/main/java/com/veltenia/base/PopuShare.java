/*
 * Static, shared share sheet for an item described by a JSON object with "name", "url", "id" and
 * an image. init inflates the sheet and wires each row. showPopupWindow stores the item and its
 * image URL in static fields, shows the sheet centered and dims the window. Each share row then
 * copies those fields into one shared ShareSDK ShareParams, shares through the row's platform with
 * GetMoneyDetailActivity.instance as listener, and dismisses. dismiss clears the stored item, so
 * the rows only work while the sheet is showing.
 */
package com.veltenia.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veltenia.R;
import com.veltenia.getmoney.fragment.GetMoneyDetailActivity;
import com.veltenia.util.AppUtil;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.view.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopuShare {
	private static boolean isInit = false;
	private static PopupWindow popupWindow = null;
	private static Window window = null;
	private static View convert;
	private static ImageView img_cancel;
	private static View re_qq;
	private static View re_qq_space;
	private static View re_friends;
	private static View re_weibo;
	private static View re_wechat;
	private static View re_link;
	private static ClipboardManager myClipboard;
	private static ClipData myClip;
	/**
	 * One ShareParams object is reused by every row and never reset, so a value set for one
	 * target, such as the site fields set for QZone, is still present in later shares.
	 */
	private static Platform.ShareParams sp = new Platform.ShareParams();
	private static String imgUrl;
	private static JSONObject shareData = null;

	public static void init(Context context, ViewGroup root,
			ClipboardManager clipboard) {
		if (!isInit) {
			convert = LayoutInflater.from(context).inflate(R.layout.popu_share,
					root);
			// copy depends on this, so init must run before copy.
			myClipboard = clipboard;
			img_cancel = (ImageView) convert.findViewById(R.id.img_cancel);
			re_qq = convert.findViewById(R.id.re_qq);
			re_qq_space = convert.findViewById(R.id.re_qq_space);
			re_friends = convert.findViewById(R.id.re_friends);
			re_weibo = convert.findViewById(R.id.re_weibo);
			re_wechat = convert.findViewById(R.id.re_wechat);
			re_link = convert.findViewById(R.id.re_link);
			popupWindow = new PopupWindow(convert,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// 设置popupWindow外部可点击
			popupWindow.setOutsideTouchable(true);
			// 设置popupWindow里的子控件可点击
			popupWindow.setTouchable(true);
			// 设置popupWindow外部可点击的背景为透明
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			img_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			re_qq.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sp.setTitle(shareData.optString("name"));
					sp.setTitleUrl(shareData.optString("url")); // 标题的超链接
					sp.setText(shareData.optString("name"));
					sp.setImageUrl(imgUrl);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(GetMoneyDetailActivity.instance); 
					qq.share(sp); // 执行图文分享
					dismiss();
				}
			});
			re_qq_space.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sp.setTitle(shareData.optString("name"));
					sp.setTitleUrl(shareData.optString("url")); // 标题的超链接
					sp.setText(shareData.optString("name"));
					sp.setImageUrl(imgUrl);
					sp.setSite("优赚宝");
					sp.setSiteUrl(shareData.optString("url"));
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(GetMoneyDetailActivity.instance); 
					qzone.share(sp);
					dismiss();
				}
			});
			re_friends.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The WechatMoments row puts name and url into both title and text, falls back
					// to a fixed image when the item has none, and shares as a web page pointing
					// at the item url.
					sp.setTitle(shareData.optString("name")+"  "+shareData.optString("url"));
					sp.setText(shareData.optString("name") + "  "
							+ shareData.optString("url"));
					if (StringUtil.IsEmpty(imgUrl))
						sp.setImageUrl("http://b.hiphotos.baidu.com/image/pic/item/a686c9177f3e670900d880193fc79f3df9dc5578.jpg");
					else
						sp.setImageUrl(imgUrl);
					sp.setUrl(shareData.optString("url"));
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Platform weixin = ShareSDK
							.getPlatform(WechatMoments.NAME);
					weixin.setPlatformActionListener(GetMoneyDetailActivity.instance); 
					weixin.share(sp);
					dismiss();
				}
			});
			re_weibo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// Name and url are joined with no separator here, unlike the other rows.
						sp.setText(shareData.optString("name") + shareData.optString("url"));
						sp.setImageUrl(imgUrl);
						Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
						weibo.SSOSetting(true);
						weibo.setPlatformActionListener(GetMoneyDetailActivity.instance); 
						weibo.share(sp);
					dismiss();
				}
			});
			re_wechat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sp.setTitle(shareData.optString("name"));
					sp.setText(shareData.optString("name"));
					sp.setImageUrl(imgUrl);
					sp.setUrl(shareData.optString("url"));
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
					weixin.setPlatformActionListener(GetMoneyDetailActivity.instance);
					weixin.share(sp);
					dismiss();
				}
			});
			re_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies name and url separated by two spaces; copy itself also calls dismiss.
					copy(shareData.optString("name") + "  "
							+ shareData.optString("url"));
					dismiss();
				}
			});
			popupWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							ViewUtil.backgroundAlpha(window, 1);
						}
					});
		}
	}

	// 显示popupWindow
	@SuppressWarnings("static-access")
	public static void showPopupWindow(Window window, View view,
			JSONObject shareData,int type) {
		// Dismissing first clears shareData and window, so it has to come before the new values
		// are stored; reversing the order would leave them null.
		PopuShare.dismiss();
		PopuShare.shareData = shareData;
		PopuShare.window = window;
		// Image choice: a non-empty "img" wins, else the first entry of "images", else an empty
		// string. Example: {"img":"","images":["a.jpg","b.jpg"]} gives a.jpg.
		String str = shareData.optString("img");
		if (StringUtil.IsEmpty(str)) {
			JSONArray json = shareData.optJSONArray("images");
			if (json != null)
				imgUrl = json.optString(0);
			else
				imgUrl = "";
		} else
			imgUrl = str;
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		ViewUtil.backgroundAlpha(PopuShare.window, 0.5f);
		// Type 1 also records the share on the server: the token and the item's id go, encrypted,
		// to ad/share.json. The handler has a null context, so no loading dialog shows, but
		// failures still produce messages.
		if(type==1){
			JSONObject json=new JSONObject();
			try {
				json.put("token", AppUtil.userInfo.getToken());
				json.put("adId", shareData.optInt("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(null, BaseActivity.Url("ad/share.json"), BaseActivity.Data(json), new BaseResponse(null));
		}
	}

	public static void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
		window = null;
		shareData = null;
	}

	/**
	 * Puts str on the clipboard as plain text labeled "text", confirms with a message, and closes
	 * the sheet.
	 */
	public static void copy(String str) {
		myClip = ClipData.newPlainText("text", str);
		myClipboard.setPrimaryClip(myClip);
		Toast.show("复制成功");
		dismiss();
	}
}
