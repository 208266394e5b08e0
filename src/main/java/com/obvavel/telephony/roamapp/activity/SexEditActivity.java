/*
 * Lets the user choose one of two gender labels and returns the chosen label's text under
 * "gender". One row is preselected from the incoming "gender" extra.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;

public class SexEditActivity extends BaseActivity {
	private TextView maleText, femaleText;
	private String currentGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentGender = this.getIntent().getStringExtra("gender");
		setContentView(R.layout.activity_sex_edit);
	}

	@Override
	public void initWithBundle(Bundle bundle) {
		super.initWithBundle(bundle);
		maleText = (TextView) this.findViewById(R.id.tv_sex_male);
		femaleText = (TextView) this.findViewById(R.id.tv_sex_female);
		// The male row is selected when its text equals the passed gender; any other value, null
		// included, selects the female row.
		if(maleText.getText().equals(currentGender)){
			maleText.setSelected(true);
		}else{
			femaleText.setSelected(true);
		}
	}

	@Override
	public void initData() {
		super.initData();
		maleText.setOnClickListener(this);
		femaleText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == maleText) {
			maleText.setSelected(true);
			femaleText.setSelected(false);
			// A tap both updates the rows and closes the screen right away, returning the tapped
			// row's text.
			returnGender(maleText.getText().toString());
		} else if (v == femaleText) {
			maleText.setSelected(false);
			femaleText.setSelected(true);
			returnGender(femaleText.getText().toString());
		}
	}

	private void returnGender(String gender) {
		Intent intent = new Intent();
		intent.putExtra("gender", gender);
		setResult(RESULT_OK, intent);
		finish();
	}
}
