/*
 * Opens a fixed web page in a WebView with JavaScript on and a JavaScriptUtil bridge exposed to
 * scripts as "Android". Every link the page follows is loaded by the WebView itself. The bridge is
 * re-added when the link's host matches the starting page's host, and removed for any other host.
 */
package com.veltenia.getmoney.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.util.js.JavaScriptUtil;

public class NewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_activity);
		super.onCreate(savedInstanceState);
		init();

	}

	@JavascriptInterface
	public void init() {
		WebView web = (WebView) findViewById(R.id.web_new);
		web.getSettings().setJavaScriptEnabled(true);
		final JavaScriptUtil bridge = new JavaScriptUtil(this);
		web.addJavascriptInterface(bridge, "Android");// 增加接口方法
		// The timestamp query value makes each launch's URL different, so an earlier cached copy
		// is not reused.
		String url = "https://static.app.example/web/new_school.html?v="
				+ System.currentTimeMillis();
		final String pageHost = Uri.parse(url).getHost();
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				// The match ignores case. A link with no host, where getHost returns null, takes
				// the remove branch.
				if (pageHost != null && pageHost.equalsIgnoreCase(host)) {
					view.addJavascriptInterface(bridge, "Android");
				} else {
					view.removeJavascriptInterface("Android");
				}
				view.loadUrl(url);
				// Returning true tells the WebView the load was already handled here.
				return true;
			}
		});
		web.loadUrl(url);
	}

}
