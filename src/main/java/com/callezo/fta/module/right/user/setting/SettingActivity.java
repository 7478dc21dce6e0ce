/*
 * The settings screen, whose layout BaseActivity sets from getLayoutId. The back icon closes it,
 * and the logout entry resets the stored login, then closes this screen and any UserActivity that
 * is still referenced.
 */
package com.callezo.fta.module.right.user.setting;

import android.view.View;

import butterknife.OnClick;

import com.callezo.fta.R;
import com.callezo.fta.module.right.user.UserActivity;
import com.callezo.library.module.BaseActivity;

/**
 * 设置: log out.
 */
public class SettingActivity extends BaseActivity {

    @OnClick({R.id.iv_left, R.id.tv_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_logout:
                // Logout resets three stored settings: userId to -1, userData to empty text and
                // isLogin to false. setSpf keeps them as int, string and boolean.
                setSpf("userId", -1);
                setSpf("userData", "");
                setSpf("isLogin", false);
                // The null check skips finishing when the static reference is unset; otherwise the
                // user page is closed too, so going back after logout does not land on it.
                if (UserActivity.activity != null) {
                    UserActivity.activity.finish();
                }
                shortToast("已退出登录");
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
