/*
 * Base for fragment-hosting screens that registers with MyApplication, lets xUtils inject the
 * activity, and forces portrait on each resume.
 */
package com.veltenia.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.veltenia.MyApplication;
import com.veltenia.interfaces.ThrowableInterfaces;
import com.veltenia.util.AppUtil;

import org.xutils.x;

public class BaseFragmentActivity extends FragmentActivity implements ThrowableInterfaces {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		x.view().inject(this);
	}

	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	/**
	 * Unlike the other bases, errors are only uploaded; nothing is shown to the user.
	 */
	@Override
	public void onError(Throwable th) {
		AppUtil.uploadErrorInfo(th);
	}
}
