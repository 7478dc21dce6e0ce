/*
 * Shows the stored member's name and points, plus a grid of the current month's days in which the
 * days already signed in are ticked, and lets the member sign in for today. onCreate reads the
 * member from preferences, attaches the grid, and calls signInformation. That call turns each sign
 * log of the month into a day number in signList, which MonthAdapter reads to tick cells. A
 * successful sign-in adds today to signList, adds the awarded points, saves the returned member
 * and fetches the logs again. signIn and the sign-button check read calendar, which is only set
 * inside signInformation.
 */
package com.callezo.fta.module.right.user.integral;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every view update happens on the main thread because both requests observe on
 * AndroidSchedulers.mainThread().
 */
public class SignInActivity extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.rv_month)
    RecyclerView rv_month;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created before the adapter is attached because onBindViewHolder reads it.
        signList = new ArrayList<>();

        // Seven columns give one week per row, but day 1 always sits in the first column whatever
        // weekday it falls on.
        GridLayoutManager glm = new GridLayoutManager(context, 7);
        rv_month.setLayoutManager(glm);
        mAdapter = new MonthAdapter();
        rv_month.setAdapter(mAdapter);

        // The user is read only when stored data exists; without it there is no member to sign in
        // for, and the screen closes.
        String userData = getSpf("userData", "");
        if (!TextUtils.isEmpty(userData)) {
            Log.i(TAG, userData);
            user = new Gson().fromJson(userData, User.class);
            tvName.setText(user.getName());
            tvIntegral.setText("悬赏积分：" + user.getScore() + "积分");
            // Placeholder text until the sign-log response replaces it.
            tvState.setText("已签到0天，连续签到可获得更多的积分");
            tvSign.setText("签到");
        } else {
            shortToast("请先登录");
            finish();
            // Returning here skips signInformation, which would otherwise dereference the null
            // user.
            return;
        }

        // The header shows the current year and month in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月", Locale.getDefault());
        tvYear.setText(sdf.format(new Date()));

        // This is where calendar is first assigned, so a tap on the sign button after this point
        // has a date to compare against.
        signInformation();
    }

    @OnClick({R.id.iv_left, R.id.tv_sign})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_sign:
                // signList holds boxed day numbers, and contains compares them by equals, so the
                // autoboxed 15 matches a stored 15.
                if (!signList.contains(calendar.get(Calendar.DAY_OF_MONTH))) {
                    signIn();
                } else {
                    shortToast("今日已签到");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    /**
     * Snapshot taken at the last signInformation call; its day of month is treated as "today" for
     * the sign-in checks.
     */
    private Calendar calendar;
    /**
     * Day-of-month numbers (1 to 31) already signed in, shared with MonthAdapter.
     */
    private List<Integer> signList;
    private MonthAdapter mAdapter;

    private void signInformation() {
        // A fresh instance on every fetch, so "today" moves forward whenever the logs are
        // reloaded.
        calendar = Calendar.getInstance();

        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", user.getId());
        map.put("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based and the request wants a two-digit month, e.g. March gives
        // 2, then "3", then "03".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        map.put("month", month);

        // The request runs on the io scheduler, and results come back on the main thread so the
        // views can be changed.
        RetrofitUtils.getService().selectSignLogList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {

                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {

                            JsonArray ja = value.getAsJsonObject()
                                    .get("result").getAsJsonObject()
                                    .get("signLogList").getAsJsonArray();

                            // With no logs this month only the status text is reset; signList and
                            // the grid stay as they are.
                            if (ja.size() < 1) {
                                tvState.setText("已签到0天，连续签到可获得更多的积分");
                            } else {
                                // signTime is a millisecond timestamp; keep only the day of month
                                SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
                                for (JsonElement je : ja) {
                                    // The timestamp is formatted in the default time zone, so the
                                    // day number follows the device clock. Integer.valueOf turns
                                    // "05" into 5.
                                    String day = sdf.format(new Date(je.getAsJsonObject().get("signTime").getAsLong()));
                                    signList.add(Integer.valueOf(day));
                                }

                                // The button label and the count change only when today is among
                                // the signed days, and the count is taken from the first log
                                // entry's signCount.
                                if (signList.contains(calendar.get(Calendar.DAY_OF_MONTH))) {
                                    tvSign.setText("已签到");
                                    tvState.setText("已签到" + ja.get(0).getAsJsonObject().get("signCount").getAsInt() + "天，连续签到可获得更多的积分");
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // Shown when the response fails JsonUtils.isNotEmpty.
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
     * 签到
     */
    private void signIn() {
        // The sign request carries the member's id and name from the stored user.
        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", user.getId());
        map.put("memberName", user.getName());

        RetrofitUtils.getService().sign(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {

                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // Only a response with type 1 counts as a successful sign-in; any
                            // other reply falls through to the message toast.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                longToast("本次签到获得" + value.getAsJsonObject().get("result").getAsJsonObject().get("score").getAsInt() + "点积分，请再接再厉");
                                // Today is ticked locally right away, without waiting for the log
                                // fetch below.
                                signList.add(calendar.get(Calendar.DAY_OF_MONTH));
                                mAdapter.notifyDataSetChanged();

                                tvSign.setText("已签到");
                                // The awarded points are added to the local score, e.g. 120 plus 5
                                // gives 125.
                                user.setScore(user.getScore() + value.getAsJsonObject().get("result").getAsJsonObject().get("score").getAsInt());
                                tvIntegral.setText("悬赏积分：" + user.getScore() + "积分");
                                // The stored member is replaced with the server's copy so the next
                                // launch reads the updated data.
                                setSpf("userData", value.getAsJsonObject().get("result").getAsJsonObject().get("member").toString());
                                // The logs are fetched again so the status text shows the new
                                // signCount.
                                signInformation();
                            } else {
                                // The server's message is shown when present, and a generic error
                                // otherwise.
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
     * One cell per day of the current month: position p shows day p + 1 and is checked when p + 1
     * is in signList.
     */
    class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(context).inflate(R.layout.item_day, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // String concatenation turns the day number into text, so position 0 shows "1".
            holder.cb_day.setText("" + (position + 1));

            // Both branches are needed because recycled holders keep their previous checked state.
            if (signList.contains(position + 1)) {
                holder.cb_day.setChecked(true);
            } else {
                holder.cb_day.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            // The length of the current month, e.g. 29 for a February in a leap year. Setting the
            // day to that maximum and reading it back returns the same number.
            Calendar ca = Calendar.getInstance();
            //获取记录时间的月份的最大的天数
            int count = ca.getActualMaximum(Calendar.DATE);
            ca.set(Calendar.DAY_OF_MONTH, count);
            // 获取当前月份天数
            return ca.get(Calendar.DAY_OF_MONTH);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox cb_day;

            public ViewHolder(View itemView) {
                super(itemView);
                // ButterKnife fills cb_day through the generated binding class for this holder.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
