/*
 * Signs the user in with the typed name and password. On success it caches the returned user for
 * other screens: the id under "userId", its JSON under "userData" and "isLogin" as true, then
 * closes. The register and forgot-password entries open their own screens.
 */
package com.callezo.fta.module.right.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
 * 登录
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_password)
    EditText etPassword;

    @OnClick({R.id.iv_left, R.id.btn_submit, R.id.tv_register, R.id.tv_forget})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_submit:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(getApplication(), RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(getApplication(), ForgetActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 登录
     */
    private void login() {
        // Name and password go to the server as typed, and its reply decides what the user sees.
        String name = etName.getText().toString();
        String password = etPassword.getText().toString();
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginName", name);
        map.put("passwd", password);
        RetrofitUtils.getService().login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        // Success needs a non-empty reply with "type" 1; the user record then sits
                        // at result.data, and its "id" becomes userId. A failed reply shows the
                        // server's "message" when present, otherwise the generic data error.
                        if (JsonUtils.isNotEmpty(value) && JsonUtils.checkRequest(value, "type", 1)) {
                            String userData = JsonUtils.getObject(value, "result").get("data").toString();
                            Log.d(TAG,userData);
                            // These three keys are what UserActivity reads on resume, so the
                            // profile screen shows this user once login closes.
                            setSpf("userId", JsonUtils.getObject(value, "result").get("data").getAsJsonObject().get("id").getAsInt());
                            setSpf("userData", userData);
                            setSpf("isLogin", true);
                            shortToast("登录成功");
                            finish();
                        } else if (JsonUtils.isNotEmpty(value) && JsonUtils.isNotEmpty(value.getAsJsonObject().get("message"))) {
                            shortToast(value.getAsJsonObject().get("message").getAsString());
                        } else {
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures go to BaseObserver first, then the network error
                        // toast is shown.
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }
}
