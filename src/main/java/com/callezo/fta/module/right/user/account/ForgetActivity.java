/*
 * Resets a forgotten password by phone. The user asks for an SMS code, which starts a 60-second
 * countdown on the code button, then submits phone, code and new password to the server. The SMS
 * SDK event handler is registered in onCreate, and both it and the countdown timer are torn down
 * in onDestroy, so neither outlives the screen. Input is checked step by step, and each failed
 * check stops with a toast naming the field.
 */
package com.callezo.fta.module.right.user.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.RegExpUtil;
import com.mob.MobSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_verify)
    EditText tvVerify;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.et_password)
    EditText etPassword;

    @OnClick({R.id.iv_left, R.id.tv_submit, R.id.tv_verify})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_submit:
                forget();
                break;
            // The button is disabled before the code is requested so it cannot be tapped again
            // until the countdown re-enables it. "86" is the country code sent with the number.
            case R.id.tv_verify:
                String phone = etPhone.getText().toString();
                if (!RegExpUtil.checkPhone(phone)) {
                    shortToast("请输入正确的手机号码");
                } else {
                    tvVerify.setEnabled(false);
                    SMSSDK.getVerificationCode("86", phone);
                    initTimer();
                }
                break;
        }
    }

    /**
     * sec holds the seconds left on the code button. timer drives the countdown and is cancelled
     * both when the count runs out and in onDestroy.
     */
    private int sec;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSms();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is still null if no code was ever requested on this screen.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    private void initSms() {
        MobSDK.init(context);
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // The SDK reports results through this callback. Toasts are posted with
                // runOnUiThread so they show on the main thread whichever thread delivers the
                // event.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // Only a successful EVENT_SUBMIT_VERIFICATION_CODE is confirmed to the user;
                    // other successful events are ignored.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                shortToast("验证码已发送");
                            }
                        });
                    }
                } else {
                    // On failure, data is cast to a Throwable whose message is parsed as JSON, and
                    // a toast shows its "detail" only when "status" is positive and detail is
                    // non-empty. A message that is not JSON raises JSONException, which is only
                    // printed, so no toast appears.
                    try {
                        Throwable throwable = (Throwable) data;
                        throwable.printStackTrace();
                        JSONObject object = new JSONObject(throwable.getMessage());
                        final String des = object.optString("detail");
                        int status = object.optInt("status");
                        if (status > 0 && !TextUtils.isEmpty(des)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shortToast(des);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        };
        SMSSDK.registerEventHandler(eh);
    }

    private void initTimer() {
        // The first tick runs at once and then one runs every second. Ticks show 60, 59 down to 1;
        // the 61st, about 60 seconds in, sees 0, restores the label, re-enables the button and
        // cancels the timer.
        sec = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sec > 0) {
                            tvVerify.setText(sec + "");
                        } else {
                            tvVerify.setText(R.string.get_verify);
                            tvVerify.setEnabled(true);
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                        }
                        // Counted down on the UI thread, where it is read, so no value is skipped.
                        sec--;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Checks run in order of phone format, code, then password, and the request is sent only when
     * all three pass.
     */
    private void forget() {
        String phone = etPhone.getText().toString();
        if (!RegExpUtil.checkPhone(phone)) {
            shortToast("请输入正确的手机号码");
        } else {
            String verify = etVerify.getText().toString();
            if (TextUtils.isEmpty(verify)) {
                shortToast("请输入验证码");
            } else {
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    shortToast("请输入密码");
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("loginName", phone);
                    map.put("code", verify);
                    map.put("passwd", password);
                    map.put("device", "iOS");
                    // A reply with "type" 1 means success: a toast, then the screen closes.
                    // Otherwise the server's "message" is shown when present, else the generic
                    // data error.
                    RetrofitUtils.getService().forgetPasswdByPhone(map)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<JsonElement>() {
                                @Override
                                public void onNext(JsonElement value) {
                                    super.onNext(value);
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

                                // A transport failure is passed to BaseObserver first, then
                                // reported with the network error toast.
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    shortToast(R.string.network_error);
                                }
                            });
                }
            }
        }
    }
}
