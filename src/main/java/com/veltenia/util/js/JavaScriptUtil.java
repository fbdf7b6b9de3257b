/*
 * Bridge object for WebView script: its goHome call shows a toast and finishes the activity passed
 * at construction.
 */
package com.veltenia.util.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.veltenia.base.Toast;

public class JavaScriptUtil {
	Activity activity;

	public JavaScriptUtil(Activity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void goHome() {
		Toast.show("sss");
		activity.finish();
	}


}
