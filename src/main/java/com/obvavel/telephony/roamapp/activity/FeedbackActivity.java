/*
 * Collects free-text feedback of at most 400 characters and sends it with Bugtags.sendFeedback.
 * Views are bound in onCreate straight after setContentView, and a text watcher keeps the counter
 * in step with the text. When submit is tapped with text present, the screen shows a toast and
 * closes.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;

public class FeedbackActivity extends BaseHeaderActivity {

	private EditText et_feedback;
	private TextView tv_text_limit;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.bindViews();
	}

	private void bindViews() {

		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
		headerLayout.setTitle(getString(R.string.feedback), 18, getResources().getColor(R.color.black));
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		tv_text_limit = (TextView) findViewById(R.id.tv_text_limit);

		btn_submit = (Button) findViewById(R.id.btnSubmit);
		et_feedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

				int len = editable.length();

				// For example, pasting text that brings the field to 412 characters keeps the
				// first 400. The setText call runs this watcher again at length 400, which takes
				// the first branch, and setSelection moves the cursor to the end.
				if (len <= 400) {
					tv_text_limit.setText(String.format("%d/400", len));
				} else {
					et_feedback.setText(editable.subSequence(0, 400));
					et_feedback.setSelection(400);
					tv_text_limit.setText("400/400");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == btn_submit) {
			String input = et_feedback.getText().toString();

			// Empty input sends nothing and leaves the screen open, with no message.
			if (StringUtil.isEmpty(input)) {
				return;
			}

			Bugtags.sendFeedback(input);
			ToastUtil.show(this, "提交成功");
			finish();
		}
	}

	@Override
	protected void applyStatusBarColor() {
		final int color = getResources().getColor(R.color.white);
		// Same rule as the other screens: the app colour below API 23, and white with light mode
		// from API 23 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.roam_color));
		} else {
			StatusBarUtil.setColor(this, color);
		}
		StatusBarUtil.setLightMode(this);
	}

}
