/*
 * Shows the verification-pending screen. When opened with type "exit", it replaces the normal
 * finish by returning to MainActivity with MainActivity.index set to 3.
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;

/**    
 * 认证中
 *    
 */
public class MeIdentityIngActivity extends BaseActivity{
	
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_identity_ing_activity);
		type = getIntent().getStringExtra("type");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void finish() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the
		// activities above it in the task. super.finish is never called on this path.
		if("exit".equalsIgnoreCase(type)){
			MainActivity.index=3;
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			super.finish();
		}
		
	}
}
