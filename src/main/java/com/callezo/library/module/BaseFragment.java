/*
 * Gives fragments a shared lifecycle. onCreateView first takes the host activity as context, then
 * inflates the layout a subclass names and binds its views with ButterKnife before the two init
 * hooks run, so both hooks can use bound fields. onDestroyView releases that binding. The
 * preference, toast and window helpers all use the context or host activity, so they belong after
 * onCreateView.
 */
package com.callezo.library.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the two pages: inflates getLayoutId(), binds its views, then runs initData() and
 * initView(view).
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the hooks run, so initData and initView can already use context and the
        // helpers that read it.
        context = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        // Kept so onDestroyView can release exactly this binding.
        unbinder = ButterKnife.bind(this, view);
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here means a later onCreateView binds afresh against the new view.
        unbinder.unbind();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView(View view);

    /**
     * Hands the host context to the activity's static preference helper.
     */
    public <T> T getSpf(String key, T defValue) {
        return BaseActivity.getSpf(context, key, defValue);
    }

    public void setSpf(String key, Object value) {
        BaseActivity.setSpf(context, key, value);
    }

    public void shortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void shortToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Dims (below 1) or restores (1) the window behind a popup. */
    protected void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }
}
