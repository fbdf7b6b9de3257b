/*
 * Settings screen whose rows all route their clicks to one onClick switch. It shows the installed
 * version name and the current cache size. For a logged-out user it hides the logout button and
 * the password row. Clearing the cache wipes app and ShareSDK caches and then recomputes the size
 * label. Logout only happens after a confirmation popup.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.PopupWindow;
import com.veltenia.util.AppUtil;
import com.veltenia.util.file.DataCleanManager;

import org.xutils.view.annotation.ViewInject;

public class MeSettingActivity extends BaseActivity implements View.OnClickListener {

	TextView current_cache;
	@ViewInject(R.id.re_hezuo)
	View re_hezuo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_setting_activity);
		super.onCreate(savedInstanceState);
		View update_pwd = findViewById(R.id.update_pwd);
		update_pwd.setOnClickListener(this);

		re_hezuo.setOnClickListener(this);

		View re_suggistion = findViewById(R.id.re_suggistion);
		re_suggistion.setOnClickListener(this);

		View re_xieyi = findViewById(R.id.re_xieyi);
		re_xieyi.setOnClickListener(this);
		View re_about_us = findViewById(R.id.re_about_us);
		re_about_us.setOnClickListener(this);

		Button btn_exit_login = (Button) findViewById(R.id.btn_exit_login);
		// The logout listener is attached only when logged in; otherwise the button and the
		// password row are hidden.
		if (AppUtil.userInfo == null) {
			btn_exit_login.setVisibility(View.GONE);
			update_pwd.setVisibility(View.GONE);
		} else {
			btn_exit_login.setOnClickListener(this);
		}
		View update = findViewById(R.id.update);
		update.setOnClickListener(this);

		TextView current_ver = (TextView) findViewById(R.id.current_ver);
		// If the package lookup throws NameNotFoundException, the version label keeps whatever
		// text the layout gave it.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			current_ver.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		current_cache = (TextView) findViewById(R.id.current_cache);
		// Computing the cache size may throw; the exception is printed and the label is left as it
		// was.
		try {
			current_cache
					.setText(DataCleanManager.getTotalCacheSize(MeSettingActivity.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		View clear_cache = findViewById(R.id.clear_cache);
		clear_cache.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			AppUtil.version(this, v, false);
			break;
		case R.id.update_pwd:
			startActivity(new Intent(MeSettingActivity.this,
					MeUpdatePwdActivity.class));
			break;
		case R.id.clear_cache:
			// The size is re-read after both clears so the label shows what remains.
			DataCleanManager.clearAllCache(MeSettingActivity.this);
			ShareSDK.deleteCache();
			try {
				current_cache.setText(DataCleanManager
						.getTotalCacheSize(MeSettingActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.re_hezuo:
			startActivity(new Intent(MeSettingActivity.this, MeHezuoActivity.class));
			break;
		case R.id.re_suggistion:
			startActivity(new Intent(MeSettingActivity.this,
					MeSuggistionActivity.class));
			break;
		case R.id.re_xieyi:
			startActivity(new Intent(MeSettingActivity.this, MeXieyiActivity.class));
			break;
		case R.id.re_about_us:
			startActivity(new Intent(MeSettingActivity.this, MeAboutUsActivity.class));

			break;
		case R.id.btn_exit_login:
			// On confirm, the listener dismisses the popup, removes the stored "userInfo", re-runs
			// MeFragment's onStart through its static MeThis reference, and opens LoginActivity
			// with type "exit".
			PopupWindow.showPopupWindow(getWindow(), v,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupWindow.dismiss();
							AppUtil.remove("userInfo");
							MeFragment.MeThis.onStart();
							Intent intent = new Intent(MeSettingActivity.this,
									LoginActivity.class);
							intent.putExtra("type", "exit");
							startActivity(intent);
						}
					}, "确定退出吗？", "");
			break;

		}
	}
}
