/*
 * Runs a countdown on a button. Each tick disables it, sets a grey background and shows the
 * seconds left; on finish it gets its normal background and retry text and becomes clickable
 * again.
 */
package com.veltenia.view;

import android.os.CountDownTimer;
import android.widget.Button;

import com.veltenia.R;

public class TimeCount extends CountDownTimer {
	Button btn_yancode;

	public TimeCount(long millisInFuture, long countDownInterval,
			Button btn_yancode) {
		super(millisInFuture, countDownInterval);
		this.btn_yancode = btn_yancode;
	}

	@Override
	public void onFinish() {
		btn_yancode.setText("重新验证");
		btn_yancode.setBackgroundResource(R.drawable.corners_btn_yancode);
		btn_yancode.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn_yancode.setClickable(false);
		btn_yancode.setBackgroundResource(R.drawable.corners_btn_yancode_gray);
		// Integer division: 59999 ms left shows 59.
		btn_yancode.setText("   " + millisUntilFinished / 1000 + " 秒   ");

	}
}
