/*
 * Callback base for async JSON requests that shows a loading dialog while a request runs and
 * closes it on any success or failure. Failures and errors are uploaded through AppUtil and, when
 * isDialog is set, described in a Toast message with the request URI and status. getData decrypts
 * the encrypted "data" field that matches what BaseActivity.Data sends.
 */
package com.veltenia.base;

import android.app.Dialog;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.veltenia.interfaces.ThrowableInterfaces;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse extends JsonHttpResponseHandler implements ThrowableInterfaces {
	Dialog dialog;
	public Context context;
	/**
	 * Controls both the loading dialog and the failure messages; with a null context no dialog
	 * appears, but messages still do when this is true.
	 */
	boolean isDialog;

	public BaseResponse(Context context) {
		this(context, true);
	}

	public BaseResponse(Context context, boolean isDialog) {
		super();
		this.context = context;
		this.isDialog = isDialog;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
						  String responseString, Throwable throwable) {
		if (dialog != null)
			dialog.dismiss();
		AppUtil.uploadErrorInfo(throwable);
		if (isDialog)
			Toast.show(throwable.getMessage() + "  "
					+ getRequestURI().toString() + statusCode + "网络异常:"
					+ responseString);
	}

	@Override
	public void onError(Throwable ex) {
		if (dialog != null)
			dialog.dismiss();
		AppUtil.uploadErrorInfo(ex);
		if (isDialog)
			Toast.show("操作异常:" + ex.getMessage() + "  " + ex.getLocalizedMessage()
					+ "  " + ex.toString());
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
						  Throwable throwable, JSONObject errorResponse) {
		if (dialog != null)
			dialog.dismiss();
		AppUtil.uploadErrorInfo(throwable);
		if (isDialog)
			Toast.show(getRequestURI().toString() + statusCode + "网络异常:"
					+ errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
						  Throwable throwable, JSONArray errorResponse) {
		if (dialog != null)
			dialog.dismiss();
		AppUtil.uploadErrorInfo(throwable);
		if (isDialog)
			Toast.show(getRequestURI().toString() + statusCode + "网络异常:"
					+ errorResponse);
	}

	@Override
	public void onStart() {
		// The dialog is created per request and kept in the field so each completion callback can
		// dismiss it.
		if (context != null && isDialog) {
			dialog = ProgressDialog.createLoadingDialog(context, "加载中...");
			dialog.show();
		}
	}

	/**
	 * A subclass that overrides any onSuccess has to call super, or the loading dialog stays open.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
						  String responseString) {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * A reply {"data": ciphertext} is decrypted to a JSON string and parsed; plaintext that is not
	 * JSON throws JSONException to the caller.
	 */
	public static JSONObject getData(JSONObject data) throws JSONException {
		// {"data":"带加密的数据"}先解密,转json
		String info = Endecrypt.get3DESDecrypt(data.optString("data"));
		return new JSONObject(info);
	}
}
