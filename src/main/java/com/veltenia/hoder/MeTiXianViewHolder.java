/*
 * Holds the views of one list row showing a creation time, an amount, a type and a status. They
 * are bound through xUtils @ViewInject.
 */
package com.veltenia.hoder;

import android.widget.TextView;

import com.veltenia.R;

import org.xutils.view.annotation.ViewInject;

public class MeTiXianViewHolder {
	
	@ViewInject(R.id.createTime)
	public TextView createTime;
	
	@ViewInject(R.id.money)
	public TextView money;
	
	
	@ViewInject(R.id.type)
	public TextView type;
	
	@ViewInject(R.id.status)
	public TextView status;

}
