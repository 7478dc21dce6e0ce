/*
 * Shows the signed-in member's points page. It has three parts: a header built from the cached
 * user and credit JSON in preferences, a paged list of point records filtered by a tab, and a
 * recharge flow that buys points. Every history load goes through integralHistory, which reads the
 * shared type and page fields. Tab taps, pull-to-refresh, onResume and a confirmed payment reset
 * page to 1, while scrolling to the end raises it. Recharge runs orderInformation, then payV2 on a
 * worker thread, then mHandler on the main thread, then paySuccess, which refreshes the user and
 * the list.
 */
package com.callezo.fta.module.right.user.integral;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.callezo.fta.R;
import com.callezo.fta.module.main.RuleActivity;
import com.callezo.fta.module.right.demand.add.DemandAddActivity;
import com.callezo.fta.module.right.user.Credit;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.util.Constants;
import com.callezo.fta.util.alipay.PayResult;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.CircleTransform;
import com.callezo.library.widget.EndlessRecyclerOnScrollListener;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分兑换点
 */

public class IntegralActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_min)
    TextView tvMin;
    @BindView(R.id.tv_max)
    TextView tvMax;
    @BindView(R.id.sb_exp)
    SeekBar sbExp;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_income)
    TextView tvIncome;
    @BindView(R.id.tv_expenditure)
    TextView tvExpenditure;
    @BindView(R.id.rv_integral)
    RecyclerView rvIntegral;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_result)
    TextView tvResult;

    /**
     * Starts at 3, the value the tv_all tab sets; 1 goes with tv_income and 2 with tv_expenditure,
     * and the value is sent as the "type" request field.
     */
    private int type = 3;//交易类型
    /**
     * Shared by every history load. A value of 1 makes integralHistory clear the list before
     * requesting; higher values append.
     */
    private int page = 1;//页数
    private List<IntegralRecord> records;//积分记录
    private IntegralRecordAdapter irAdapter;//积分记录适配器

    private int level = 0;//会员等级
    /**
     * orderInformation reads this field rather than taking a parameter, so each click path sets it
     * first.
     */
    private float money = 0;//充值金额

    /**
     * Handles the header buttons, the two fixed recharge amounts, the custom-amount pay button and
     * the three history tabs.
     */
    @OnClick({R.id.iv_left, R.id.iv_help, R.id.iv_right, R.id.ll_10, R.id.ll_50, R.id.tv_pay, R.id.tv_all, R.id.tv_income, R.id.tv_expenditure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_help:
                // The rule screen is opened with the extra "from" set to 1.
                startActivity(new Intent(getApplication(), RuleActivity.class).
                        putExtra("from", 1));
                break;
            case R.id.iv_right:
                startActivity(new Intent(getApplication(), DemandAddActivity.class));
                break;
            case R.id.ll_10:
                money = 10;
                orderInformation();
                break;
            case R.id.ll_50:
                money = 50;
                orderInformation();
                break;
            case R.id.tv_pay:
                // An empty field gives 0, which skips the order request entirely.
                String s = etMoney.getText().toString();
                money = TextUtils.isEmpty(s) ? 0 : Float.valueOf(s);
                if (money > 0) {
                    orderInformation();
                }
                break;
            case R.id.tv_all:
                // Tapping the tab that is already selected does nothing. Otherwise page goes back
                // to 1 so integralHistory drops the old filter's rows, and the chosen tab turns
                // deep grey while the others turn light grey.
                if (type != 3) {
                    type = 3;
                    page = 1;
                    tvAll.setTextColor(getResources().getColor(R.color.textDeepGrey));
                    tvIncome.setTextColor(getResources().getColor(R.color.textLightGrey));
                    tvExpenditure.setTextColor(getResources().getColor(R.color.textLightGrey));
                    integralHistory();
                }
                break;
            case R.id.tv_income:
                if (type != 1) {
                    type = 1;
                    page = 1;
                    tvAll.setTextColor(getResources().getColor(R.color.textLightGrey));
                    tvIncome.setTextColor(getResources().getColor(R.color.textDeepGrey));
                    tvExpenditure.setTextColor(getResources().getColor(R.color.textLightGrey));
                    integralHistory();
                }
                break;
            case R.id.tv_expenditure:
                if (type != 2) {
                    type = 2;
                    page = 1;
                    tvAll.setTextColor(getResources().getColor(R.color.textLightGrey));
                    tvIncome.setTextColor(getResources().getColor(R.color.textLightGrey));
                    tvExpenditure.setTextColor(getResources().getColor(R.color.textDeepGrey));
                    integralHistory();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header is filled only when cached user JSON exists. The credit block is nested
        // inside, so credit is never shown without a user.
        String userData = getSpf("userData", "");
        if (!TextUtils.isEmpty(userData)) {
            User user = new Gson().fromJson(userData, User.class);
            if (!TextUtils.isEmpty(user.getHeadimg())) {
                Picasso.with(context)
                        .load(user.getHeadimg())
                        .error(R.mipmap.user_default)
                        .transform(new CircleTransform())
                        .into(ivHead);
            }
            tvName.setText(user.getName());
            tvIntegral.setText("拥有积分：" + user.getScore() + "分");

            String userCredit = getSpf("userCredit", "");
            if (!TextUtils.isEmpty(userCredit)) {
                Credit credit = new Gson().fromJson(userCredit, Credit.class);
                // A negative experience value hides the bar, shows the raw value in tvMin and
                // blanks tvMax. In that branch tvLevel and level keep their previous values.
                if (user.getCreditExp() < 0) {
                    sbExp.setVisibility(View.GONE);
                    tvMin.setText(user.getCreditExp() + "");
                    tvMax.setText("");
                } else {
                    sbExp.setVisibility(View.VISIBLE);
                    tvMin.setText(credit.getMinExp() + "");
                    tvMax.setText(credit.getMaxExp() + "");
                    tvLevel.setText(credit.getLevel() + "");
                    level = credit.getLevel();

                    // The bar is zero-based over the current level's span. For example, min 100,
                    // max 300 and exp 180 give max 200 and progress 80.
                    sbExp.setMax(credit.getMaxExp() - credit.getMinExp());
                    sbExp.setProgress(user.getCreditExp() - credit.getMinExp());
                }
            }
        }

        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The preview is 50 points per unit entered: "4" shows "200积分". Any value below 1,
                // such as "0", is rewritten to "1" and previews 50.
                String result = s.toString();
                if (TextUtils.isEmpty(result)) {
                    tvResult.setText("");
                } else {
                    int money = Integer.valueOf(result);
                    if (money < 1) {
                        // setText re-enters this watcher with "1", which passes the check and sets
                        // the same preview again.
                        etMoney.setText("1");
                        money = 1;
                    }
                    tvResult.setText(money * 50 + "积分");
                }
            }
        });

        records = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rvIntegral.setLayoutManager(llm);

        // Pull-to-refresh reloads from the first page. The spinner is stopped in both of
        // integralHistory's result callbacks.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                integralHistory();
            }
        });

        rvIntegral.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int currentPage) {
                // Paging uses the activity's own counter, not the currentPage argument.
                // integralHistory lowers it again if the server reports nothing more to load.
                page++;
                integralHistory();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded from page 1, so the pages already shown are not appended again.
        page = 1;
        integralHistory();
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout that holds the views bound by the @BindView fields above.
        return R.layout.activity_integral;
    }

    /**
     * Tags the message that carries a payment result from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payV2's runnable puts in the message.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();//result: 交易上下文数据
                    String resultStatus = payResult.getResultStatus();//resultStatus: "9000"，则代表支付成功

                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i(TAG, resultInfo);
                        // 判断resultStatus 为9000则代表支付成功
                        JsonObject jo = new Gson().fromJson(resultInfo, JsonObject.class);
                        // The order number is read from alipay_trade_app_pay_response.out_trade_no
                        // in the result JSON and sent to the server so it can mark the order paid.
                        paySuccess(jo.get("alipay_trade_app_pay_response").getAsJsonObject().get("out_trade_no").getAsString());

                        Toast.makeText(IntegralActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IntegralActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Takes the order string produced by the server in orderInformation and hands it to PayTask.
     * The result is delivered back through mHandler rather than returned.
     */
    public void payV2(final String orderInfo) {

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(IntegralActivity.this);
                //传入orderInfo
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result leaves the worker thread only as a message, so no view is touched off
                // the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取下单生成的订单信息
     */
    private void orderInformation() {
        // The tv_pay path already filters out non-positive amounts, but the fixed-amount paths and
        // this check keep the request from going out with 0.
        if (money <= 0) {
            shortToast("请输入需要充值的金额");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            // The member id comes from preferences, with -1 as the default when none is stored.
            map.put("memberId", getSpf("userId", -1));
            map.put("money", money);

            RetrofitUtils.getService().paymentId(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<JsonElement>() {
                        @Override
                        public void onNext(JsonElement value) {
                            super.onNext(value);
                            if (JsonUtils.isNotEmpty(value)) {
                                // The payable order string sits at result.data in the reply. It
                                // starts payment only when the reply is non-empty.
                                String orderInfo = value.getAsJsonObject().get("result").getAsJsonObject().get("data").getAsString();
                                Log.i(TAG, orderInfo);
                                payV2(orderInfo);
                            }
                        }
                    });
        }
    }

    /**
     * 积分记录
     */
    private void integralHistory() {
        // On the first page, the old rows are removed and the adapter is notified before the
        // request. The list therefore empties at once even if the reply brings no rows.
        if (page == 1) {
            records.clear();
            if (irAdapter != null) {
                irAdapter.notifyDataSetChanged();
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("memberId", getSpf("userId", -1));
        map.put("page", page);
        map.put("rows", Constants.PAGE_SIZE);

        RetrofitUtils.getService().score(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        // The refresh spinner is stopped before any parsing, so it ends on both
                        // good and empty replies.
                        srl.setRefreshing(false);
                        super.onNext(value);

                        if (JsonUtils.isNotEmpty(value)) {
                            List<IntegralRecord> temp = new Gson().fromJson(
                                    value.getAsJsonObject().get("rows"),
                                    new TypeToken<List<IntegralRecord>>() {
                                    }.getType());

                            // When a later page is requested but the list already holds total
                            // records, the increment from onLoadMore is undone and nothing is
                            // appended. For example, with 25 held and total 25, a request for page
                            // 4 sets page back to 3.
                            if (page > 1 && value.getAsJsonObject().get("total").getAsInt() <= records.size()) {
                                page--;
                            } else if (temp != null && temp.size() != 0) {
                                records.addAll(temp);
                                // The adapter is built on the first non-empty reply and receives
                                // that reply's syspoint. Later replies only change the records
                                // list and notify, so syspoint is read just once.
                                if (irAdapter == null) {
                                    irAdapter = new IntegralRecordAdapter(
                                            context, records,
                                            value.getAsJsonObject().get("syspoint").getAsInt());
                                    rvIntegral.setAdapter(irAdapter);
                                } else {
                                    irAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, only the spinner and a toast are handled; page and records
                        // stay as they are.
                        srl.setRefreshing(false);
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * 充值成功后修改支付状态
     */
    private void paySuccess(String id) {

        // Runs after a successful payment result, with the order number taken from it.
        RetrofitUtils.getService().eidtState(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // When JsonUtils.checkRequest accepts the reply with "type" and 1, the
                            // header is reloaded and the history restarts from page 1 so the new
                            // points show. Otherwise the server's message is shown if present, and
                            // a generic data error if not.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                userInformation();
                                page = 1;
                                integralHistory();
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
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * 加载用户信息
     */
    private void userInformation() {
        // Fetches the member again and overwrites both cached JSON strings. Later screens, and
        // onCreate on the next visit, then read the updated score and credit.
        RetrofitUtils.getService().queryUserMes(getSpf("userId", -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            setSpf("userData",
                                    value.getAsJsonObject().get("member").toString());
                            // The new credit is stored first, so the level below is drawn from it.
                            setSpf("userCredit",
                                    value.getAsJsonObject().get("credit").toString());
                            // The header is rebuilt from the strings just stored, with the same
                            // steps onCreate uses.
                            String userData = getSpf("userData", "");
                            if (!TextUtils.isEmpty(userData)) {
                                User user = new Gson().fromJson(userData, User.class);
                                if (!TextUtils.isEmpty(user.getHeadimg())) {
                                    Picasso.with(context)
                                            .load(user.getHeadimg())
                                            .error(R.mipmap.user_default)
                                            .transform(new CircleTransform())
                                            .into(ivHead);
                                }
                                tvName.setText(user.getName());
                                tvIntegral.setText("拥有积分：" + user.getScore() + "分");

                                String userCredit = getSpf("userCredit", "");
                                if (!TextUtils.isEmpty(userCredit)) {
                                    Credit credit = new Gson().fromJson(userCredit, Credit.class);
                                    tvMin.setText(credit.getMinExp() + "");
                                    tvMax.setText(credit.getMaxExp() + "");
                                    tvLevel.setText(credit.getLevel() + "");

                                    // Uses the same zero-based bar mapping as onCreate: max is the
                                    // level span and progress is the distance above the level's
                                    // minimum.
                                    sbExp.setMax(credit.getMaxExp() - credit.getMinExp());
                                    sbExp.setProgress(user.getCreditExp() - credit.getMinExp());
                                }
                            }
                        }
                    }
                });
    }
}
