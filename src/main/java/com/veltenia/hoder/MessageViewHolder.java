/*
 * Holds the views of one message row showing creation time, name and text. xUtils binds them by
 * annotated id.
 */
package com.veltenia.hoder;

import android.widget.TextView;

import com.veltenia.R;

import org.xutils.view.annotation.ViewInject;

public class MessageViewHolder {
	
	@ViewInject(R.id.createTime)
	public TextView createTime;
	
	@ViewInject(R.id.name)
	public TextView name;
	
	@ViewInject(R.id.context)
	public TextView context;

}
