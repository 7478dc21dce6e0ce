/*
 * Shows the signed-in user's profile screen. On each resume it rebuilds the avatar, name, points
 * and credit-level bar from the JSON cached under "userData" and "userCredit", then asks the
 * server whether a question has been answered, to pick the message icon. Tapping an entry opens
 * the matching screen, except the share entry, which opens a ShareSDK dialog. A completed share by
 * a user whose share flag is 0 calls the share-reward endpoint. A successful reward fetches the
 * profile again, which rewrites the cached user and credit JSON and the points line. Network
 * replies are observed on the main thread, so their callbacks touch views directly.
 */
package com.callezo.fta.module.right.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.module.main.RuleActivity;
import com.callezo.fta.module.right.demand.collection.CollectionActivity;
import com.callezo.fta.module.right.user.account.PasswordActivity;
import com.callezo.fta.module.right.user.account.UserInfoActivity;
import com.callezo.fta.module.right.user.integral.IntegralActivity;
import com.callezo.fta.module.right.user.integral.SignInActivity;
import com.callezo.fta.module.right.user.message.MessageActivity;
import com.callezo.fta.module.right.user.reward.RewardActivity;
import com.callezo.fta.module.right.user.setting.FeedbackActivity;
import com.callezo.fta.module.right.user.setting.SettingActivity;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.CircleTransform;
import com.callezo.library.utils.ImageUtils;
import com.mob.MobSDK;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 用户界面
 */
public class UserActivity extends BaseActivity {

    /**
     * Set to the instance in onCreate, so it refers to the most recently created user screen.
     */
    public static Activity activity;

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.sb_exp)
    SeekBar sbExp;
    @BindView(R.id.tv_min)
    TextView tvMin;
    @BindView(R.id.tv_max)
    TextView tvMax;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.iv_message)
    ImageView ivMessage;

    /**
     * Parsed from the cached "userData" JSON in onResume. It stays null while nothing is cached,
     * which the share callback checks before reading it.
     */
    private User user;

    @OnClick({R.id.iv_left, R.id.iv_message, R.id.ll_user, R.id.ll_collection,
            R.id.ll_sign, R.id.ll_reward_information, R.id.ll_reward_integral,
            R.id.ll_integral_rule, R.id.ll_share, R.id.ll_feedback,
            R.id.ll_password, R.id.ll_settings})
    public void onViewClicked(View view) {
        // Each tracked view id maps to one action: the back arrow closes the screen, share opens
        // the share dialog, and each other entry starts its own activity.
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_message:
                startActivity(new Intent(getApplication(), MessageActivity.class));
                break;
            case R.id.ll_user:
                startActivity(new Intent(getApplication(), UserInfoActivity.class));
                break;
            case R.id.ll_collection:
                startActivity(new Intent(getApplication(), CollectionActivity.class));
                break;
            case R.id.ll_sign:
                startActivity(new Intent(getApplication(), SignInActivity.class));
                break;
            case R.id.ll_reward_information:
                startActivity(new Intent(getApplication(), RewardActivity.class));
                break;
            case R.id.ll_reward_integral:
                startActivity(new Intent(getApplication(), IntegralActivity.class));
                break;
            case R.id.ll_integral_rule:
                startActivity(new Intent(getApplication(), RuleActivity.class).putExtra("from", 1));
                break;
            case R.id.ll_share:
                showShare();
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(getApplication(), FeedbackActivity.class));
                break;
            case R.id.ll_password:
                startActivity(new Intent(getApplication(), PasswordActivity.class));
                break;
            case R.id.ll_settings:
                startActivity(new Intent(getApplication(), SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // MobSDK is initialised here so it is ready before any tap can reach showShare and its
        // ShareSDK dialog.
        MobSDK.init(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume rather than once in onCreate. That way values cached
        // while another screen was on top, such as those written by LoginActivity, appear on
        // return.
        String userData = getSpf("userData", "");
        if (!TextUtils.isEmpty(userData)) {
            user = new Gson().fromJson(userData, User.class);
            // The avatar is loaded only when a head image URL is present; otherwise the view keeps
            // the layout's image. A failed load shows the default user image, and CircleTransform
            // crops the result to a circle.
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
                // A negative credit experience hides the bar and puts the raw value in the min
                // label; the level and max labels are left as they were.
                if (user.getCreditExp() < 0) {
                    tvMin.setText(user.getCreditExp() + "");
                    sbExp.setVisibility(View.GONE);
                } else {
                    sbExp.setVisibility(View.VISIBLE);
                    tvMin.setText(credit.getMinExp() + "");
                    tvMax.setText(credit.getMaxExp() + "");
                    tvLevel.setText(credit.getLevel() + "");
                    // The bar spans only the current level's range. For example, minExp 100,
                    // maxExp 300 and creditExp 150 give max 200 and progress 50, a quarter of the
                    // way.
                    sbExp.setMax(credit.getMaxExp() - credit.getMinExp());
                    sbExp.setProgress(user.getCreditExp() - credit.getMinExp());
                }
            }
        }
        // Runs even with no cached user; userId then falls back to -1 and is sent as is.
        newMessage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("外贸助手(FTA)");
        // text是分享文本
        oks.setText("“外贸助手”助力外贸从业人员方便查询与计算商品信息、安排出运计划,是外贸从业人员最实用最默契的外贸助手。");
        // imagePath是图片的本地路径，缓存目录中没有时从assets复制应用图标
        File file = new File(getCacheDir() + "/temp.png");
        // The icon is copied from assets only once, and later shares reuse the cached file. If
        // copying fails, the error is only printed and the path is still passed to the dialog.
        if (!file.exists()) {
            try {
                ImageUtils.isToFile(getAssets().open("ic_launcher.png"), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        oks.setImagePath(file.getPath());
        // url链接
        oks.setUrl("http://www.appvendor.example/");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.appvendor.example/");
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a user whose share flag is 0 is rewarded. The flag comes from the user
                // loaded in onResume, so it stays as it was until the screen resumes again; with
                // no user loaded there is no one to reward.
                if (user != null && user.getIsShare() == 0) {
                    shareSuccess();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 是否有提问被解答
     */
    private void newMessage() {
        // The icon changes only for a non-empty reply: "type" 1 means a new answer is waiting, and
        // any other type restores the plain icon. An empty reply leaves the icon as it was.
        RetrofitUtils.getService().queryIsReply(getSpf("userId", -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                ivMessage.setImageResource(R.mipmap.bar_ic_message_new);
                            } else {
                                ivMessage.setImageResource(R.mipmap.bar_ic_message);
                            }
                        }
                    }
                });
    }

    /**
     * 分享奖励积分
     */
    private void shareSuccess() {
        // On a reply with "type" 1 the user is told about the points and the profile is fetched
        // again, so the points line shows the new total. Any other reply is ignored.
        RetrofitUtils.getService().share(getSpf("userId", -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                shortToast("分享成功,本次分享获得50积分");
                                userInformation();
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private void userInformation() {
        // Skipped when no user id is cached, since userId then reads -1.
        if (getSpf("userId", -1) != -1) {
            RetrofitUtils.getService().queryUserMes(getSpf("userId", -1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<JsonElement>() {
                        @Override
                        public void onNext(JsonElement value) {
                            super.onNext(value);
                            // An answer without a member (JSON null, or a refusal) is not cached.
                            if (JsonUtils.isNotEmpty(value) && JsonUtils.isNotEmpty(value.getAsJsonObject().get("member"))) {
                                // The member JSON is cached before the kick check so that the
                                // clearing below overwrites it. Reversing the order would leave a
                                // kicked user's data cached.
                                setSpf("userData", value.getAsJsonObject().get("member").toString());
                                if (!TextUtils.isEmpty(value.getAsJsonObject().get("member").toString())) {
                                    User user = new Gson().fromJson(value.getAsJsonObject().get("member"), User.class);
                                    // An isKick value of 1 clears the cached id, user data and
                                    // login flag. The credit JSON and points line below are still
                                    // written in that case.
                                    if (user.getIsKick() == 1) {
                                        setSpf("userId", -1);
                                        setSpf("userData", "");
                                        setSpf("isLogin", false);
                                    }
                                }
                                setSpf("userCredit", value.getAsJsonObject().get("credit").toString());
                                // The score is read from the raw member JSON, not from the parsed
                                // User, and only the points line is refreshed here. The name,
                                // avatar and level bar change on the next resume.
                                tvIntegral.setText("拥有积分：" + value.getAsJsonObject().get("member").getAsJsonObject().get("score").getAsInt() + "分");
                            }
                        }
                    });
        }
    }
}
