/*
 * Chooses the title and body text once from the "from" extra; the back icon closes the screen.
 */
package com.callezo.fta.module.main;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callezo.fta.R;
import com.callezo.library.module.BaseActivity;

/**
 * Rules: extra "from" 0 shows the publishing rules, 1 the points rules.
 */
public class RuleActivity extends BaseActivity {

    @BindView(R.id.tv_center)
    TextView tvCenter;
    @BindView(R.id.tv_rule)
    TextView tvRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only 1 selects the points rules. A missing extra reads as 0, and any other value, such
        // as 2, falls through to the publishing rules.
        if (getIntent().getIntExtra("from", 0) == 1) {
            tvCenter.setText(R.string.rule_integral_title);
            tvRule.setText(R.string.rule_integral);
        } else {
            tvCenter.setText(R.string.rule_publish_title);
            tvRule.setText(R.string.rule_publish);
        }
    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rule;
    }
}
