/*
 * Runs a two-step sign-up screen. The first panel takes a phone number, an SMS code and a password
 * typed twice. The second panel takes a nickname, email, province, city and address, then submits
 * the registration. onCreate builds the province and city lists from a string-array resource,
 * hands them to a picker and registers an SMSSDK event handler. The verify button requests a code
 * and starts a one-second countdown that re-enables it. The province and city fields hold the
 * picker's indices, which are shared by the picker callback, the picker's starting position and
 * the register request.
 */
package com.callezo.fta.module.right.user.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.KeyboardUtils;
import com.callezo.library.utils.RegExpUtil;
import com.mob.MobSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_confirm)
    EditText etConfirm;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tv_province)
    TextView tvProvince;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.ll_required)
    LinearLayout llRequired;
    @BindView(R.id.ll_optional)
    LinearLayout llOptional;

    /**
     * Index into options1Items. City, on the next line, indexes into options2Items.get(province).
     * Both start at 0, so the first province and its first city are used until the user picks.
     */
    private int province = 0;
    private int city = 0;
    /**
     * options1Items holds the province names, and options2Items runs parallel to it. Entry i of
     * options2Items is the city list for province i, so initArea must add to both lists in the
     * same order.
     */
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private OptionsPickerView pvOptions;
    /**
     * Seconds left on the verify-button countdown. initTimer sets it to 60 and each tick lowers it
     * by one on the UI thread.
     */
    private int sec;
    /**
     * A new Timer is made for each code request. It is cancelled when the count runs out or in
     * onDestroy.
     */
    private Timer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArea();
        initPicker();
        initSms();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer stays null until the user first requests a code.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        // Removes every handler registered with SMSSDK, including the one from initSms, so no
        // callback reaches this activity after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void onBackPressed() {
        // From the optional panel, back returns to the required panel. Only from the required
        // panel does it close the activity.
        if (llRequired.getVisibility() == View.GONE) {
            llRequired.setVisibility(View.VISIBLE);
            llOptional.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @OnClick({R.id.iv_left, R.id.tv_province, R.id.tv_city, R.id.tv_verify, R.id.tv_register, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_verify:
                String phone = etPhone.getText().toString();
                if (!RegExpUtil.checkPhone(phone))
                    shortToast("请输入正确的手机号码");
                else {
                    // The button stays disabled so no second code can be requested during the
                    // countdown. The last timer tick re-enables it.
                    tvVerify.setEnabled(false);
                    // The zone is passed as "86". The outcome arrives later in the handler
                    // registered by initSms, not here.
                    SMSSDK.getVerificationCode("86", phone);
                    initTimer();
                }
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_next:
                // Checks only the first panel: a valid phone number, a non-empty password equal to
                // its confirmation, and a non-empty code. The code itself is not checked here; it
                // is sent with the register request.
                if (!RegExpUtil.checkPhone(etPhone.getText().toString()))
                    shortToast("请输入正确的手机号码");
                else {
                    String password = etPwd.getText().toString();
                    String confirm = etConfirm.getText().toString();
                    // The isEmpty test is needed because two empty fields would pass the equals
                    // test alone.
                    if (!TextUtils.isEmpty(password) && TextUtils.equals(password, confirm)) {
                        if (TextUtils.isEmpty(etVerify.getText().toString()))
                            shortToast("请输入验证码");
                        else {
                            KeyboardUtils.closeKeyboard(this);
                            llRequired.setVisibility(View.GONE);
                            llOptional.setVisibility(View.VISIBLE);
                        }
                    } else shortToast("密码为空或不一致");
                }
                break;
            case R.id.tv_province:
            case R.id.tv_city:
                KeyboardUtils.closeKeyboard(this);
                // setSelectOptions reopens the picker on the last chosen province and city.
                if (pvOptions != null) {
                    pvOptions.setSelectOptions(province, city);
                    pvOptions.show();
                }
                break;
        }
    }

    /**
     * Parses each array item into a province and its cities. "A;B,C" gives province "A" with
     * cities [B, C]. "A;B" gives province "A" with the single city [B]. A plain "X" with no ';' is
     * added as both the province and its only city. Text after a second ';' is ignored.
     */
    private void initArea() {
        String[] province = getResources().getStringArray(R.array.province);
        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();
        for (String s : province)
            if (s.contains(";")) {
                options1Items.add(s.split(";")[0]);
                String cities = s.split(";")[1];
                if (cities.contains(",")) {
                    ArrayList<String> temp = new ArrayList<>(Arrays.asList(cities.split(",")));
                    options2Items.add(temp);
                } else {
                    ArrayList<String> temp = new ArrayList<>();
                    temp.add(cities);
                    options2Items.add(temp);
                }
            } else {
                options1Items.add(s);
                ArrayList<String> temp = new ArrayList<>();
                temp.add(s);
                options2Items.add(temp);
            }
    }

    /**
     * Must run after initArea, since setPicker reads both lists. On selection the callback stores
     * the two indices and shows the matching names; the third option is unused.
     */
    private void initPicker() {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                province = options1;
                city = options2;
                tvProvince.setText(options1Items.get(options1));
                tvCity.setText(options2Items.get(options1).get(options2));
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
    }

    /**
     * MobSDK is initialised before the handler is registered. On RESULT_COMPLETE, only the
     * submit-verification-code event shows a toast. Any other result treats data as a Throwable
     * whose message is JSON. Its detail is shown only when status is above 0 and detail is
     * non-empty. A message that is not JSON throws JSONException, which is only logged. Toasts go
     * through runOnUiThread so they run on the UI thread, whatever thread the callback comes on.
     */
    private void initSms() {
        MobSDK.init(context);
        EventHandler handler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shortToast("验证码已发送");
                            }
                        });
                    }
                } else {
                    try {
                        ((Throwable) data).printStackTrace();
                        JSONObject object = new JSONObject(((Throwable) data).getMessage());
                        final String des = object.optString("detail");
                        int status = object.optInt("status");
                        if (status > 0 && !TextUtils.isEmpty(des))
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shortToast(des);
                                }
                            });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(handler);
    }

    /**
     * The first tick runs at once, then one runs every 1000 ms. The first tick shows 60, the next
     * 59, and so on. On the 61st tick sec is 0, so the label and button are restored and the timer
     * is cancelled, about 60 seconds after the request.
     */
    private void initTimer() {
        sec = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sec > 0)
                            tvVerify.setText(sec + "");
                        else {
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
     * Checks the phone, password, code and nickname in that order; the first failure shows a toast
     * and stops. Email and address may be empty. Province and city come from the stored indices,
     * so without a pick the first entries are sent. A response counts as success only when
     * JsonUtils.checkRequest finds "type" equal to 1; the activity then finishes. Otherwise the
     * server's "message" is shown if present, and data_error if not.
     */
    private void register() {
        String phone = etPhone.getText().toString();
        if (!RegExpUtil.checkPhone(phone))
            shortToast("请输入正确的手机号码");
        else {
            String password = etPwd.getText().toString();
            if (TextUtils.isEmpty(password))
                shortToast("请输入密码");
            else {
                String verify = etVerify.getText().toString();
                if (TextUtils.isEmpty(verify))
                    shortToast("请输入验证码");
                else {
                    String name = etName.getText().toString();
                    if (TextUtils.isEmpty(name))
                        shortToast("请输入昵称");
                    else {
                        String email = etEmail.getText().toString();
                        String address = etAddress.getText().toString();
                        HashMap<String, Object> map = new HashMap<>();
                        // The phone number is sent as both the login name and the phone.
                        map.put("member.loginName", phone);
                        map.put("member.phone", phone);
                        map.put("member.password", password);
                        map.put("device", "iOS");
                        map.put("code", verify);
                        map.put("member.name", name);
                        map.put("member.email", email);
                        map.put("member.province", options1Items.get(province));
                        // The city is looked up within the selected province's list, matching how
                        // options2Items is built.
                        map.put("member.city", options2Items.get(province).get(city));
                        map.put("member.area", address);
                        // The request runs on the io scheduler and the result is observed on the
                        // main thread, so the toasts and finish() run on the UI thread.
                        RetrofitUtils.getService().register(map)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<JsonElement>() {
                                    @Override
                                    public void onNext(JsonElement value) {
                                        super.onNext(value);
                                        if (JsonUtils.isNotEmpty(value)) {
                                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                                shortToast("注册成功");
                                                finish();
                                            } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message")))
                                                shortToast(value.getAsJsonObject().get("message").getAsString());
                                            else shortToast(R.string.data_error);
                                        } else shortToast(R.string.data_error);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // Any failure, including a parse error passed to onError,
                                        // shows the same network_error toast after the base
                                        // handling.
                                        shortToast(R.string.network_error);
                                    }
                                });
                    }
                }
            }
        }
    }
}
