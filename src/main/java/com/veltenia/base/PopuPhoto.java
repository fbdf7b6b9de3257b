/*
 * Static, shared photo-source picker popup with two options and a cancel button. init inflates and
 * wires the popup and must run before showPopupWindow. showPopupWindow binds the caller's two
 * listeners, shows the popup centered and dims the given window to half alpha. Dismissing, by
 * cancel or by the popup closing, restores that window to full alpha.
 */
package com.veltenia.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.util.view.ViewUtil;

public class PopuPhoto {
	private static boolean isInit = false;
	private static android.widget.PopupWindow popupWindow = null;
	private static Window window = null;

	private static Context context;
	private static View convert;

	private static TextView t_paizhao;

	private static View re_cancel;

	private static TextView t_tuku;

	public static void setWindow(Window window) {
		PopuPhoto.window = window;
	}

	public static void init(Context context, ViewGroup root) {
		if (!isInit) {
			PopuPhoto.context = context;
			// With a non-null root, inflate attaches the layout to root and returns root, so the
			// lookups below search inside root.
			convert = LayoutInflater.from(context).inflate(
					R.layout.popu_phone, root);
			re_cancel = convert
					.findViewById(R.id.re_cancel);
			t_paizhao = (TextView) convert
					.findViewById(R.id.t_paizhao);
			t_tuku = (TextView) convert
					.findViewById(R.id.t_tuku);
			// The final true makes the popup focusable, so it takes key and touch input while
			// open.
			popupWindow = new android.widget.PopupWindow(convert,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			re_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			popupWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						// popupWindow消失监听方法
						public void onDismiss() {
							// Uses the window stored at show time or by setWindow.
							ViewUtil.backgroundAlpha(window, 1);
						}
					});
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	// 显示popupWindow
	@SuppressWarnings("static-access")
	public static void showPopupWindow(Window window, View view,OnClickListener paizhao,
			OnClickListener tuku) {
		PopuPhoto.window = window;
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		// Listeners are replaced on every show, so each caller gets its own actions.
		t_paizhao.setOnClickListener(paizhao);
		t_tuku.setOnClickListener(tuku);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		ViewUtil.backgroundAlpha(PopuPhoto.window, 0.5f);
	}

	public static void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

}
