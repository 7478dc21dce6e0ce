/*
 * Collects free-text feedback from an EditText and posts it, with the stored user id, to the
 * feedback endpoint through Retrofit and RxJava. The submit button triggers sendFeedback, which
 * checks the text, sends the request on the io scheduler and handles the JSON reply on the main
 * thread. A reply whose type equals 1 shows a success toast and closes the screen. Any other reply
 * or a failed request leaves the screen open so the user can retry.
 */
package com.callezo.fta.module.right.user.setting;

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

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.et_feedback)
    EditText etFeedback;

    /**
     * Butter Knife routes both the back icon and the submit button here, and the back icon closes
     * the screen without sending anything.
     */
    @OnClick({R.id.iv_left, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_submit:
                sendFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void sendFeedback() {
        String feedback = etFeedback.getText().toString();
        // TextUtils.isEmpty rejects only null or zero-length text, so whitespace-only feedback is
        // still sent.
        if (TextUtils.isEmpty(feedback)) {
            shortToast("请输入反馈内容");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("userid", getSpf("userId", -1));
            map.put("content", feedback);
            // The request runs on the io scheduler while callbacks are delivered on the main
            // thread, where the toasts and finish() run.
            RetrofitUtils.getService().feedback(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<JsonElement>() {
                        @Override
                        public void onNext(JsonElement value) {
                            super.onNext(value);
                            if (JsonUtils.isNotEmpty(value)) {
                                if (JsonUtils.checkRequest(value, "type", 1)) {
                                    shortToast("发送成功");
                                    finish();
                                } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message"))) {
                                    shortToast(value.getAsJsonObject().get("message").getAsString());
                                } else {
                                    shortToast(R.string.data_error);
                                }
                            } else {
                                shortToast(R.string.data_error);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            shortToast(R.string.network_error);
                        }
                    });
        }
    }
}
