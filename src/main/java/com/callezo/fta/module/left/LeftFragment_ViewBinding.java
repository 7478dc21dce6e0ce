/*
 * Connects LeftFragment to the views of its inflated layout and later disconnects them. The
 * constructor looks each view up by id in source, stores it in a field of the target fragment, and
 * groups numbered views into three lists. It also gives four views a debouncing click listener
 * that forwards the clicked view to target.onViewClicked, so that handler must tell them apart by
 * the view's id. unbind() must come after construction and may run only once: it clears the
 * fragment's view fields and detaches the four listeners.
 */
package com.callezo.fta.module.left;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callezo.fta.R;

/**
 * Each required lookup is given a description such as "field 'tv_date'", which Butterknife uses in
 * its error when the id is missing from the layout or the view has the wrong type.
 */
public class LeftFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private LeftFragment target;

  /**
   * Each of these four fields holds a clicked view so unbind() can detach its listener.
   */
  private View rlToolsView;

  private View rlTimesView;

  private View rlExchangeView;

  private View ivShareView;

  @UiThread
  public LeftFragment_ViewBinding(final LeftFragment target, View source) {
    this.target = target;

    View view;
    target.vParent = Utils.findRequiredView(source, R.id.v_parent, "field 'vParent'");
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_wind = Utils.findRequiredViewAsType(source, R.id.tv_wind, "field 'tv_wind'", TextView.class);
    target.ivWeather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'ivWeather'", ImageView.class);
    target.rv_tools = Utils.findRequiredViewAsType(source, R.id.rv_tools, "field 'rv_tools'", RecyclerView.class);
    // The local view is reused for each clickable view, so its copy in the matching field is the
    // only reference unbind has to that view.
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'onViewClicked'");
    ivShareView = view;
    // The anonymous listener keeps a reference to the final target, so it must be removed in
    // unbind to release the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tools, "method 'onViewClicked'");
    rlToolsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_times, "method 'onViewClicked'");
    rlTimesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_exchange, "method 'onViewClicked'");
    rlExchangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // List order follows the arguments: index 0 is tv_temperature, index 1 is tv_weather, and
    // indexes 2 to 7 are tv_0 to tv_5.
    target.tv_weathers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_0, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_3, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_4, "field 'tv_weathers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_5, "field 'tv_weathers'", TextView.class));
    // Three image views: index i is iv_i, from 0 to 2.
    target.iv_weathers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.iv_0, "field 'iv_weathers'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'iv_weathers'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_2, "field 'iv_weathers'", ImageView.class));
    // Twenty text views in order: index i is the view tv_ followed by i as two digits, so index 7
    // is tv_07 and index 19 is tv_19.
    target.tv_others = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_00, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_01, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_02, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_03, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_04, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_05, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_06, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_07, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_08, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_09, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_10, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_11, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_12, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_13, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_14, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_15, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_16, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_17, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_18, "field 'tv_others'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_19, "field 'tv_others'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    LeftFragment target = this.target;
    // A second call finds target already null and fails here instead of detaching listeners from
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later call, even one during the rest of this method, hits
    // the guard above.
    this.target = null;

    // The fragment's fields are nulled so it holds no views after unbind; code reading them
    // afterwards gets null.
    target.vParent = null;
    target.tv_date = null;
    target.tv_wind = null;
    target.ivWeather = null;
    target.rv_tools = null;
    target.tv_weathers = null;
    target.iv_weathers = null;
    target.tv_others = null;

    // Each listener is detached before its field is cleared, since the field is the only reference
    // left to the view.
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    rlToolsView.setOnClickListener(null);
    rlToolsView = null;
    rlTimesView.setOnClickListener(null);
    rlTimesView = null;
    rlExchangeView.setOnClickListener(null);
    rlExchangeView = null;
  }
}
