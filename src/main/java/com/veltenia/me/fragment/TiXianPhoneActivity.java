/*
 * Lets the user pick a preset amount from 10 to 200 and enter a phone number, then calls
 * MeTiXianActivity.doTix with type code 1. initBtn enables and restyles the presets the balance
 * covers. A click on one highlights it and stores its amount as the tag of the phone field, which
 * is also the only place the amount is kept. On submit the phone number is checked first, then
 * whether a preset was chosen, and the user's stored name is sent with the request.
 */
package com.veltenia.me.fragment;

import android.annotation.SuppressLint;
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

public class TiXianPhoneActivity extends BaseActivity implements
			View.OnClickListener {	
		TextView txt_money_phone;
		Button btn_ten,btn_twenty,btn_thirty,btn_fifty,btn_one_hundred,btn_two_hundred,btn_tixian_phone;
		EditText ed_tixian_phone;

		protected void onCreate(Bundle savedInstanceState) {
			// The layout is set and the views are bound before the base class's onCreate runs.
			setContentView(R.layout.me_phone_activity);
			initView();
			super.onCreate(savedInstanceState);
		}
		@SuppressLint("ResourceAsColor")
		public void initView() {
			
			txt_money_phone=(TextView)findViewById(R.id.txt_money_phone);
			txt_money_phone.setText(AppUtil.userInfo.getMoney()+"");
			
			 btn_ten= (Button)findViewById(R.id.btn_ten);
			 btn_twenty= (Button)findViewById(R.id.btn_twenty);
			 btn_thirty= (Button)findViewById(R.id.btn_thirty);
			 btn_fifty= (Button)findViewById(R.id.btn_fifty);
			 btn_one_hundred= (Button)findViewById(R.id.btn_one_hundred);
			 btn_two_hundred= (Button)findViewById(R.id.btn_two_hundred);
			 btn_tixian_phone= (Button)findViewById(R.id.btn_tixian_phone);
			 btn_tixian_phone.setOnClickListener(this);
			 btn_ten.setOnClickListener(this);
			 // Each preset's integer tag is its amount; onClick moves it onto the phone field's
			 // tag.
			 btn_ten.setTag(10);
			 btn_twenty.setOnClickListener(this);
			 btn_twenty.setTag(20);
			 btn_thirty.setOnClickListener(this);
			 btn_thirty.setTag(30);
			 btn_fifty.setOnClickListener(this);
			 btn_fifty.setTag(50);
			 btn_one_hundred.setOnClickListener(this);
			 btn_one_hundred.setTag(100);

			 btn_two_hundred.setOnClickListener(this);
			 btn_two_hundred.setTag(200);
			 
			ed_tixian_phone=(EditText)findViewById(R.id.ed_tixian_phone);	

			initBtn();
			 
			
		}

		/**
		 * This method only enables buttons and resets their look, and never disables any. For a
		 * balance of 25, the 10 and 20 buttons are enabled and the rest keep their state. Calling
		 * it again also clears the red highlight from the previous choice.
		 */
		void initBtn() {
			double money=AppUtil.userInfo.getMoney();
			if(money>=10){
				btn_ten.setTextColor(Color.BLACK);
				btn_ten.setBackgroundResource(R.drawable.shap_back);
				btn_ten.setEnabled(true);
			}
			
			if(money>=20){
				btn_twenty.setTextColor(Color.BLACK);
				btn_twenty.setBackgroundResource(R.drawable.shap_back);
				btn_twenty.setEnabled(true);
			}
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

		public void btn_back_color(){
			
		}
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_ten:
			case R.id.btn_twenty:
			case R.id.btn_two_hundred:
			case R.id.btn_one_hundred:
			case R.id.btn_fifty:
			case R.id.btn_thirty:
				// All presets are gated on the 10 button, the lowest threshold, which initBtn
				// enables whenever it enables any other preset.
				if (btn_ten.isEnabled()) {					
					initBtn();
					Button btn=(Button)v;
					btn.setBackgroundResource(R.drawable.shap_red);
					btn.setTextColor(Color.RED);
					// The amount rides on the phone field's tag; the field's text is left as the
					// user typed it.
					ed_tixian_phone.setTag(btn.getTag());

				}
				break;
			case R.id.btn_tixian_phone:

				String phone= ed_tixian_phone.getText().toString().trim();
				if(StringUtil.IsEmpty(phone)){
					Toast.show("电话号码不能为空");
					ed_tixian_phone.requestFocus();
					ed_tixian_phone.setSelection(ed_tixian_phone.getText().length());
					
					return;
				}				
			    if(!StringUtil.isPhone(phone)){			    	
			    	// An invalid number is cleared so the user retypes it from scratch.
			    	ed_tixian_phone.setText("");
			    	Toast.show("请输入正确的手机号码");					 		    		
			    	return;
			    }	
			
			   // The amount comes only from a chosen preset, as there is no amount field; with
			   // none chosen the tag is null and this becomes 0.
			   Integer money=(ed_tixian_phone.getTag()==null)?0:(Integer)ed_tixian_phone.getTag();
			   if(money==0){
				   Toast.show("请选择金额");				  
				   return;
			   }
		       // The name is taken from the stored user info, not from an input field.
		       MeTiXianActivity.doTix(this, 1, money.intValue(), phone,AppUtil.userInfo.getName());		
						
				break;
			}

		}
	}
