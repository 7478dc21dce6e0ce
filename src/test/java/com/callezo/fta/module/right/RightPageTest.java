/*
 * Checks the screens of the right page. Some refuse a form with a toast, some close when no member
 * is stored, and the user centre's entries must each start their own screen. The helpers share the
 * "config" preferences the app reads. signIn() writes a member there, and only the last test calls
 * it, so the tests before it run with nothing stored.
 */
package com.callezo.fta.module.right;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.main.RuleActivity;
import com.callezo.fta.module.right.demand.collection.CollectionActivity;
import com.callezo.fta.module.right.user.UserActivity;
import com.callezo.fta.module.right.user.account.ForgetActivity;
import com.callezo.fta.module.right.user.account.PasswordActivity;
import com.callezo.fta.module.right.user.account.RegisterActivity;
import com.callezo.fta.module.right.user.account.UserInfoActivity;
import com.callezo.fta.module.right.user.integral.IntegralActivity;
import com.callezo.fta.module.right.user.integral.SignInActivity;
import com.callezo.fta.module.right.user.message.MessageActivity;
import com.callezo.fta.module.right.user.reward.RewardActivity;
import com.callezo.fta.module.right.user.setting.FeedbackActivity;
import com.callezo.fta.module.right.user.setting.SettingActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Local checks of the right page's screens, made before any request is sent. */
@RunWith(RobolectricTestRunner.class)
public class RightPageTest {

    /**
     * A made-up member in the JSON shape the app stores as userData, whose id 7 matches the userId
     * that signIn() writes.
     */
    private static final String MEMBER = "{\"id\":7,\"loginName\":\"13800000000\",\"phone\":\"13800000000\","
            + "\"name\":\"张三\",\"email\":\"\",\"province\":\"北京\",\"city\":\"北京\",\"area\":\"\",\"headimg\":\"\","
            + "\"score\":100,\"creditExp\":0,\"creditLevel\":1,\"isKick\":0,\"isShare\":0}";

    /**
     * The file name and mode must match what the app reads, or signIn() has no effect on the
     * screens.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so activities started right after see the signed-in state.
     */
    private static void signIn() {
        config().edit().putInt("userId", 7).putString("userData", MEMBER).putBoolean("isLogin", true).commit();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Expects exactly this text as the latest toast; a tap that shows no toast would leave an
     * earlier one to be compared.
     */
    private static void tapAndSee(Activity activity, int id, String toast) {
        Ui.click(activity.findViewById(id));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesWrongPhone() {
        RegisterActivity activity = start(RegisterActivity.class);
        // Seven digits are too few for a phone number, so the phone check refuses it.
        type(activity, R.id.et_phone, "1234567");
        tapAndSee(activity, R.id.tv_next, "请输入正确的手机号码");
    }

    @Test
    public void forgetRefusesWrongPhone() {
        ForgetActivity activity = start(ForgetActivity.class);
        // Eleven digits that begin with 12 are refused as well, so the check does more than count
        // digits.
        type(activity, R.id.et_phone, "12800000000");
        tapAndSee(activity, R.id.tv_verify, "请输入正确的手机号码");
    }

    @Test
    public void passwordRefusesMismatchedConfirmation() {
        PasswordActivity activity = start(PasswordActivity.class);
        // The old password is filled in, so the refusal can come only from the new and confirm
        // fields differing.
        type(activity, R.id.et_old, "old");
        type(activity, R.id.et_new, "new1");
        type(activity, R.id.et_confirm, "new2");
        tapAndSee(activity, R.id.tv_submit, "新密码与确认密码不一致");
    }

    @Test
    public void feedbackRefusesEmptyText() {
        tapAndSee(start(FeedbackActivity.class), R.id.tv_submit, "请输入反馈内容");
    }

    @Test
    public void memberScreensCloseWhenNoMemberIsStored() {
        for (Class<? extends Activity> screen : Arrays.asList(UserInfoActivity.class, SignInActivity.class,
                RewardActivity.class)) {
            // Reset for each screen, so a toast left by the previous screen cannot satisfy the
            // check.
            ShadowToast.reset();
            // The class name labels any failure, and each screen must already be finishing once
            // setup() returns.
            assertTrue(screen.getSimpleName(), start(screen).isFinishing());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void userCentreEntriesStartTheirScreens() {
        signIn();
        UserActivity user = start(UserActivity.class);
        // Each row pairs a clickable view id with the screen its click must start.
        Object[][] entries = {
                {R.id.iv_message, MessageActivity.class}, {R.id.ll_user, UserInfoActivity.class},
                {R.id.ll_collection, CollectionActivity.class}, {R.id.ll_sign, SignInActivity.class},
                {R.id.ll_reward_information, RewardActivity.class}, {R.id.ll_reward_integral, IntegralActivity.class},
                {R.id.ll_integral_rule, RuleActivity.class}, {R.id.ll_feedback, FeedbackActivity.class},
                {R.id.ll_password, PasswordActivity.class}, {R.id.ll_settings, SettingActivity.class}};
        for (Object[] entry : entries) {
            // The id comes back boxed from the Object array, hence the cast to Integer.
            Ui.click(user.findViewById((Integer) entry[0]));
            Intent next = shadowOf(user).getNextStartedActivity();
            Class<?> screen = (Class<?>) entry[1];
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // the screen shows; the answers to its calls (a refusal for this made-up member, or none) do not crash it
            Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup();
        }
        // Lets the screens' requests answer before the test ends, so a crash while handling those
        // answers fails this test.
        Ui.settle();
    }
}
