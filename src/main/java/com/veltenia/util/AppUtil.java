/*
 * Holds app-wide state in static fields, with helpers around it. init must run first: it stores
 * the SharedPreferences and the context every other method uses, then loads the signed-in user.
 * The user is stored as 3DES-encrypted JSON under the "userInfo" key, and userInfo mirrors it
 * after each load, so removing that key signs the user out. The class also builds the device and
 * version description sent with error reports and version checks. It shows or closes one
 * network-settings prompt whose state is tracked in isShow.
 */
package com.veltenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.PopupWindow;
import com.veltenia.base.Toast;
import com.veltenia.me.model.UserInfo;
import com.veltenia.util.http.HttpUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局信息:服务器地址、登录用户、屏幕尺寸、本地存储、版本检查、错误上报和网络提示
 */
public class AppUtil {
	private static final String TAG = "AppUtil";
	/** 接口服务器 */
	public static String baseUrl = "http://api.app.example/";
	/** 新闻服务器 */
	public static String ztouUrl = "http://news.app.example/";
	public static UserInfo userInfo;
	/**
	 * These default to 0, so getAppInfo reports "0x0" until they are set.
	 */
	public static int screenWidth, screenHeight;
	/** 网络设置提示在显示,或用户已按提示去设置网络 */
	public static boolean isShow = false;

	private static SharedPreferences preferences;
	private static Context context;
	private static AlertDialog networkDialog;

	public static void init(SharedPreferences preferences, Context context) {
		AppUtil.preferences = preferences;
		AppUtil.context = context;
		loadUserInfo();
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		// commit writes to storage before returning, so it blocks the calling thread for that
		// time.
		preferences.edit().putInt(key, value).commit();
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * 删除一项;删除userInfo即退出登录
	 */
	public static void remove(String key) {
		preferences.edit().remove(key).commit();
		// Reloading after every removal keeps userInfo in step with storage, whichever key was
		// removed.
		loadUserInfo();
	}

	/**
	 * 加密保存用户JSON
	 */
	public static void putUserInfo(String json) {
		// Only stores the value; userInfo reflects it after the next loadUserInfo call.
		putString("userInfo", Endecrypt.get3DESEncrypt(json));
	}

	/**
	 * 从加密保存的用户JSON读出登录用户,没有则为null
	 */
	public static void loadUserInfo() {
		String info = preferences.getString("userInfo", null);
		try {
			// Stored text that does not decrypt to a JSON object counts as no user: the
			// JSONException leaves userInfo null.
			userInfo = info == null ? null : new UserInfo(new JSONObject(Endecrypt.get3DESDecrypt(info)));
		} catch (JSONException e) {
			userInfo = null;
		}
	}

	public static JSONObject getAppInfo() {
		JSONObject json = new JSONObject();
		try {
			PackageInfo pi = packageInfo();
			json.put("appTag", getAppTag());
			// packageInfo returns null when the lookup fails, which is reported as version 0 and
			// an empty name.
			json.put("versionCode", pi == null ? 0 : pi.versionCode);
			json.put("versionName", pi == null ? "" : pi.versionName);
			json.put("model", Build.MODEL);
			json.put("brand", Build.BRAND);
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("screen", screenWidth + "x" + screenHeight);
		} catch (JSONException e) {
			Log.e(TAG, "appInfo", e);
		}
		return json;
	}

	public static String getAppTag() {
		return context.getPackageName();
	}

	public static void uploadErrorInfo(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		// The exception's toString becomes the title and its full stack trace becomes the body.
		uploadErrorInfo(String.valueOf(ex), writer.toString());
	}

	public static void uploadErrorInfo(String info) {
		uploadErrorInfo("log", info);
	}

	/**
	 * 上报错误,可在任意线程调用;上报失败不再上报,以免循环
	 */
	public static void uploadErrorInfo(String title, String info) {
		Log.e(TAG, title + "\n" + info);
		JSONObject json = getAppInfo();
		try {
			json.put("title", title);
			json.put("info", info);
		} catch (JSONException e) {
			// If the title or info cannot be added, nothing is sent.
			return;
		}
		// The handler is bound to the main looper, so this call also works from threads that have
		// no looper. Both callbacks are empty, so a failed report is neither retried nor reported
		// again.
		HttpUtil.post(context, BaseActivity.Url("app/error.json"), BaseActivity.Data(json),
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					}
				});
	}

	/**
	 * 检查新版本,有新版本时提示下载;quiet为true时已是最新版本不提示
	 */
	public static void version(final Context context, final View view, final boolean quiet) {
		HttpUtil.post(context, BaseActivity.Url("app/version.json"), BaseActivity.Data(getAppInfo()),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// The reply's "data" field is itself encrypted JSON, holding a code, a
							// msg and an inner data object.
							JSONObject obj = new JSONObject(Endecrypt.get3DESDecrypt(response.optString("data")));
							final JSONObject data = obj.optJSONObject("data");
							PackageInfo pi = packageInfo();
							// Any code other than 200, or a missing inner object, shows the
							// server's msg unless quiet is set.
							if (obj.optInt("code") != 200 || data == null) {
								if (!quiet)
									Toast.show(obj.optString("msg"));
							} else if (pi != null && data.optInt("code") > pi.versionCode) {
								// A newer build exists when the inner code is above the installed
								// versionCode; its name goes into the prompt title and its url
								// opens on confirm. context must be an Activity, because the popup
								// needs its window.
								PopupWindow.showPopupWindow(((Activity) context).getWindow(), view,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PopupWindow.dismiss();
												context.startActivity(new Intent(Intent.ACTION_VIEW,
														Uri.parse(data.optString("url"))));
											}
										}, "发现新版本" + data.optString("name"), "是否现在更新?");
							} else if (!quiet) {
								Toast.show("已是最新版本");
							}
						} catch (JSONException e) {
							uploadErrorInfo(e);
						}
					}
				});
	}

	/**
	 * 没有网络时提示打开网络设置
	 */
	public static void setNetworkMethod(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 去设置后仍等网络恢复时重启应用
						((AlertDialog) dialog).setOnDismissListener(null);
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShow = false;
					}
				});
		// The shown dialog is kept, so dismiss can close it later from any thread.
		networkDialog = builder.show();
		isShow = true;
	}

	/**
	 * 关闭网络提示,可在任意线程调用
	 */
	public static void dismiss() {
		isShow = false;
		final AlertDialog dialog = networkDialog;
		// The field is cleared before posting, so a second call finds null and posts no second
		// dismiss.
		networkDialog = null;
		if (dialog != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
	}

	/**
	 * 重新打开应用的启动界面,可在任意线程调用
	 */
	public static void restartApplication() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				// CLEAR_TASK together with NEW_TASK removes the app's existing activities before
				// the launch activity starts, so the app reopens at its entry screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		});
	}

	private static PackageInfo packageInfo() {
		try {
			// Any lookup failure, including an unknown package, comes back as null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
