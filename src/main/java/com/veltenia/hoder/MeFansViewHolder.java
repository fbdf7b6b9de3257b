/*
 * Holds the views of one list row showing a creation time, an amount, a phone number and an image.
 * xUtils fills each field from its annotated layout id.
 */
package com.veltenia.hoder;

import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;

import org.xutils.view.annotation.ViewInject;

public class MeFansViewHolder {
	
	@ViewInject(R.id.createTime)
	public TextView createTime;
	
	@ViewInject(R.id.money)
	public TextView money;
	
	@ViewInject(R.id.phone)
	public TextView phone;
	
	@ViewInject(R.id.img)
	public ImageView img;

}
