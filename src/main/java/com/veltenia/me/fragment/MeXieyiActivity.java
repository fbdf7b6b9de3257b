/*
 * Shows the user agreement page in a WebView injected through xUtils annotations, adding the
 * current time as a query value so each load uses a distinct URL, and loading any followed link
 * inside the same WebView.
 */
package com.veltenia.me.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.me_xie_activity)
public class MeXieyiActivity extends BaseActivity {

	@ViewInject(R.id.web_user_xieyi)
	private WebView web_user_xieyi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	private void init(){
		web_user_xieyi.loadUrl("http://static.agreement.example/user_xieyi.html?v="+System.currentTimeMillis());
		web_user_xieyi.setWebViewClient(new WebViewClient(){  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// Loads the link in this WebView and returns true so the WebView does not hand it
				// elsewhere.
				view.loadUrl(url);  
				return true;  
			}  
		});
	}
}
