/*
 * Base for all activities. Each instance is registered with ActivityStack from onCreate until
 * onDestroy, and the status bar is coloured on creation. The init hooks run whenever a content
 * view is set. Helper methods start other screens with optional extras and various task flags. The
 * per-instance presenter has its pending work cleared when the activity is destroyed.
 */
package com.obvavel.telephony.roamapp.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.handler.MessageCallback;
import com.obvavel.telephony.roamapp.handler.WeakHandler;
import com.obvavel.telephony.roamapp.helper.ActivityStack;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

/**
 * Base of every screen. Setting the content view runs initViews, initWithBundle (with the intent
 * extras) and initData, in that order. Messages sent through presenter arrive in onMessage.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageCallback {

    protected WeakHandler<BaseActivity> presenter = new WeakHandler<BaseActivity>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        // This runs on every creation, before the subclass sets its content view. Subclasses
        // override applyStatusBarColor to change or skip the colouring.
        applyStatusBarColor();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The hooks run after super.setContentView has inflated the layout, so initViews can find
        // views. A subclass that sets a content view twice runs every hook twice.
        initAll();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initAll();
    }

    private void initAll() {
        initViews();
        // getExtras returns null when the intent carries no extras, so initWithBundle overrides
        // must handle a null bundle.
        initWithBundle(getIntentExtras());
        initData();
    }

    public void initViews() {
    }

    public void initWithBundle(Bundle bundle) {
    }

    public void initData() {
    }

    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.roam_color));
    }

    public Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onMessage(Message msg) {
    }

    private Intent intentFor(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // With null extras, the intent is left without any extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public void startActivityWithExtras(Class<?> cls, Bundle extras) {
        startActivity(intentFor(cls, extras));
    }

    public void startActivityForResultWithExtras(Class<?> cls, int requestCode, Bundle extras) {
        startActivityForResult(intentFor(cls, extras), requestCode);
    }

    public void startActivityAndFinish(Class<?> cls, Bundle extras) {
        startActivity(intentFor(cls, extras));
        // The current screen finishes right after the start call, so Back does not return to it.
        finish();
    }

    /** Starts the screen as the root of a new task, closing every other screen of the app. */
    public void startActivityNewTask(Class<?> cls, Bundle extras) {
        startActivity(intentFor(cls, extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void startActivityClearTop(Class<?> cls, Bundle extras) {
        // If cls is already in the task, the screens above it are closed rather than a second copy
        // being stacked.
        startActivity(intentFor(cls, extras).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages and callbacks are dropped before the activity leaves ActivityStack.
        presenter.removeCallbacksAndMessages(null);
        ActivityStack.removeActivity(this);
    }
}
