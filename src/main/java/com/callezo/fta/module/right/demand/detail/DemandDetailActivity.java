/*
 * Shows one Demand fetched from the server and lets the viewer reply to it, add it to their
 * collection, or open its images full screen. onCreate picks one of two queries by comparing the
 * "userId" intent extra with the stored user id. Both queries parse the response into the shared
 * demand field, call initView to fill the bound views, and then show either the answer list or the
 * reply box. initView may start a one-second Timer that counts cutOffTime down and posts countDown
 * to the UI thread; onDestroy cancels it. collection and addReply read demand, so they depend on a
 * query having completed first.
 */
package com.callezo.fta.module.right.demand.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.module.main.ImageActivity;
import com.callezo.fta.module.right.demand.Demand;
import com.callezo.fta.module.right.user.account.LoginActivity;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.CircleTransform;
import com.callezo.library.utils.HighLight;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DemandDetailActivity extends BaseActivity {

    @BindView(R.id.iv_head)             ImageView        ivHead;
    @BindView(R.id.tv_name)             TextView         tvName;
    @BindView(R.id.tv_level)            TextView         tvLevel;
    @BindView(R.id.tv_state)            TextView         tvState;
    @BindView(R.id.tv_integral)         TextView         tvIntegral;
    @BindViews({R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3})
    List<ImageView>      ivImgs;
    @BindView(R.id.tv_title)            TextView         tvTitle;
    @BindView(R.id.tv_content)          TextView         tvContent;
    @BindView(R.id.tv_location)         TextView         tvLocation;
    @BindView(R.id.tv_type)             TextView         tvType;
    @BindView(R.id.tv_category)         TextView         tvCategory;
    @BindView(R.id.tv_validity_date)    TextView         tvValidityDate;
    @BindView(R.id.tv_remaining_date)   TextView         tvRemainingDate;
    @BindView(R.id.tv_count)            TextView         tvCount;
    @BindView(R.id.rv_answer)           RecyclerView     rvAnswer;
    @BindView(R.id.ll_list)             LinearLayout     llList;
    @BindView(R.id.ll_reply)             LinearLayout     llReply;
    @BindView(R.id.et_reply)            EditText         etReply;
    @BindView(R.id.tv_center)           TextView         tvCenter;
    @BindView(R.id.iv_collection)       ImageView        ivCollection;
    @BindView(R.id.tv_create_date)      TextView         tvCreateDate;

    /**
     * Set only by the two query callbacks, then read by initView, collection and addReply.
     */
    private Demand              demand;
    /**
     * True when the stored user id equals the demand member's id. initView computes it before the
     * adapter that receives it is built.
     */
    private boolean             isUser;
    /**
     * Milliseconds left until the cutoff. Each timer tick subtracts 1000 on the Timer thread, and
     * countDown reads it on the UI thread.
     */
    private Long                cutOffTime;
    /**
     * Non-null only while a countdown is scheduled; it is cleared when an adopted answer ends the
     * demand.
     */
    private Timer               timer;

    /**
     * A submit tap posts a reply only when the stored "isLogin" flag is true; otherwise it opens
     * LoginActivity and leaves the typed text in place.
     */
    @OnClick({R.id.iv_left, R.id.tv_submit, R.id.iv_collection})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_collection:
                collection();
                break;
            case R.id.tv_submit:
                if (getSpf("isLogin", false)) {
                    addReply();
                } else {
                    startActivity(new Intent(getApplication(), LoginActivity.class));
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both sides default to -1. With no "userId" extra and no stored id, -1 == -1 holds, so
        // the "my demand" query is used.
        if (getIntent().getIntExtra("userId", -1) == getSpf("userId", -1)) {
            myDemandDetail();
        } else {
            demandDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the Timer thread keeps ticking after the screen is gone and keeps posting
        // countDown to it.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_detail;
    }

    private void initView() {
        tvCenter.setText("悬赏详情");
        // The head image is loaded only for a non-empty URL; otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(demand.getMember().getHeadimg())) {
            Picasso.with(context).load(demand.getMember().getHeadimg())
                    .error(R.mipmap.user_default).transform(new CircleTransform()).into(ivHead);
        }
        tvName.setText(demand.getMember().getName());
        tvLevel.setText(demand.getMember().getCreditLevel() + "");
        // Only the part before any dot is shown. A money value of 12.5 gives "12.5", which is
        // split on the escaped dot, so 12 is displayed.
        String integral = String.valueOf(demand.getMoney());
        tvIntegral.setText(new StringBuilder()
                .append(integral.contains(".") ? integral.split("\\.")[0] : integral).append("积分"));
        if (!TextUtils.isEmpty(demand.getImgs())) {
            // A comma list fills at most the four bound image views, and an empty entry keeps its
            // slot. With "a,,b", slot 0 and slot 2 are filled and slot 1 stays blank.
            if (demand.getImgs().contains(",")) {
                String[] imgs = demand.getImgs().split(",");
                for (int i = 0; i < imgs.length && i < 4; i ++) {
                    if (!TextUtils.isEmpty(imgs[i])) {
                        Picasso.with(context).load(imgs[i]).error(R.mipmap.ic_error).into(ivImgs.get(i));
                        // A per-iteration final copy, so that each listener opens its own image
                        // and not the last one in the loop.
                        final String url = imgs[i];
                        ivImgs.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplication(), ImageActivity.class);
                                intent.putExtra("image", url);
                                startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                // A value without commas is one URL and always goes into the first slot.
                Picasso.with(context).load(demand.getImgs()).error(R.mipmap.ic_error).into(ivImgs.get(0));
                final String url = demand.getImgs();
                ivImgs.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplication(), ImageActivity.class);
                        intent.putExtra("image", url);
                        startActivity(intent);
                    }
                });
            }
        }
        tvTitle.setText(demand.getTitle());
        tvContent.setText(demand.getContent());
        tvLocation.setText(demand.getProvince() + " " + demand.getCity());
        tvType.setText(demand.getPubname());
        tvCategory.setText(demand.getIndtypename());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The countdown runs only when a cutoff exists, the cutoff is still in the future, and the
        // "from" extra is 1. In every other case the date rows are hidden and the creation date is
        // shown in the remaining-time row instead.
        if (demand.getCutOffTime()!= null && demand.getCutOffTime() - new Date().getTime() > 0 && getIntent().getIntExtra("from", -1) == 1) {
            tvCreateDate.setText("发布日期：" + sdf.format(new Date(demand.getCreateTime())));
            tvValidityDate.setText("有效期：" + demand.getValid() + "天");
            // The remaining time is measured against the clock once, here. Later ticks subtract a
            // fixed 1000 and do not read the clock again.
            cutOffTime = demand.getCutOffTime() - new Date().getTime();
            timer = new Timer();
            // With a delay of 0, the first tick fires at once. TimerTask runs on the Timer's own
            // thread, so view updates are sent through runOnUiThread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The screen closes on the first tick after the value drops below zero.
                    // Starting at 500 ms, one tick leaves -500, and the next tick cancels the
                    // timer and finishes.
                    if (cutOffTime < 0) {
                        timer.cancel();
                        shortToast("悬赏已到期");
                        finish();
                    } else {
                        cutOffTime = cutOffTime - 1000;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDown();
                            }
                        });
                    }
                }
            }, 0, 1000);
        } else {
            tvCreateDate.setVisibility(View.GONE);
            tvValidityDate.setVisibility(View.GONE);
            tvRemainingDate.setPadding(0, 0, 0, 0);
            tvRemainingDate.setText("发布日期：" + sdf.format(new Date(demand.getCreateTime())));
        }
        // An adopted answer (adoptid > 0) marks the demand as ended. This overrides the countdown
        // started above, so the timer is cancelled even if it was just scheduled; a first tick
        // already under way is dropped by countDown() (timer is null). The validity row is set
        // again here, but it stays hidden if the else branch above ran.
        if (demand.getAdoptid() != null && demand.getAdoptid() > 0) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            tvState.setText("悬赏结束");
            HighLight.setTextWithColor(tvRemainingDate, "剩余有效时间：悬赏已结束",
                    "悬赏已结束", getResources().getColor(R.color.red));
            tvValidityDate.setText("有效期：" + demand.getValid() + "天");
        }
        tvCount.setText("(" + demand.getCommentCount() + ")");

        // An owner sees the list container. Any other viewer sees the collection icon, unless the
        // screen was opened with "from" equal to 1.
        isUser = getSpf("userId", -1) == demand.getMember().getId();
        if (isUser) {
            llList.setVisibility(View.VISIBLE);
        } else if (getIntent().getIntExtra("from", -1) != 1) {
            ivCollection.setVisibility(View.VISIBLE);
        }
    }

    // Splits the remaining milliseconds into days, hours, minutes and seconds
    private void countDown() {
        if (timer == null) {
            return;
        }
        // For example, 90061000 ms is 90061 s, which gives 1 day, 1 hour, 1 minute and 1 second.
        long[] times = {
                cutOffTime / 1000 / 60 / 60 / 24,
                cutOffTime / 1000 / 60 / 60 % 24,
                cutOffTime / 1000 / 60 % 60,
                cutOffTime / 1000 % 60};
        // Zero units are left out, but seconds are always shown. Exactly 3600000 ms shows the
        // hours part followed by 0 seconds.
        String last = new StringBuilder()
                .append(times[0] == 0 ? "" : times[0] + "天")
                .append(times[1] == 0 ? "" : times[1] + "小时")
                .append(times[2] == 0 ? "" : times[2] + "分钟")
                .append(times[3] + "秒")
                .toString();
        tvRemainingDate.setText("剩余有效时间：" + last);
    }

    private void demandDetail() {
        HashMap<String, Object> map = new HashMap<>();
        // A missing "demandId" extra is sent as -1, and a missing stored user id is also sent as
        // -1.
        map.put("id", getIntent().getIntExtra("demandId", -1));
        map.put("userid", getSpf("userId", -1));

        RetrofitUtils.getService().queryRequirementDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // The demand is read from the response object's "requirementExtra"
                            // member; the "my demand" query reads "requirementExtras" instead.
                            demand = new Gson()
                                    .fromJson(value.getAsJsonObject().get("requirementExtra"), Demand.class);
                            if (demand != null) {
                                initView();
                            // The answer list appears when there is at least one comment;
                            // otherwise the reply box appears. An owner never keeps the reply box,
                            // because the check below hides it.
                            if (demand.getCommentMemberList() != null && demand.getCommentMemberList().size() > 0) {
                                rvAnswer.setLayoutManager(new LinearLayoutManager(context));
                                // initView has to run before this line, since the adapter is given
                                // isUser, which initView computes.
                                rvAnswer.setAdapter(new ReplyAdapter(DemandDetailActivity.this, demand, isUser, getSpf("userId", -1)));
                                llList.setVisibility(View.VISIBLE);
                            } else {
                                llReply.setVisibility(View.VISIBLE);
                            }
                            if (isUser) {
                                llReply.setVisibility(View.GONE);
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

    private void myDemandDetail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", getIntent().getIntExtra("demandId", -1));
        map.put("userid", getSpf("userId", -1));
        // The type is 1 when the "isPublish" extra is true or absent, and 0 when it is false.
        map.put("type", getIntent().getBooleanExtra("isPublish", true) ? 1 : 0);

        RetrofitUtils.getService().queryMyRequirementCommentDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            demand = new Gson()
                                    .fromJson(value.getAsJsonObject().get("requirementExtras"), Demand.class);
                            if (demand != null) {
                                initView();
                                if (demand.getCommentMemberList() != null && demand.getCommentMemberList().size() > 0) {
                                    rvAnswer.setLayoutManager(new LinearLayoutManager(context));
                                    rvAnswer.setAdapter(new ReplyAdapter(DemandDetailActivity.this, demand, isUser, getSpf("userId", -1)));
                                    llList.setVisibility(View.VISIBLE);
                                } else {
                                    llReply.setVisibility(View.VISIBLE);
                                }
                                if (isUser) {
                                    llReply.setVisibility(View.GONE);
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

    private void collection() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", getSpf("userId", -1));
        // The "ids" key carries the single id of the demand on screen.
        map.put("ids", demand.getId());

        RetrofitUtils.getService().addCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // Success is a "type" of 1 as judged by JsonUtils.checkRequest.
                            // Otherwise the server's "message" is shown if it has one, and the
                            // generic data error if not.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                shortToast("收藏成功");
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

    private void addReply() {
        String content = etReply.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so text made only of spaces is
        // still sent.
        if (TextUtils.isEmpty(content)) {
            shortToast("请输入回复内容");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("userid", getSpf("userId", -1));
            map.put("id", demand.getId());
            map.put("content", content);

            RetrofitUtils.getService().addComment(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<JsonElement>() {
                        @Override
                        public void onNext(JsonElement value) {
                            super.onNext(value);
                            if (JsonUtils.isNotEmpty(value)) {
                                if (JsonUtils.checkRequest(value, "type", 1)) {
                                    shortToast("发表回复成功");
                                    // The screen closes after a successful reply, so the new reply
                                    // is not shown on this screen.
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
                            super.onError(e);
                            shortToast(R.string.network_error);
                        }
                    });
        }
    }
}
