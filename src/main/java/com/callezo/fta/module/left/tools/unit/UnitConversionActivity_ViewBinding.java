/*
 * Connects UnitConversionActivity's annotated fields and its onViewClicked handler to the views of
 * its layout, and undoes that on unbind. The constructor finds each required view, stores the
 * seven fields on the target, and routes taps on four views to onViewClicked. It also keeps those
 * four views so unbind can later clear their listeners. unbind clears everything once and throws
 * if called again.
 */
package com.callezo.fta.module.left.tools.unit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callezo.fta.R;

public class UnitConversionActivity_ViewBinding implements Unbinder
{
	private UnitConversionActivity target;

	private View tvTypeView;
	private View ivLeftView;
	private View llDetailView;
	private View btnCalculateView;

	@UiThread
	public UnitConversionActivity_ViewBinding(UnitConversionActivity target)
	{
		// Uses the window's decor view as the search root, so the activity's content must already
		// be set when this runs.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public UnitConversionActivity_ViewBinding(final UnitConversionActivity target, View source)
	{
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tvType, "field 'tvType' and method 'onViewClicked'");
		target.tvType = Utils.castView(view, R.id.tvType, "field 'tvType'", TextView.class);
		tvTypeView = view;
		// ButterKnife's DebouncingOnClickListener drops a repeated tap that lands before the
		// previous one has been dispatched, then forwards the view to onViewClicked.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClicked(p0);
			}
		});
		target.etBefore = Utils.findRequiredViewAsType(source, R.id.etBefore, "field 'etBefore'", EditText.class);
		target.tvBeforeUnit = Utils.findRequiredViewAsType(source, R.id.tvBeforeUnit, "field 'tvBeforeUnit'", TextView.class);
		target.tvFlagBefore = Utils.findRequiredViewAsType(source, R.id.tvFlagBefore, "field 'tvFlagBefore'", TextView.class);
		target.tvFlagAfter = Utils.findRequiredViewAsType(source, R.id.tvFlagAfter, "field 'tvFlagAfter'", TextView.class);
		target.tvAfter = Utils.findRequiredViewAsType(source, R.id.tvAfter, "field 'tvAfter'", TextView.class);
		target.tvAfterUnit = Utils.findRequiredViewAsType(source, R.id.tvAfterUnit, "field 'tvAfterUnit'", TextView.class);
		view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
		ivLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.llDetail, "method 'onViewClicked'");
		llDetailView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btnCalculate, "method 'onViewClicked'");
		btnCalculateView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		UnitConversionActivity target = this.target;
		// Clearing target before the field resets makes a second unbind call hit this throw
		// instead of nulling fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvType = null;
		target.etBefore = null;
		target.tvBeforeUnit = null;
		target.tvFlagBefore = null;
		target.tvFlagAfter = null;
		target.tvAfter = null;
		target.tvAfterUnit = null;

		// Removing each listener releases the anonymous class's reference to the activity before
		// the stored view is dropped.
		tvTypeView.setOnClickListener(null);
		tvTypeView = null;
		ivLeftView.setOnClickListener(null);
		ivLeftView = null;
		llDetailView.setOnClickListener(null);
		llDetailView = null;
		btnCalculateView.setOnClickListener(null);
		btnCalculateView = null;
	}
}
