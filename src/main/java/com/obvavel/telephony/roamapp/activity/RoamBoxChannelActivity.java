/*
 * Offers a Wi-Fi channel picker with "auto" plus channels 1 to 13. The caller's current channel,
 * read from the "channel" intent extra, is highlighted. The tapped entry goes back under the same
 * "channel" key with RESULT_OK, and the screen then closes. The list is built synchronously in
 * initViews, so the loading dialog opens and closes within that one call.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.SelectListAdapter;
import com.obvavel.telephony.roamapp.adapter.StringAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.dialog.RoamDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 络漫宝信道选择
 */
public class RoamBoxChannelActivity extends BaseHeaderActivity {
    /**
     * Fourteen entries: index 0 is "auto" and index n holds channel n as a string.
     */
    private List<String> channels = new ArrayList<>();
    private StringAdapter adapter = null;
    /**
     * -1 means nothing is highlighted. It stays -1 when there is no extra or when the extra is not
     * in the list, for example "14" or "Auto".
     */
    private int selectedIndex = -1;
    private RoamDialog loadingDialog;
    private String selectedChannel;

    private TextView tipView;
    private RecyclerView channelList;


    /**
     * Returns the string exactly as listed, for example "auto" or "6". setResult comes before
     * finish, so the caller receives the choice.
     */
    private SelectListAdapter.OnItemClickListener itemClickListener = new SelectListAdapter
            .OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent data = new Intent();
            data.putExtra("channel", channels.get(position));
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedChannel = getIntent().getStringExtra("channel");
        setContentView(R.layout.activity_select_wifi);
    }

    @Override
    public void initViews() {
        //设置标题栏属性
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.channel), 18, getResources().getColor(R.color
                .black));

        tipView = (TextView) findViewById(R.id.wifi_select_tip);
        tipView.setVisibility(View.GONE);
        channelList = (RecyclerView) findViewById(R.id.list_recycler_view);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StringAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        loadingDialog = new RoamDialog(this, getString(R.string.loading));
        loadingDialog.show();

        //填充列表
        channels.add("auto");
        // i runs from 1 through 13, adding "1" to "13" after "auto".
        for (int i = 1; i < 14; i++) {
            channels.add("" + i);
        }
        // For example, an extra of "6" gives index 6, and "auto" gives index 0.
        if (!StringUtil.isBlank(selectedChannel)) {
            selectedIndex = channels.indexOf(selectedChannel);
        }
        adapter.addItems(channels);
        channelList.setAdapter(adapter);
        // Called after setAdapter, so the adapter already holds the items it highlights.
        adapter.selectPosition(selectedIndex);
        channelList.setItemAnimator(new DefaultItemAnimator());
        channelList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        loadingDialog.dismiss();
    }


    @Override
    protected void applyStatusBarColor() {
        int statusBarColor = getResources().getColor(R.color.white);
        // Below API 23 the bar uses roam_color instead of white, because dark status-bar icons
        // need API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusBarColor = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(this, statusBarColor);
        StatusBarUtil.setLightMode(this);
    }
}
