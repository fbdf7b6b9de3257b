/*
 * Shows one shared confirmation popup with a title, body text, an OK image and a cancel image,
 * centered over an anchor view, and dims the host window while it is visible. All state is static,
 * so init must run before showPopupWindow, and every caller reuses the same views and platform
 * popup. Each show call replaces the OK listener and both texts. Any dismissal, from the cancel
 * image or elsewhere, goes through the dismiss listener, which sets the window alpha back to 1.
 */
package com.veltenia.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.util.view.ViewUtil;

/***
 * PopupWindow 弹出框的显示
 */
public final class PopupWindow {

	private static TextView title;
	private static  TextView show_context;
	private static ImageView img_cancel;
	private static ImageView img_ok;
	private static boolean isInit = false;
	private static View view;
	/**
	 * Built with focusable set to true, so it takes focus while shown.
	 */
	private static android.widget.PopupWindow popupWindow = null;
	/**
	 * Window passed to the last showPopupWindow call; the dismiss listener restores this window,
	 * so it must be the one that was dimmed.
	 */
	private static Window window=null;


	/**
	 * 初始化弹出显示
	 */
	public static void init(Context context, ViewGroup view) {
		if (isInit)
			return;
		// With a non-null root, inflate attaches the layout to that parent and returns the parent,
		// so the lookups below search the passed group.
		PopupWindow.view = LayoutInflater.from(context).inflate(
				R.layout.popu_util, view);
		title = (TextView) PopupWindow.view.findViewById(R.id.popu_title);
		show_context = (TextView) PopupWindow.view.findViewById(R.id.popu_context);
		img_cancel = (ImageView) PopupWindow.view.findViewById(R.id.img_cancel);
		img_ok = (ImageView) PopupWindow.view.findViewById(R.id.img_ok);
		popupWindow = new android.widget.PopupWindow(PopupWindow.view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		img_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Restores the alpha on every dismissal, including the one from the cancel image.
		popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				ViewUtil.backgroundAlpha(PopupWindow.window, 1f);
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	/***
	 * 显示窗口
	 * 
	 * @param view
	 *            显示的位置
	 * @param ok_listener
	 *            确定的事件
	 * @param title
	 *            显示的标题
	 * @param content
	 *            显示的内容
	 */
	public static void showPopupWindow(Window window,View view,
			View.OnClickListener ok_listener, String title, String content) {
		PopupWindow.window = window;
		// Replaced on each show so an earlier OK action does not carry over; the OK image does not
		// close the popup by itself.
		img_ok.setOnClickListener(ok_listener);
		PopupWindow.title.setText(title);
		show_context.setText(content);
		// Outside touches do not close the popup.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0,
				0);
		// Dimmed after showing; onDismiss sets the alpha back to fully opaque.
		ViewUtil.backgroundAlpha(PopupWindow.window, 0.5f);
	}

	/**
	 * 关闭显示
	 */
	public static void dismiss() {
		// Does nothing if init has not created the popup yet.
		if (popupWindow != null)
			popupWindow.dismiss();
	}


}
