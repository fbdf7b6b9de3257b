/*
 * Fills a six-cell menu grid from three parallel arrays, taking a title, a caption and a
 * background image for each cell by position.
 */
package com.veltenia.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.me.fragment.BaseViewHolder;

public class MyGridAdapter extends BaseAdapter {

	/**
	 * getCount uses this array's length, so img_txt and imgs must hold at least as many entries,
	 * in the same order, for getView to index them.
	 */
	public String[] img_text = { "收益明细", "基础资料", "身份认证", "我的消息", "排行公示", "系统设置" };
	public String[] img_txt = { "查看收益", "查看资料", "查看认证", "查看消息", "查看排行",
			"查看设置" };
	public int[] imgs = { R.drawable.personal_earnings,
			R.drawable.personal_basic_data,
			R.drawable.personal_identity_authentication,
			R.drawable.personal_message, R.drawable.personal_ranking,
			R.drawable.personal_system_settings };
	private Context mContext;

	public MyGridAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return img_text.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflating against the parent without attaching gives the cell the grid's layout
			// parameters; a recycled view is reused as is and only its contents are rewritten.
			view = LayoutInflater.from(mContext).inflate(R.layout.me_grid_item,
					parent, false);
		}
		TextView tv = BaseViewHolder.get(view, R.id.tv_item);
		TextView tx = BaseViewHolder.get(view, R.id.tx_item);
		ImageView iv = BaseViewHolder.get(view, R.id.iv_item);

		iv.setBackgroundResource(imgs[position]);
		tx.setText(img_txt[position]);
		tv.setText(img_text[position]);

		return view;
	}
}
