/*
 * Shows the outcome of identity review from the launching intent. A true flag shows fixed success
 * text and hides the retry button. Otherwise the "msg" extra is shown with a visible button that
 * reopens the upload form.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;

/**    
 * 验证成功/失败
 *    
 */
public class MeIdentityResultActivity extends BaseActivity{
	
	TextView txt_shen_result;
	Button btn_shen_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_identity_result);
		initView();
		Intent mIntent = getIntent();
		String data = mIntent.getStringExtra("msg");
		// A missing flag defaults to false, so an intent without it is treated as a failure and
		// shows msg, which may be null.
		boolean flag = mIntent.getBooleanExtra("flag", false);
		if (!flag) {
			txt_shen_result.setText(data);
			btn_shen_result.setVisibility(View.VISIBLE);
		} else {
			txt_shen_result.setText("审核成功");
			// INVISIBLE hides the button but keeps its layout space, and the listener below is
			// still attached.
			btn_shen_result.setVisibility(View.INVISIBLE);
		}
		
		btn_shen_result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(MeIdentityResultActivity.this,MeIdentityActivity.class);
				startActivity(intent2);
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	public void initView() {
		txt_shen_result = (TextView) findViewById(R.id.txt_shen_result);
		btn_shen_result = (Button) findViewById(R.id.btn_shen_result);
	}

}
