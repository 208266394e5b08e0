/*
 * Base for all fragments. onCreateView inflates getLayoutId into rootView and then runs the init
 * hooks. findViewById searches that root view, so it only works once onCreateView has run. The
 * per-fragment presenter has its pending work cleared in onDestroy.
 */
package com.obvavel.telephony.roamapp.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obvavel.telephony.roamapp.handler.MessageCallback;
import com.obvavel.telephony.roamapp.handler.WeakHandler;

/**
 * Base of every fragment. getLayoutId gives the layout to inflate. Once the view exists, initViews,
 * initWithSavedState, initWithBundle (with the arguments) and initData run, in that order.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageCallback {

    protected WeakHandler<BaseFragment> presenter = new WeakHandler<BaseFragment>(this);

    /**
     * Null until onCreateView assigns it, so findViewById called earlier throws a
     * NullPointerException.
     */
    private View rootView;

    /** The layout resource of this fragment. */
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        // savedInstanceState is null on the first creation.
        initWithSavedState(savedInstanceState);
        // getArguments returns null when no arguments were set.
        initWithBundle(getArguments());
        initData();
        return rootView;
    }

    public void initViews() {
    }

    public void initWithSavedState(Bundle savedInstanceState) {
    }

    public void initWithBundle(Bundle bundle) {
    }

    public void initData() {
    }

    /** Hook for a fragment that sets up a header of its own. */
    protected void initHeader() {
    }

    /** Hands arguments to a fragment that already has its view, such as one declared in a layout. */
    public void applyArguments(Bundle arguments) {
        // Only initWithBundle runs again; initViews and initData are not repeated.
        initWithBundle(arguments);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked. Asking for the wrong view type fails with a ClassCastException at
        // the caller's assignment, not here.
        return (T) rootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        // getActivity is null while the fragment is detached. If the host is not a BaseActivity,
        // the cast throws.
        return (BaseActivity) getActivity();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.removeCallbacksAndMessages(null);
    }
}
