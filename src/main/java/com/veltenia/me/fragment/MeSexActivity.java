/*
 * Lets the user choose one of two sex values, starting from the "sex" intent extra. Submitting
 * passes the current choice to MeInfoActivity.successInfo with this activity as callback. When the
 * update succeeds, onUpdateOnSuccuss returns the value to the caller with result code 1002 and
 * finishes.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.interfaces.UpdateUserInfoOnSuccuss;

import org.json.JSONObject;

public class MeSexActivity extends BaseActivity implements View.OnClickListener,
		UpdateUserInfoOnSuccuss {

	View li_male, li_remale;
	TextView txt_tijiaosex;
	ImageView img_male, img_remale;
	/**
	 * Holds the exact string that will be submitted. It becomes null if the extra is absent.
	 */
	String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_sex);

		li_male = findViewById(R.id.li_male);
		li_remale = findViewById(R.id.li_remale);

		li_male.setOnClickListener(this);
		li_remale.setOnClickListener(this);

		txt_tijiaosex = (TextView) findViewById(R.id.txt_tijiaosex);
		txt_tijiaosex.setOnClickListener(this);

		img_male = (ImageView) findViewById(R.id.img_male);
		img_remale = (ImageView) findViewById(R.id.img_remale);

		sex = getIntent().getStringExtra("sex");
		// The check mark appears beside the matching option. For any other value both images keep
		// their layout visibility.
		if ("男".equals(sex)) {
			img_male.setVisibility(View.VISIBLE);
			img_remale.setVisibility(View.INVISIBLE);
		} else if ("女".equals(sex)) {
			img_remale.setVisibility(View.VISIBLE);
			img_male.setVisibility(View.INVISIBLE);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txt_tijiaosex:
			// The current value is submitted as is, even if the user never tapped an option.
			MeInfoActivity.successInfo("sex", sex, this);
			break;
		case R.id.li_male:
			img_male.setVisibility(View.VISIBLE);
			img_remale.setVisibility(View.INVISIBLE);
			sex = "男";
			break;
		case R.id.li_remale:
			img_male.setVisibility(View.INVISIBLE);
			img_remale.setVisibility(View.VISIBLE);
			sex = "女";
			break;
		}
	}

	@Override
	public void onUpdateOnSuccuss(String key, String value, JSONObject obj) {
		Intent intent = new Intent();
		intent.putExtra("sex", value);
		setResult(1002, intent);
		finish();
	}
}
