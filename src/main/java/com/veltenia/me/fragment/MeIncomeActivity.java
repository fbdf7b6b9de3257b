/*
 * A two-tab earnings screen switches between a mine fragment and an others fragment in one
 * container. Each tab click calls setFragment and colors the active tab's text and underline red
 * and the other tab's gray. onCreate applies the first tab's colors and shows it. Fragments are
 * created on first selection and afterwards only hidden and shown, so each keeps its view while
 * the activity lives.
 */
package com.veltenia.me.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;

/**    
 * 我的收益
 *    
 */
@SuppressLint("Recycle")
public class MeIncomeActivity extends FragmentActivity implements OnClickListener{

	View re_mine, re_others;
	TextView txt_mine, txt_others;
	View view_line_mine,view_line_others;
	
	/**
	 * These stay null until their tab is first chosen; setFragment uses that to decide between add
	 * and show.
	 */
	MineIncomeFragment mine;
	OthersIncomeFragment others;
	
	ImageView img_back;
	/**
	 * Gray for the inactive tab's text and underline; red marks the active one.
	 */
	int color_gray = Color.rgb(88, 87, 86);
	int color_red = Color.RED;
	
	FragmentManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_income_acitivity);
		initView();
		txt_mine.setTextColor(color_red);
		txt_others.setTextColor(color_gray);
		view_line_mine.setBackgroundColor(color_red);
		view_line_others.setBackgroundColor(color_gray);
		// manager must be set before setFragment, which begins its transaction on it.
		manager = getSupportFragmentManager();
		setFragment(1);
	}
	
	public void initView() {
		re_mine = findViewById(R.id.re_mine);
		re_others = findViewById(R.id.re_others);
		re_mine.setOnClickListener(this);
		re_others.setOnClickListener(this);
		
		txt_mine = (TextView) findViewById(R.id.txt_mine);
		txt_others = (TextView) findViewById(R.id.txt_others);
		
		view_line_others =  findViewById(R.id.view_line_others);
		view_line_mine = findViewById(R.id.view_line_mine);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.re_mine:
			setFragment(1);
			txt_mine.setTextColor(color_red);
			txt_others.setTextColor(color_gray);
			view_line_mine.setBackgroundColor(color_red);
			view_line_others.setBackgroundColor(color_gray);
			break;
		case R.id.re_others:
			setFragment(2);
			txt_others.setTextColor(color_red);
			txt_mine.setTextColor(color_gray);
			view_line_mine.setBackgroundColor(color_gray);
			view_line_others.setBackgroundColor(color_red);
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
	 * Hides every existing fragment, then adds or shows the requested one. For example, calls with
	 * 1, then 2, then 1 add mine; then hide mine and add others; then hide both and show mine. Any
	 * num other than 1 or 2 leaves both hidden.
	 */
	public void setFragment(int num) {
		FragmentTransaction transaction = manager.beginTransaction();
		if (mine != null) {
			transaction.hide(mine);
		}
		
		if (others != null) {
			transaction.hide(others);
		}
		if (num == 1) {
			if (mine == null) {
				mine = new MineIncomeFragment();
				transaction.add(R.id.content_menu, mine);
			} else {
				transaction.show(mine);
			}
		}else if (num == 2) {
			if (others == null) {
				others = new OthersIncomeFragment();
				transaction.add(R.id.content_menu, others);
			} else {
				transaction.show(others);
			}
		}
		
		
		// commit schedules the change to run later on the main thread, so the fragment is not yet
		// attached when this returns.
		transaction.commit();
	}

}
