/*
 * Works as a menu screen: one click handler is bound to seven ids. The back icon closes the
 * screen, and each of the six tool entries opens its own activity with an explicit Intent.
 */
package com.callezo.fta.module.left.tools;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.callezo.fta.R;
import com.callezo.fta.module.left.tools.calculator.CalculatorActivity;
import com.callezo.fta.module.left.tools.cif.CIFActivity;
import com.callezo.fta.module.left.tools.container.ContainerActivity;
import com.callezo.fta.module.left.tools.fob.FOBActivity;
import com.callezo.fta.module.left.tools.notebook.NotebookActivity;
import com.callezo.fta.module.left.tools.unit.UnitConversionActivity;
import com.callezo.library.module.BaseActivity;

public class ToolActivity extends BaseActivity {

  @OnClick({R.id.iv_left,
      R.id.ll_calculator, R.id.ll_cif, R.id.ll_fob, R.id.ll_container,
      R.id.ll_unit_conversion, R.id.ll_notebook})
  public void onViewClicked(View view) {
    // Only the seven ids named in @OnClick reach this switch, and each has its own case.
    switch (view.getId()) {
      case R.id.iv_left: this.finish(); break;
      case R.id.ll_calculator:  //计算器
        // No Intent flags are set, so ToolActivity stays on the back stack and pressing back in a
        // tool returns here.
        startActivity(new Intent(this, CalculatorActivity.class));
        break;
      case R.id.ll_cif: //CIF
        startActivity(new Intent(this, CIFActivity.class));
        break;
      case R.id.ll_fob: //FOB
        startActivity(new Intent(this, FOBActivity.class));
        break;
      case R.id.ll_container: //集装箱
        startActivity(new Intent(this, ContainerActivity.class));
        break;
      case R.id.ll_unit_conversion: //计量单位转换
        startActivity(new Intent(this, UnitConversionActivity.class));
        break;
      case R.id.ll_notebook: //记事本
        startActivity(new Intent(this, NotebookActivity.class));
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_tool;
  }
}
