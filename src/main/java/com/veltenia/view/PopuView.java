/*
 * Shows a large yellow copy of an EditText's text, placed over a given view, and keeps it in step
 * as the user types. The copy is built on the first show call. After that, afterTextChanged
 * updates its text and hides it whenever the field is empty.
 */
package com.veltenia.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PopuView implements TextWatcher {

	private Context context;
	LinearLayout layout;
	EditText text;
	MyButton tipButton;
	LinearLayout.LayoutParams layoutParams_txt;

	public PopuView(LinearLayout loLayout, Context context, EditText text) {
		this.context = context;
		layout = loLayout;
		this.text = text;
		this.text.addTextChangedListener(this);
	}

	public void show(View v) {
		// layoutParams_txt is set only here, so the copy is built once.
		if (layoutParams_txt == null) {
			tipButton = new MyButton(context);
			tipButton.setText(text.getText());
			tipButton.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			tipButton.setTextColori(Color.BLACK);
			tipButton.setFillet(true);
			tipButton.setRadius(10);
			tipButton.setSingleLine(true);
			tipButton.setTextSize(25);
			tipButton.setBackColor(Color.parseColor("#FFD700"));
			int location[] = new int[2];
			v.getLocationOnScreen(location);
			layoutParams_txt = new LinearLayout.LayoutParams(v.getWidth() - 20,
					(int) (v.getHeight() * 1.5));
			tipButton.setLayoutParams(layoutParams_txt);
			// E.g. a view at screen position (100, 400) gives a left margin of 80 and a top margin
			// of -400.
			layoutParams_txt.leftMargin = location[0] - 20;
			layoutParams_txt.topMargin = -location[1];
			layout.addView(tipButton, layoutParams_txt);

		}
		if (text.getText().toString().isEmpty()) {
			tipButton.setVisibility(View.GONE);
		} else {
			tipButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Before the first show call there is no copy to update.
		if (tipButton != null) {
			tipButton.setText(s);
			if (text.getText().toString().isEmpty()) {
				tipButton.setVisibility(View.GONE);
			} else {
				tipButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide() {
		// Needs a prior show call, since tipButton is made there.
		tipButton.setVisibility(View.GONE);
	}

}
