/*
 * Holds the views of one task row, which xUtils fills by injecting the view with each annotation's
 * id, so an adapter can set each field's value on its matching view.
 */
package com.veltenia.hoder;

import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.view.MyButton;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的任务条目,字段名即user_info/mytask.json结果的键
 */
public class MyTask {

	@ViewInject(R.id.name)
	public TextView name;

	@ViewInject(R.id.type_name)
	public MyButton type_name;

	@ViewInject(R.id.smoney)
	public TextView smoney;

	@ViewInject(R.id.djcount)
	public TextView djcount;

	@ViewInject(R.id.stime)
	public TextView stime;

	@ViewInject(R.id.img)
	public ImageView img;
}
