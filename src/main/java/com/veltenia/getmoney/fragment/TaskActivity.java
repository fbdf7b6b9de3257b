/*
 * Switches between two tabs, each backed by an AllFragment that is given its own list URL. A tab's
 * fragment is built only on its first selection, then kept in the data array and later just hidden
 * or shown in the same container, so each tab keeps its state. Clicks on the two tab areas restyle
 * them and call setFragment. The back image finishes the activity. The first tab is shown on
 * create.
 */
package com.veltenia.getmoney.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;

public class TaskActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.task_activity);
		super.onCreate(savedInstanceState);

		// Slot 0 holds the "ad/list.json" tab and slot 1 the "ad/recommended.json" tab. Both start
		// null.
		data = new AllFragment[2];
		li_all = findViewById(R.id.li_all);
		li_all.setOnClickListener(this);
		li_like = findViewById(R.id.li_like);
		li_like.setOnClickListener(this);
		txt_all = (TextView) findViewById(R.id.txt_all);
		txt_like = (TextView) findViewById(R.id.txt_like);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		// setFragment needs manager, so it must be set before the first setFragment call.
		manager = this.getSupportFragmentManager();
		setFragment(0, "ad/list.json");
	}

	AllFragment all;
	AllFragment[] data;
	FragmentManager manager;

	View li_all, li_like;
	TextView txt_all, txt_like;
	ImageView img_back;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.li_all:
			txt_all.setTextColor(Color.WHITE);
			txt_like.setTextColor(Color.RED);
			li_all.setBackgroundResource(R.drawable.task_red);
			li_like.setBackgroundResource(R.drawable.task_white);
			setFragment(0, "ad/list.json");
			break;
		case R.id.li_like:
			txt_like.setTextColor(Color.WHITE);
			txt_all.setTextColor(Color.RED);
			li_like.setBackgroundResource(R.drawable.task_reds);
			li_all.setBackgroundResource(R.drawable.task_whites);
			setFragment(1, "ad/recommended.json");
			break;
		default:
			break;
		}
	}

	/**
	 * super is not called, so no fragment state is saved. After a rotation the tabs' fragments are
	 * made anew instead of being added over restored ones.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	/**
	 * The url is used only when the slot is still empty. Later calls for the same num just show
	 * the cached fragment. Example: the first tap on li_like hides data[0], builds data[1] with
	 * "ad/recommended.json" and adds it. Tapping li_all afterwards hides both, then shows data[0].
	 */
	public void setFragment(int num, String url) {
		try {
			FragmentTransaction transaction = manager.beginTransaction();
			// Every fragment created so far is hidden first, so only the chosen one is visible
			// after the commit.
			for (AllFragment allFragment : data) {
				if (allFragment != null) {
					transaction.hide(allFragment);
				}
			}

			if (data[num] == null) {
				data[num] = new AllFragment();
				data[num].setUrl(url);
				transaction.add(R.id.test, data[num]);
			} else {
				transaction.show(data[num]);
			}
			transaction.commit();
		} catch (Exception e) {
			// Any failure while building or committing the transaction is reported and its message
			// toasted, rather than thrown.
			AppUtil.uploadErrorInfo(e);
			Toast.show(e.getMessage());
		}
	}

}
