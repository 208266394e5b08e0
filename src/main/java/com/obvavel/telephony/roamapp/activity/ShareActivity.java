/*
 * Shows six share rows and, on a tap, sends the share_text string as plain text to one installed
 * app chosen by package name. The first two rows go to the same package, and every other row has
 * its own. When no app in that package can take the share, a toast is shown instead of a launch.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.util.ToastUtil;

/**
 * Shows the share targets; each row hands the share text to its app.
 */
public class ShareActivity extends BaseActivity {
	private TextView weixinFriendText;
	private TextView weixinTimelineText;
	private TextView qqFriendText;
	private TextView qqZoneText;
	private TextView tencentBlogText;
	private TextView sinaBlogText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
	}

	@Override
	public void initWithBundle(Bundle bundle) {
		super.initWithBundle(bundle);
		weixinFriendText = (TextView) findViewById(R.id.tv_shareweixinfriend);
		weixinTimelineText = (TextView) findViewById(R.id.tv_shareweixintimeline);
		qqFriendText = (TextView) findViewById(R.id.tv_shareqqfrinend);
		qqZoneText = (TextView) findViewById(R.id.tv_shareqqzone);
		tencentBlogText = (TextView) findViewById(R.id.tv_sharetecentblog);
		sinaBlogText = (TextView) findViewById(R.id.tv_sharesinablog);
	}

	@Override
	public void initData() {
		super.initData();
		weixinFriendText.setOnClickListener(this);
		weixinTimelineText.setOnClickListener(this);
		qqFriendText.setOnClickListener(this);
		qqZoneText.setOnClickListener(this);
		tencentBlogText.setOnClickListener(this);
		sinaBlogText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == weixinFriendText || v == weixinTimelineText) {
			// Both rows use one package, so they open the same share screen; which of the two was
			// tapped makes no other difference here.
			share("com.tencent.mm");
		} else if (v == qqFriendText) {
			share("com.tencent.mobileqq");
		} else if (v == qqZoneText) {
			share("com.qzone");
		} else if (v == tencentBlogText) {
			share("com.tencent.WBlog");
		} else if (v == sinaBlogText) {
			share("com.sina.weibo");
		}
	}

	/** Hands the share text to the app of that package through ACTION_SEND. */
	private void share(String packageName) {
		// setPackage limits resolution to that package, so no system chooser appears and only that
		// app can receive the text.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(this, R.string.share_app_missing);
		}
	}
}
