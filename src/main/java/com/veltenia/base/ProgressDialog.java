/*
 * Builds a loading dialog that shows the given message in the dialog_layout view with the
 * loading_dialog style. The caller shows and dismisses it, and the back key can cancel it.
 */
package com.veltenia.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltenia.R;

/**
 * 请求进行中的加载框
 */
public class ProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		TextView text = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
		text.setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		return dialog;
	}
}
