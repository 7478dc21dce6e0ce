/*
 * Binds and releases the single CheckBox of a month-grid cell: the constructor finds cb_day in the
 * inflated item view and stores it on the holder, and unbind clears both references.
 */
package com.callezo.fta.module.right.user.integral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callezo.fta.R;

public class SignInActivity$MonthAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SignInActivity.MonthAdapter.ViewHolder target;

  @UiThread
  public SignInActivity$MonthAdapter$ViewHolder_ViewBinding(
      SignInActivity.MonthAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cb_day = Utils.findRequiredViewAsType(source, R.id.cb_day, "field 'cb_day'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity.MonthAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call fails here instead of touching the holder
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_day = null;
  }
}
