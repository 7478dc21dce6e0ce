/*
 * Changes the logged-in user's password. It checks that the old, new and confirmation fields are
 * filled and that new and confirmation match, then sends the old and new password with the cached
 * user id. A successful reply closes the screen; otherwise the server's message or a generic error
 * is shown.
 */
package com.callezo.fta.module.right.user.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 修改密码
 */
public class PasswordActivity extends BaseActivity {

    @BindView(R.id.et_old)
    EditText etOld;
    @BindView(R.id.et_new)
    EditText etNew;
    @BindView(R.id.et_confirm)
    EditText etConfirm;

    @OnClick({R.id.iv_left, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_submit:
                changePassword();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    private void changePassword() {
        String old = etOld.getText().toString();
        // Checks run in field order and stop at the first failure, so each tap shows at most one
        // validation toast.
        if (TextUtils.isEmpty(old)) {
            shortToast("请输入原密码");
        } else {
            String password = etNew.getText().toString();
            if (TextUtils.isEmpty(password)) {
                shortToast("请输入新密码");
            } else {
                String confirm = etConfirm.getText().toString();
                if (TextUtils.isEmpty(confirm)) {
                    shortToast("请输入确认密码");
                } else {
                    // TextUtils.equals compares the text content, so two typed copies of the same
                    // password match.
                    if (!TextUtils.equals(password, confirm)) {
                        shortToast("新密码与确认密码不一致");
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        // The id comes from the cached login; with nobody logged in it reads -1
                        // and is sent as is.
                        map.put("id", getSpf("userId", -1));
                        map.put("oldPasswd", old);
                        map.put("newPasswd", password);
                        RetrofitUtils.getService().updatePasswd(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<JsonElement>() {
                                    @Override
                                    public void onNext(JsonElement value) {
                                        super.onNext(value);
                                        // "type" 1 means success: a toast, then the screen closes.
                                        // A non-empty reply with another type shows the server's
                                        // "message" if present, else the data error, and an empty
                                        // reply also shows the data error.
                                        if (JsonUtils.isNotEmpty(value)) {
                                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                                shortToast("密码修改成功");
                                                finish();
                                            } else {
                                                if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message"))) {
                                                    shortToast(value.getAsJsonObject().get("message").getAsString());
                                                } else {
                                                    shortToast(R.string.data_error);
                                                }
                                            }
                                        } else {
                                            shortToast(R.string.data_error);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The failure reaches BaseObserver first, then the network
                                        // error toast is shown.
                                        super.onError(e);
                                        shortToast(R.string.network_error);
                                    }
                                });
                    }
                }
            }
        }
    }
}
