/*
 * Drives the user centre and the screens it opens, under Robolectric, and checks both what each
 * screen shows and what RetrofitService then reports for the member. Each test signs in a new
 * member and sets up points, demands, replies or sign-ins by calling the service directly. It then
 * reaches each screen from MainActivity by replaying the Intent that the previous screen started.
 * The same points arithmetic runs through the tests: a new member starts at 100, a sign-in adds 5,
 * a share adds 50 and publishing a demand subtracts its reward. The After methods reset the
 * PayTask answer and the default time zone that single tests change.
 */
package com.callezo.fta.module.right.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.callezo.fta.Backend;
import com.callezo.fta.Members;
import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.main.MainActivity;
import com.callezo.fta.module.right.user.integral.IntegralActivity;
import com.callezo.fta.module.right.user.integral.SignInActivity;
import com.callezo.fta.module.right.user.message.MessageActivity;
import com.callezo.fta.module.right.user.message.detail.MessageDetailActivity;
import com.callezo.fta.module.right.user.setting.FeedbackActivity;
import com.callezo.fta.util.network.RetrofitService;
import com.callezo.fta.util.network.RetrofitUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre and its screens, from MainActivity, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Captured when JUnit builds the test instance, before any test body runs, so restoreZone can
     * put back the zone this instance started with even after the messages test has moved it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startBackend() {
        Backend.start();
    }

    @After
    public void unpaid() {
        // The recharge test sets PayTask to answer paid; resetting it after every test keeps a
        // later recharge from succeeding only because of that earlier setting.
        PayTask.answerPaid(false);
    }

    @After
    public void restoreZone() {
        // The messages test moves the default zone to one where it is 15 o'clock; without this
        // step the shifted zone would also apply to every date that later tests format.
        TimeZone.setDefault(zone);
    }

    @Test
    public void userCentreShowsProfileNewMessageAndRewardsShareOnce() {
        Members.newSignedIn("甲会员");
        int me = myId();
        // Publishing a 20-point demand takes 100 down to 80, the value tv_integral must show, and
        // the second member's reply is what should turn the message icon to bar_ic_message_new.
        int demand = publish(me, 20);
        reply(newMember(), demand);

        ActivityController<UserActivity> centre = centre();
        UserActivity user = centre.get();
        assertEquals("甲会员", text(user, R.id.tv_name));
        assertEquals("拥有积分：80分", text(user, R.id.tv_integral));
        // Level 1 spans 0 to 99 experience, and the seek bar's maximum of 99 matches that upper
        // bound.
        assertEquals(Arrays.asList("1", "0", "99"),
                Arrays.asList(text(user, R.id.tv_level), text(user, R.id.tv_min), text(user, R.id.tv_max)));
        assertEquals(99, ((SeekBar) user.findViewById(R.id.sb_exp)).getMax());
        Ui.waitFor(() -> icon(user) == R.mipmap.bar_ic_message_new);

        // The first share opens a chooser and is rewarded: 80 + 50 = 130, matching the toast's 50
        // points.
        Ui.click(user.findViewById(R.id.ll_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(user).getNextStartedActivity().getAction());
        Ui.waitFor(() -> "拥有积分：130分".equals(text(user, R.id.tv_integral)));
        assertEquals("分享成功,本次分享获得50积分", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming refreshes the centre; a second share must give no reward, so the
        // stored score read back through queryUserMes stays 130.
        centre.pause().resume();
        Ui.click(user.findViewById(R.id.ll_share));
        Ui.settle();
        assertEquals(130, call(api().queryUserMes(me)).getAsJsonObject("member").get("score").getAsInt());

        // with no member stored, a share is only a share
        config().edit().putString("userData", "").commit();
        // The centre is built directly because no member is stored; the only check is that the
        // share still opens the chooser.
        UserActivity none = Robolectric.buildActivity(UserActivity.class).setup().get();
        Ui.click(none.findViewById(R.id.ll_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(none).getNextStartedActivity().getAction());
    }

    @Test
    public void signInChecksTodayRaisesPointsAndRefusesASecondTime() {
        Members.newSignedIn("签到者");
        ActivityController<UserActivity> centre = centre();
        SignInActivity sign = open(centre.get(), R.id.ll_sign, SignInActivity.class);
        Ui.settle();
        // Signing in adds 5 to the starting 100, giving 105, and the button's label changes to
        // 已签到.
        Ui.click(sign.findViewById(R.id.tv_sign));
        Ui.waitFor(() -> "悬赏积分：105积分".equals(text(sign, R.id.tv_integral)));
        assertEquals("本次签到获得5点积分，请再接再厉", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", text(sign, R.id.tv_sign));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        RecyclerView month = (RecyclerView) sign.findViewById(R.id.rv_month);
        // rv_month rows are counted from 0 while DAY_OF_MONTH starts at 1, so today's box is row
        // today - 1; on the 7th, for example, it is row 6.
        assertTrue(((CheckBox) Ui.row(month, today - 1)).isChecked());

        // A second SignInActivity must already show today's recorded state: one day signed and
        // today's box ticked.
        SignInActivity again = open(centre.get(), R.id.ll_sign, SignInActivity.class);
        Ui.waitFor(() -> "已签到".equals(text(again, R.id.tv_sign)));
        assertEquals("已签到1天，连续签到可获得更多的积分", text(again, R.id.tv_state));
        assertTrue(((CheckBox) Ui.row((RecyclerView) again.findViewById(R.id.rv_month), today - 1)).isChecked());
        // A repeated tap is refused with a toast and gives no points, so after resume the centre
        // still reads 105.
        Ui.click(again.findViewById(R.id.tv_sign));
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());

        centre.pause().resume();
        assertEquals("拥有积分：105分", text(centre.get(), R.id.tv_integral));
    }

    @Test
    public void pointsListRecordsByTypeAndRechargeGoesThroughPayment() {
        Members.newSignedIn("积分者");
        int me = myId();
        // Three records are made through the service: sign-in +5, share +50, demand -30, so 100
        // becomes 125. The list shows them newest first.
        sign(me, "积分者");
        call(api().share(me));
        publish(me, 30);

        IntegralActivity points = open(centre().get(), R.id.ll_reward_integral, IntegralActivity.class);
        RecyclerView rv = (RecyclerView) points.findViewById(R.id.rv_integral);
        Ui.waitFor(() -> remarks(rv).size() == 3);
        assertEquals(Arrays.asList("发布悬赏 系统 -30", "分享 系统 +50", "签到 系统 +5"), remarks(rv));
        // tv_income keeps only the two positive records, tv_expenditure keeps only the negative
        // one, and tv_all brings back all three.
        Ui.click(points.findViewById(R.id.tv_income));
        Ui.waitFor(() -> remarks(rv).equals(Arrays.asList("分享 系统 +50", "签到 系统 +5")));
        Ui.click(points.findViewById(R.id.tv_expenditure));
        Ui.waitFor(() -> remarks(rv).equals(Arrays.asList("发布悬赏 系统 -30")));
        Ui.click(points.findViewById(R.id.tv_all));
        Ui.waitFor(() -> remarks(rv).size() == 3);

        // While PayTask answers unpaid, the ll_10 recharge fails, and both the screen and the
        // stored score stay at 125.
        Ui.click(points.findViewById(R.id.ll_10));
        Ui.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Ui.settle();
        assertEquals("拥有积分：125分", text(points, R.id.tv_integral));
        assertEquals(125, call(api().queryUserMes(me)).getAsJsonObject("member").get("score").getAsInt());

        // Once payment succeeds, ll_10 adds 500: 125 + 500 = 625, and a 充值 record heads the list
        // as its fourth entry.
        PayTask.answerPaid(true);
        Ui.click(points.findViewById(R.id.ll_10));
        Ui.waitFor(() -> "拥有积分：625分".equals(text(points, R.id.tv_integral)));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Ui.waitFor(() -> remarks(rv).size() == 4 && remarks(rv).get(0).equals("充值 系统 +500"));
    }

    @Test
    public void pointsListRestartsFromItsFirstPageOnReturnAndOnAnotherType() {
        Members.newSignedIn("翻页者");
        int me = myId();
        sign(me, "翻页者");
        // One +5 sign-in plus 41 one-point demands make 42 records, more than the two 20-row pages
        // this test loads.
        for (int i = 0; i < 41; i++) {
            publish(me, 1);
        }
        ActivityController<IntegralActivity> controller = Robolectric.buildActivity(IntegralActivity.class).setup();
        RecyclerView rv = (RecyclerView) controller.get().findViewById(R.id.rv_integral);
        // The first load fills one page of 20 rows; scrolling to the end loads the second page, 40
        // rows in all.
        Ui.waitFor(() -> remarks(rv).size() == 20);
        scrollToEnd(rv);
        Ui.waitFor(() -> remarks(rv).size() == 40);

        // Returning to the screen must restart from page 1, so the list drops back to 20 rows
        // instead of keeping 40 or appending another page.
        controller.pause().resume();
        Ui.settle();
        assertEquals(20, remarks(rv).size());
        scrollToEnd(rv);
        Ui.waitFor(() -> remarks(rv).size() == 40);
        // Switching type also restarts paging: the income filter leaves only the single sign-in
        // record out of the 42.
        Ui.click(controller.get().findViewById(R.id.tv_income));
        Ui.waitFor(() -> remarks(rv).equals(Arrays.asList("签到 系统 +5")));
    }

    @Test
    public void messagesListOpenMarkReadAndDelete() {
        Members.newSignedIn("回复者");
        int me = myId();
        int owner = newMember();
        // Another member owns a 40-point demand. This member replies and the owner marks the reply
        // satisfied, which produces the one message the list must show.
        int demand = publish(owner, 40);
        int comment = reply(me, demand);
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", demand);
        map.put("commentid", comment);
        map.put("userid", owner);
        call(api().satisfied(map));

        ActivityController<UserActivity> centre = centre();
        UserActivity user = centre.get();
        Ui.waitFor(() -> icon(user) == R.mipmap.bar_ic_message_new);
        TimeZone.setDefault(afternoon()); // the message was created at about 15 o'clock
        MessageActivity messages = open(user, R.id.iv_message, MessageActivity.class);
        RecyclerView rv = (RecyclerView) messages.findViewById(R.id.rv_message);
        // The adapter may still be null while the list loads, so it is checked before the rows are
        // counted.
        Ui.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        View row = Ui.row(rv, 0);
        assertEquals("您的回复被采纳", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // A visible tv_unread marks the message as not yet read.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unread).getVisibility());
        String time = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();

        Ui.tapRow(rv, 0);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        // The detail date must start with the list's time text followed by a colon, so the list
        // shows a shortened form of the same moment. Fixing the hour at 15 keeps both readings in
        // one zone.
        assertTrue(text(detail, R.id.tv_date), text(detail, R.id.tv_date).startsWith(time + ":"));
        assertEquals("您的回复被采纳", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.tv_content).contains("获得40积分"));
        assertEquals("+10诚信指数", text(detail, R.id.tv_exp));
        assertEquals("40积分", text(detail, R.id.tv_integral));
        // queryIsReply answering type 0 means no unread reply remains after the detail was opened;
        // only then is the centre icon expected to return to bar_ic_message.
        Ui.waitFor(() -> api().queryIsReply(me).blockingFirst().getAsJsonObject().get("type").getAsInt() == 0);
        centre.pause().resume();
        Ui.waitFor(() -> icon(user) == R.mipmap.bar_ic_message);

        // A long press asks for confirmation; the positive button deletes the message, after which
        // the list is empty and iv_empty shows.
        Ui.longPressRow(rv, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Ui.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.waitFor(() -> messages.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void feedbackIsSent() {
        Members.newSignedIn("反馈者");
        FeedbackActivity feedback = open(centre().get(), R.id.ll_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加更多币种");
        Ui.click(feedback.findViewById(R.id.tv_submit));
        // The screen finishes itself after a successful send, so isFinishing is the condition the
        // test waits for.
        Ui.waitFor(feedback::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- as the user goes ------------------------------------------------------------------

    /** MainActivity, the board (page 2, which stores userCredit), iv_left: the user centre. */
    private static ActivityController<UserActivity> centre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        // The test waits until the board has written userCredit before it taps iv_left.
        Ui.waitFor(() -> !config().getString("userCredit", "").isEmpty());
        Ui.click(main.findViewById(R.id.iv_left));
        // The Intent that MainActivity recorded is replayed to build UserActivity. The controller
        // is returned, not the activity, so tests can pause and resume the centre.
        return Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        Ui.click(from.findViewById(id));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class of the started screen is checked first, so a tap that leads elsewhere fails
        // here and names both classes.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity) {
        // Reads the resource the iv_message drawable was created from, which tells
        // bar_ic_message_new apart from bar_ic_message.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_message)).getDrawable()).getCreatedFromResId();
    }

    /** A zone where it is now 15 o'clock. */
    private static TimeZone afternoon() {
        // The offset is 15 minus the UTC hour, wrapped into 0..23. At 07 UTC it is 8, so GMT+8. At
        // 20 UTC it is 19, and since 19 > 14 the zone becomes GMT-5. Either way the local hour is
        // 15, and offsets stay between -9 and +14.
        int hours = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        return TimeZone.getTimeZone(hours > 14 ? "GMT-" + (24 - hours) : "GMT+" + hours);
    }

    /** Scrolls a list laid out 100 px high, so that its rows are more than it shows, to its end. */
    private static void scrollToEnd(RecyclerView rv) {
        // With a measured and laid-out height of 100 px the rows exceed the visible area, so the
        // very large scrollBy reaches the last row and can trigger the next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 100);
        rv.scrollBy(0, 100000);
    }

    /** Each points record shown: remark, counterpart and signed points. */
    private static List<String> remarks(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked again on each pass, so a list that has not loaded yields an empty
        // result instead of throwing.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View row = Ui.row(rv, i);
            rows.add(((TextView) row.findViewById(R.id.tv_remark)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_other)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_score)).getText());
        }
        return rows;
    }

    // ---- other members' doings, through the app's service ------------------------------------

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static int myId() {
        // Returns -1 when no userId is stored.
        return config().getInt("userId", -1);
    }

    private static RetrofitService api() {
        return RetrofitUtils.getService();
    }

    private static JsonObject call(Observable<JsonElement> request) {
        // Blocks for the first answer and requires type 1. The whole answer goes into the failure
        // message, so a refused call shows what the service said.
        JsonObject answer = request.blockingFirst().getAsJsonObject();
        assertEquals(answer.toString(), 1, answer.get("type").getAsInt());
        return answer;
    }

    /** A registered member who is not signed in here; returns the id. */
    private static int newMember() {
        String phone = Members.newPhone();
        Members.register(phone, "secret1", "乙会员");
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("passwd", "secret1");
        // The id comes from result.data.id in the answer to the login call.
        return call(api().login(map)).getAsJsonObject("result").getAsJsonObject("data").get("id").getAsInt();
    }

    /** The member's sign-in for today, made through the service. */
    private static void sign(int member, String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("memberId", member);
        map.put("memberName", name);
        call(api().sign(map));
    }

    /** A demand of the member, worth money points; returns its id. */
    private static int publish(int member, int money) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("createrid", member);
        map.put("requirement.pubid", 1);
        map.put("requirement.indtypeid", 1);
        map.put("requirement.province", "北京");
        map.put("requirement.city", "北京");
        map.put("requirement.money", money);
        map.put("requirement.valid", 10);
        // nanoTime gives each title a different suffix, since some tests publish dozens of demands
        // in a row.
        map.put("requirement.title", "user centre " + System.nanoTime());
        map.put("requirement.content", "求购棉纱");
        call(api().addRequirement(map));
        // The same map is cleared and reused for the query, so no demand field leaks into it.
        map.clear();
        map.put("userid", member);
        map.put("page", 1);
        map.put("rows", 1);
        // The first row of a one-row page 1 is taken as the demand just published, and its id is
        // read from it.
        return call(api().queryMyRequirement(map)).getAsJsonArray("rows").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The member's reply to the demand; returns the comment id. */
    private static int reply(int member, int demand) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", member);
        map.put("id", demand);
        map.put("content", "我有货");
        call(api().addComment(map));
        JsonArray replies = call(api().queryRequirementDetail(map)).getAsJsonObject("requirementExtra")
                .getAsJsonArray("commentMemberList");
        // The last entry of commentMemberList is taken as the reply just added.
        return replies.get(replies.size() - 1).getAsJsonObject().get("id").getAsInt();
    }
}
