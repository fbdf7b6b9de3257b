/*
 * One static AsyncHttpClient sends every POST in the app asynchronously, so any settings made on
 * it apply to all requests; the reply goes to the given handler.
 */
package com.veltenia.util.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * POST请求,params为null时不带参数,带文件的params以multipart上传
	 */
	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
