/*
 * Shows the user's balance and lets them pick a preset amount or type one, then checks the amount,
 * a card number and a name before calling MeTiXianActivity.doTix with type code 3. Preset buttons
 * carry their amount as a view tag. initBtn restyles and enables those the balance covers, and
 * onClick copies the chosen tag into the amount field's text and tag. On submit the checks run in
 * a fixed order and stop at the first failure with a toast.
 */
package com.veltenia.me.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.StringUtil;

public class TiXianCardActivity extends BaseActivity implements
		View.OnClickListener {
	TextView txt_money_card;
	Button btn_thirty, btn_fifty, btn_one_hundred, btn_two_hundred,
			btn_tixian_card, btn_tixian_phone;
	EditText ed_money_card, ed_number_card, ed_name_card;

	/**
	 * The layout is set and the views are bound before the base class's onCreate runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_card_activity);
		initView();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		txt_money_card = (TextView) findViewById(R.id.txt_money_card);
		ed_money_card = (EditText) findViewById(R.id.ed_money_card);
		ed_name_card = (EditText) findViewById(R.id.ed_name_card);
		ed_number_card = (EditText) findViewById(R.id.ed_number_card);
		// Balance shown as the raw double, for example 45.0.
		txt_money_card.setText(""+AppUtil.userInfo.getMoney());
		btn_thirty = (Button) findViewById(R.id.btn_thirty);
		btn_fifty = (Button) findViewById(R.id.btn_fifty);
		btn_one_hundred = (Button) findViewById(R.id.btn_one_hundred);
		btn_two_hundred = (Button) findViewById(R.id.btn_two_hundred);
		btn_thirty.setOnClickListener(this);
		// Each preset's integer tag is the amount it stands for; onClick copies it into the amount
		// field.
		btn_thirty.setTag(30);
		btn_fifty.setOnClickListener(this);
		btn_fifty.setTag(50);
		btn_one_hundred.setOnClickListener(this);
		btn_one_hundred.setTag(100);
		btn_two_hundred.setOnClickListener(this);
		btn_two_hundred.setTag(200);
		btn_tixian_card = (Button) findViewById(R.id.btn_tixian_card);
		btn_tixian_card.setOnClickListener(this);
		initBtn();
	}

	/**
	 * This method only turns buttons on and resets their look, and never disables any. For a
	 * balance of 75, the 30 and 50 buttons are enabled, and 100 and 200 keep the state they
	 * already had. Calling it again also clears the red highlight from an earlier choice.
	 */
	void initBtn() {
		double money=AppUtil.userInfo.getMoney();
		
		if(money>=30){
			btn_thirty.setTextColor(Color.BLACK);
			btn_thirty.setBackgroundResource(R.drawable.shap_back);
			btn_thirty.setEnabled(true);		}
		if(money>=50){
			btn_fifty.setTextColor(Color.BLACK);
			btn_fifty.setBackgroundResource(R.drawable.shap_back);
			btn_fifty.setEnabled(true);		}
				
		if(money>=100){
			btn_one_hundred.setTextColor(Color.BLACK);
			btn_one_hundred.setBackgroundResource(R.drawable.shap_back);
			btn_one_hundred.setEnabled(true);		}
		
		if(money>=200){
			btn_two_hundred.setTextColor(Color.BLACK);
			btn_two_hundred.setBackgroundResource(R.drawable.shap_back);
			btn_two_hundred.setEnabled(true);		}
		
	}

	@Override
	public void onClick(View v) {
        
		switch (v.getId()) {

		case R.id.btn_two_hundred:
		case R.id.btn_one_hundred:
		case R.id.btn_fifty:
		case R.id.btn_thirty:
			// Every preset is gated on the 30 button, which has the lowest threshold: any balance
			// that makes initBtn enable a higher preset also enables this one.
			if (btn_thirty.isEnabled()) {
				// Resetting all enabled buttons first leaves only the newly clicked one
				// highlighted.
				initBtn();
				Button btn=(Button)v;
				btn.setBackgroundResource(R.drawable.shap_red);
				btn.setTextColor(Color.RED);
				// The tag records that a preset was picked, apart from whatever text the user
				// types later.
				ed_money_card.setTag(btn.getTag());
				ed_money_card.setText(""+btn.getTag());
			}
			break;
		case R.id.btn_tixian_card:
			
			// A lone "." is rejected here because Double.parseDouble would throw on it.
			if(StringUtil.IsEmpty(ed_money_card.getText().toString())||".".equals(ed_money_card.getText().toString())){
				ed_money_card.requestFocus();
				ed_money_card.setSelection(ed_money_card.getText().length());
				Toast.show("请选择或输入金额");
				return;
			}			
			// The field takes digits and one point, so what is left here is a number.
			double money=Double.parseDouble(ed_money_card.getText().toString());			

			String number=ed_number_card.getText().toString().trim();
			String name=ed_name_card.getText().toString().trim();
			if(StringUtil.IsEmpty(number)){
				Toast.show("支银联卡号不能为空");
				ed_number_card.requestFocus();
				ed_number_card.setSelection(ed_number_card.getText().length());

				return;
			}
			// 19 is passed as both bounds, so the number must be exactly that length; on failure
			// the field is also cleared.
			if(!StringUtil.notEmptyIsValidity(number, 19, 19)){
				Toast.show("请输入正确的银联卡号！");
				ed_number_card.requestFocus();
				ed_number_card.setSelection(ed_number_card.getText().length());
				ed_number_card.setText("");	
				return;
			}	
			
			
			// m is the last preset chosen, or 0. Only a zero amount with no preset is rejected
			// here; a typed 0 after choosing 30 passes and is caught by the minimum check below.
			Integer m=(ed_money_card.getTag()==null)?0:(Integer)ed_money_card.getTag();

			if(money==0&&m==0){
				ed_money_card.requestFocus();
				ed_money_card.setSelection(ed_money_card.getText().length());
				Toast.show("请选择或输入金额");
				return;
			}
			if(StringUtil.IsEmpty(name)){
				Toast.show("提现姓名不能为空");
				ed_name_card.requestFocus();
				ed_name_card.setSelection(ed_name_card.getText().length());

				return;
			}
			// The typed text, not the preset tag, is compared with the balance: a balance of 45
			// with 50 typed is rejected.
			if((Double.parseDouble(ed_money_card.getText().toString()))
					>AppUtil.userInfo.getMoney()){			
				Toast.show("账户金额不足,请重新选择或输入提现金额");				
				return;
			}	
			// Amounts under 30 are refused, for example 25.5.
			if((Double.parseDouble(ed_money_card.getText().toString()))<30){		
				Toast.show("提现金额不能少于30元,请重新选择或输入提现金额");				
				return;
			}
			
			
		    ed_money_card.setSelection(ed_money_card.getText().length());				
		    // The parsed typed amount is sent, so a preset edited by hand uses the edited value.
		    MeTiXianActivity.doTix(this, 3, money, number, name);			  
			break;
		}

	}
}
