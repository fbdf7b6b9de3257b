/*
 * Holds the views of a row showing a user name, an amount and a creation time. They are injected
 * by xUtils from the annotated ids.
 */
package com.veltenia.hoder;

import android.widget.TextView;

import com.veltenia.R;

import org.xutils.view.annotation.ViewInject;

public class OtherIncomeViewHolder {

	@ViewInject(R.id.userName)
	public TextView userName;

	@ViewInject(R.id.money)
	public TextView money;

	@ViewInject(R.id.createTime)
	public TextView createTime;
}
