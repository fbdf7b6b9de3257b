/*
 * Wraps one shared platform toast that uses a custom layout with a text and an image and shows for
 * the short duration, centered vertically. init inflates the layout once, creates the toast and
 * sets isInit, so later init calls return at once. Each show call rewrites the text of the same
 * toast and shows it again. Only the one-argument show checks isInit; the others use the views
 * directly and need init to have run.
 */
package com.veltenia.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;

/***
 * toast显示
 *
 */
public final class Toast {

	static Context context = null;
	static TextView text;// 要显示toast的部分文字
	static ImageView mImageView;
	static View layout;
	public static boolean isInit = false;
	static android.widget.Toast toast = null;

	private Toast() {

	}

	/**
	 * 初始化toast
	 */
	public static void init(Context context, ViewGroup view) {
		if (isInit)
			return;
		// With a non-null root, inflate returns that root with toast_xml attached, so the lookups
		// below search the passed group.
		layout = LayoutInflater.from(context).inflate(R.layout.toast_xml, view);
		// 使用自定义xml文件
		text = (TextView) layout.findViewById(R.id.text);
		mImageView = (ImageView) layout.findViewById(R.id.iv);
		Toast.context = context;
		toast = new android.widget.Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// 垂直居中显示
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		// 设置显示完的“持续时间”
		toast.setView(layout);
		// Set only after the toast is fully built, so later init calls keep this toast and layout.
		isInit = true;
	}


	/**
	 * 显示文字信息
	 *
	 * @param TvString
	 *            信息
	 * @param Imagestate
	 *            图片状态
	 */
	public static void show(String TvString, int Imagestate) {
		// Both branches set the same drawable.
		if (Imagestate == 0) {
			mImageView.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			mImageView.setBackgroundResource(R.drawable.ic_launcher);
		}
		text.setText(TvString);
		toast.show();
	}

	/**
	 * 显示文字信息
	 *
	 * @param TvString
	 *            信息
	 * @param Imagestate
	 *            图片状态
	 */
	public static void show(Context c, String TvString, int Imagestate) {
		if (Imagestate == 0) {
			mImageView.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			mImageView.setBackgroundResource(R.drawable.ic_launcher);
		}
		text.setText(TvString);
		toast.show();
	}

	/**
	 * 显示文字信息
	 *
	 * @param TvString
	 *            信息
	 */
	public static void show(String TvString) {
		// Before init, this call shows nothing and leaves the null views alone.
		if (isInit) {
			text.setText(TvString);
			toast.show();
		}
	}

}
