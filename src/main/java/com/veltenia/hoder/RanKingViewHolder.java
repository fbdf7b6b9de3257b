/*
 * Holds the views of a row with an id, an amount and a name. xUtils binds each field through
 * @ViewInject.
 */
package com.veltenia.hoder;

import android.widget.TextView;

import com.veltenia.R;

import org.xutils.view.annotation.ViewInject;

public class RanKingViewHolder {

	@ViewInject(R.id.id)
	public TextView id;

	@ViewInject(R.id.money)
	public TextView money;

	@ViewInject(R.id.name)
	public TextView name;

}
