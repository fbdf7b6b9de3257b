/*
 * Shows the about page in a WebView and keeps every link it follows inside that WebView.
 */
package com.veltenia.me.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.me_about_me_activity)
public class MeAboutUsActivity extends BaseActivity {

	@ViewInject(R.id.web_about_us)
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		// The current time as the v parameter makes each load a new address, so a cached copy is
		// not reused.
		web.loadUrl("http://static.app.example/about_us.html?v="
				+ System.currentTimeMillis());
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

	}
}
