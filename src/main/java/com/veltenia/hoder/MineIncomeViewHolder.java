/*
 * Holds the views of a row with a modification time and an amount. MyTaskDetailActivity uses it
 * for its list items.
 */
package com.veltenia.hoder;

import android.widget.TextView;

import com.veltenia.R;

import org.xutils.view.annotation.ViewInject;

public class MineIncomeViewHolder {

	@ViewInject(R.id.modifyTime)
	public TextView modifyTime;

	@ViewInject(R.id.money)
	public TextView money;

}
