/*
 * Drives the bounty board end to end. Helpers register members and publish demands through the
 * same Retrofit service the app uses. The test then opens the board on the main screen, the
 * publish form, the detail screen, collections and the member's rewards, and checks what each one
 * shows. Titles come from unique(), and every board check searches for them, so rows left by other
 * tests do not count. Screens are chained with follow(), which checks and consumes the started
 * intent and builds the next screen. Most checks wait for a condition, because answers arrive
 * asynchronously.
 */
package com.callezo.fta.module.right.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callezo.fta.Members;
import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.main.ImageActivity;
import com.callezo.fta.module.main.MainActivity;
import com.callezo.fta.module.main.RuleActivity;
import com.callezo.fta.module.right.demand.add.DemandAddActivity;
import com.callezo.fta.module.right.demand.collection.CollectionActivity;
import com.callezo.fta.module.right.demand.detail.DemandDetailActivity;
import com.callezo.fta.module.right.user.UserActivity;
import com.callezo.fta.module.right.user.reward.RewardActivity;
import com.callezo.fta.util.network.RetrofitService;
import com.callezo.fta.util.network.RetrofitUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bounty board and its screens, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {

    /**
     * Ten days of validity seen just after publishing: the pattern allows any seconds, so it
     * matches during the first minute of the countdown.
     */
    private static final String COUNTDOWN = "剩余有效时间：9天23小时59分钟\\d+秒";

    @After
    public void closeScreens() {
        // Runs after every test, whether it passes or fails, so screens one test opened do not
        // carry into the next.
        Ui.closeScreens();
    }

    private static String unique() {
        // nanoTime in base 36 after a fixed character gives a new title on each call, so searches
        // match only this run's demands.
        return "悬" + Long.toString(System.nanoTime(), 36);
    }

    private static RetrofitService api() {
        return RetrofitUtils.getService();
    }

    /**
     * Blocks for the first answer and fails, with the whole answer as the message, unless its type
     * field is 1.
     */
    private static JsonObject call(Observable<? extends JsonElement> request) {
        JsonObject answer = request.blockingFirst().getAsJsonObject();
        assertEquals(answer.toString(), 1, answer.get("type").getAsInt());
        return answer;
    }

    /**
     * Builds a request map from keys and values given in turn; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Logs in with the password that member() registers and reads the id from result.data.id.
     */
    private static int idOf(String phone) {
        return call(api().login(map("loginName", phone, "passwd", "secret1")))
                .getAsJsonObject("result").getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * Returns the new phone at index 0 and the member's id as text at index 1.
     */
    private static String[] member(String name) {
        String phone = Members.newPhone();
        Members.register(phone, "secret1", name);
        return new String[]{phone, String.valueOf(idOf(phone))};
    }

    /**
     * Posts a demand, then reads the owner's first page with one row and takes that row's id,
     * which must be the demand just posted. The province equals the city except for 宁波.
     */
    private static int publish(Object owner, String title, int money, int type, String city, String imgs) {
        call(api().addRequirement(map("createrid", owner, "requirement.pubid", type, "requirement.indtypeid", 1,
                "requirement.province", city.equals("宁波") ? "浙江" : city, "requirement.city", city,
                "requirement.money", money, "requirement.valid", 10, "requirement.title", title,
                "requirement.content", "内容", "requirement.imgs", imgs)));
        return call(api().queryMyRequirement(map("userid", owner, "page", 1, "rows", 1))).getAsJsonArray("rows")
                .get(0).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes, used both for uploads and as album
     * content.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Builds the main screen and moves to page 1, where the board is, then lets it settle.
     */
    private static MainActivity board() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        Ui.settle();
        return main;
    }

    /**
     * Typing the word starts a search, and the wait ends only when the list holds exactly count
     * rows.
     */
    private static RecyclerView search(MainActivity main, String word, int count) {
        ((EditText) main.findViewById(R.id.et_center)).setText(word);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_demand);
        Ui.waitFor(() -> count(rv) == count);
        return rv;
    }

    /**
     * Returns -1 when there is no adapter, so a wait for 0 rows cannot pass before the list is set
     * up.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * Joins the texts of the given views with single spaces, in argument order.
     */
    private static String text(Activity screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static String title(RecyclerView rv, int position) {
        return ((TextView) Ui.row(rv, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Asserts the view is on screen first, so a tap on a hidden control fails instead of quietly
     * running its listener.
     */
    private static void press(View view) {
        assertTrue(view.isShown());
        Ui.click(view);
    }

    /**
     * Checks the target class of the next started intent and builds that screen from it; a click
     * that started nothing fails with a NullPointerException.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Ui.start(screen, next);
    }

    private static <T extends Activity> T tap(Activity from, int id, Class<T> screen) {
        press(from.findViewById(id));
        return follow(from, screen);
    }

    private static void tapRow(RecyclerView rv, int position) {
        Ui.settle(); // two taps within 300 ms make a double tap
        Ui.tapRow(rv, position);
    }

    /**
     * Waits until the opened detail shows the expected title, which means its request has
     * answered.
     */
    private static DemandDetailActivity open(Activity from, RecyclerView rv, int position, String title) {
        tapRow(rv, position);
        DemandDetailActivity detail = follow(from, DemandDetailActivity.class);
        Ui.waitFor(() -> text(detail, R.id.tv_title).equals(title));
        return detail;
    }

    /**
     * Taps the row control, then makes the picker choices in order.
     */
    private static void pickIn(Activity screen, int row, int... indexes) {
        press(screen.findViewById(row));
        Ui.pick(indexes);
    }

    /**
     * Opens the tab's popup and clicks the given position of its list directly, with no row view.
     */
    private static void choose(MainActivity main, int tab, int position) {
        press(main.findViewById(tab));
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, position);
    }

    /**
     * Waits until the latest toast shows exactly this text.
     */
    private static void toast(String text) {
        Ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger's pull; the layout refreshes once its spinner reports View.onAnimationEnd (Robolectric never does). */
    private static void pull(SwipeRefreshLayout srl) throws Exception {
        Ui.layout(srl);
        long t = SystemClock.uptimeMillis();
        // y runs 100, 130, ... 700, which is a down at 100, 19 moves and an up at 700: a 600-pixel
        // pull at x 240.
        for (int y = 100; y <= 700; y += 30) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 100 ? MotionEvent.ACTION_DOWN
                    : y < 700 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 240, y, 0));
        }
        // The pull itself must have set the refreshing state before the spinner's animation is
        // ended by hand.
        assertTrue(srl.isRefreshing());
        // View.onAnimationEnd is protected, so it is reached by reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < srl.getChildCount(); i++) {
            if (srl.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) { // the spinner
                end.invoke(srl.getChildAt(i));
            }
        }
    }

    @Test
    public void publishDemand() throws Exception {
        Members.newSignedIn("发布者");
        MainActivity main = board();
        DemandAddActivity add = tap(main, R.id.iv_right, DemandAddActivity.class);
        // With the form empty, the title check is the one that answers first.
        press(add.findViewById(R.id.tv_submit));
        assertEquals("请输入需求标题", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_title)).setText(unique());
        ((EditText) add.findViewById(R.id.et_content)).setText("求购棉纱");
        Ui.settle();
        // Each pick's indexes lead to the labels asserted below, so a change to a picker's data
        // changes these indexes.
        pickIn(add, R.id.rl_type, 0);
        pickIn(add, R.id.rl_category, 2);
        pickIn(add, R.id.rl_area, 11, 1);
        pickIn(add, R.id.rl_integral, 2);
        pickIn(add, R.id.rl_validity_date, 1);
        assertEquals("求购 电子电器 宁波 20积分 10天", text(add, R.id.tv_type, R.id.tv_category, R.id.tv_area,
                R.id.tv_integral, R.id.tv_validity_date));

        // The album result points at this URI, whose content the shadow resolver serves as a 60×40
        // PNG.
        Uri album = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStream(album, new ByteArrayInputStream(png(60, 40)));
        // Index 0 is a camera result carrying its bitmap in the data extra, and index 1 is an
        // album result carrying the URI. The loop alternates between them.
        Intent[] results = {new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)),
                new Intent().setData(album)};
        int[] slots = {R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3};
        for (int i = 0; i < 4; i++) {
            press(add.findViewById(R.id.iv_add));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i % 2); // 拍照, 相册
            // Answers the activity that the dialog item started, as if the user had come back with
            // an image.
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, results[i % 2]);
            if (i == 3) { // another pick before the fourth upload answers is refused
                // performClick, not press(), because only the toast shown while the fourth upload
                // is still pending matters here.
                add.findViewById(R.id.iv_add).performClick();
                assertEquals("图片上传中，请稍候", ShadowToast.getTextOfLatestToast());
            }
            ImageView preview = (ImageView) add.findViewById(slots[i]);
            Ui.waitFor(() -> preview.getDrawable() != null && preview.hasOnClickListeners()); // shown, uploaded
        }
        // A fifth add after four uploads is refused.
        press(add.findViewById(R.id.iv_add));
        assertEquals("最多上传4张图片", ShadowToast.getTextOfLatestToast());

        press(add.findViewById(R.id.tv_submit));
        toast("发布成功，请等待审核");
        assertTrue(add.isFinishing());
        // The stored member data is refreshed and shows a score of 80 after publishing a demand
        // offering 20 points.
        assertTrue(add.getSharedPreferences("config", 0).getString("userData", "").contains("\"score\":80"));
    }

    @Test
    public void boardListsFiltersAndPages() throws Exception {
        // Twenty-two demands share the search word. b publishes a 50-point demand and then a
        // 10-point demand of type 2 in 宁波, and a publishes twenty 5-point demands.
        String word = unique();
        String a = member("甲")[1];
        String b = member("乙")[1];
        publish(b, word + " 高分", 50, 1, "北京", "");
        for (int i = 0; i < 20; i++) {
            publish(a, word + " 普通" + i, 5, 1, "北京", "");
        }
        publish(b, word + " 供应", 10, 2, "宁波", "");

        // a stored member the server no longer knows: its refusal does not crash the board
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putInt("userId", Integer.MAX_VALUE).putBoolean("isLogin", true).commit();
        // A stored id that no member has: any exception on this thread while the board starts is
        // collected, not allowed to end the test, and the old handler is put back right after.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MainActivity main = board();
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), crashes);
        // The first page holds 20 of the 22 matches, newest first, so the supply demand published
        // last leads.
        RecyclerView rv = search(main, word, 20);
        assertEquals(word + " 供应", title(rv, 0));
        // typed quickly, each character a new query: only the last one's rows are shown
        EditText box = (EditText) main.findViewById(R.id.et_center);
        // The box holds the word without its last two characters, then without the last one, then
        // whole.
        for (int end = word.length() - 2; end <= word.length(); end++) {
            box.setText(word.substring(0, end));
        }
        Ui.settle();
        assertEquals(20, count(rv));
        // The first scroll loads the remaining 2 rows. The second asks for an empty page 3, so its
        // wait passes at once, and the settle and assert confirm that the count stays 22.
        for (int i = 0; i < 2; i++) { // page 2, then an empty page 3
            Ui.layout(rv);
            rv.scrollBy(0, 100000);
            Ui.waitFor(() -> count(rv) == 22);
        }
        Ui.settle();
        assertEquals(22, count(rv));

        // Position 2 of the type popup keeps only the type-2 demand, and position 0 brings back
        // all of them.
        choose(main, R.id.tv_requirement, 2);
        Ui.waitFor(() -> count(rv) == 1 && title(rv, 0).equals(word + " 供应"));
        choose(main, R.id.tv_requirement, 0);
        Ui.waitFor(() -> count(rv) == 20);
        // The area pick narrows the list to 宁波, where only the supply demand was published; 0, 0
        // then clears the area and its label.
        pickIn(main, R.id.tv_area, 12, 2);
        Ui.waitFor(() -> count(rv) == 1);
        assertEquals("宁波", text(main, R.id.tv_area));
        pickIn(main, R.id.tv_area, 0, 0);
        Ui.waitFor(() -> count(rv) == 20);
        assertEquals("需求类型 所在地区", text(main, R.id.tv_requirement, R.id.tv_area));

        // Sort option 1 orders by points, 50 before 10, then the 5-point rows.
        choose(main, R.id.tv_sort, 1);
        Ui.waitFor(() -> count(rv) == 20 && title(rv, 0).equals(word + " 高分") && title(rv, 1).equals(word + " 供应"));
        // Option 0 returns to newest first: the supply demand, then 普通19, the newest of a's
        // twenty.
        choose(main, R.id.tv_sort, 0);
        Ui.waitFor(() -> count(rv) == 20 && title(rv, 1).equals(word + " 普通19"));
        // A demand posted now does not appear without a refresh, so the top row is unchanged after
        // settling.
        publish(b, word + " 最新", 5, 1, "北京", "");
        Ui.settle();
        assertEquals(word + " 供应", title(rv, 0));
        // After the pull, the new demand heads the first page.
        pull((SwipeRefreshLayout) main.findViewById(R.id.srl));
        Ui.waitFor(() -> count(rv) == 20 && title(rv, 0).equals(word + " 最新"));

        // After the refresh, row 1 is the supply demand, and it must open its detail.
        open(main, rv, 1, word + " 供应");
    }

    @Test
    public void detailCollectReplyReportAndAdopt() throws Exception {
        String title = unique();
        String[] owner = member("甲");
        publish(owner[1], title, 20, 1, "北京", "");
        // Keeps the id of the first replier. Only that member collects, and adopting reply row 0
        // must pay that member.
        int replier = 0;
        for (String name : new String[]{"乙", "丙"}) {
            // Each member signs in fresh and reaches the demand through the board search.
            int id = idOf(Members.newSignedIn(name));
            replier = replier == 0 ? id : replier;
            MainActivity main = board();
            DemandDetailActivity detail = open(main, search(main, title, 1), 0, title);
            if (id == replier) {
                press(detail.findViewById(R.id.iv_collection));
                toast("收藏成功");
            }
            ((EditText) detail.findViewById(R.id.et_reply)).setText(name + "的回复");
            press(detail.findViewById(R.id.tv_submit));
            toast("发表回复成功");
            // A successful reply closes the detail screen.
            assertTrue(detail.isFinishing());
        }

        // Signed in as the owner again, the demand is reached through the user centre's reward
        // list.
        Members.signIn(owner[0], "secret1");
        RewardActivity reward = tap(tap(board(), R.id.iv_left, UserActivity.class), R.id.ll_reward_information,
                RewardActivity.class);
        RecyclerView list = (RecyclerView) reward.findViewById(R.id.rv_demand);
        Ui.waitFor(() -> count(list) == 1);
        DemandDetailActivity detail = open(reward, list, 0, title);
        Ui.waitFor(() -> text(detail, R.id.tv_remaining_date).matches(COUNTDOWN));
        RecyclerView replies = (RecyclerView) detail.findViewById(R.id.rv_answer);
        Ui.layout(replies);
        // Both replies are listed. Row 1 is reported, and row 0, the first reply, is adopted after
        // confirming the dialog.
        assertEquals(2, count(replies));
        press(replies.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_report));
        toast("举报成功");
        press(replies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_adopt));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("采纳成功");
        // The replier's score on the server is 120 once a reply to the 20-point demand has been
        // adopted.
        assertEquals(120, call(api().queryUserMes(replier)).getAsJsonObject("member").get("score").getAsInt());

        // The reopen intent is captured once and used to build the detail screen 30 times, each
        // time from a fresh activity.
        tapRow(list, 0);
        Intent reopen = shadowOf(reward).getNextStartedActivity();
        for (int i = 0; i < 30; i++) { // the countdown's first tick used to race its cancel now and then
            DemandDetailActivity again = Robolectric.buildActivity(DemandDetailActivity.class, reopen).setup().get();
            Ui.waitFor(() -> text(again, R.id.tv_state).equals("悬赏结束"));
            // Leaves time for a countdown tick already scheduled to fire, so the checks below
            // would see it if it overwrote the ended text.
            Thread.sleep(30);
            Ui.waitFor(() -> true); // a tick under way lands
            // The remaining-time text must keep the ended wording, and the adopted reply must show
            // its marker.
            assertEquals("剩余有效时间：悬赏已结束", text(again, R.id.tv_remaining_date));
            assertEquals(View.VISIBLE, Ui.row((RecyclerView) again.findViewById(R.id.rv_answer), 0)
                    .findViewById(R.id.tv_adopted).getVisibility());
        }
    }

    @Test
    public void imageViewerShowsAnUploadedImage() throws Exception {
        // Uploads a 30×20 PNG straight through the API and uses the returned URL as the demand's
        // image.
        String url = api().uploadImage(RequestBody.create(MediaType.parse("image/png"), png(30, 20))).blockingFirst()
                .getAsJsonObject("result").get("uploadUrl").getAsString();
        String title = unique();
        publish(member("甲")[1], title, 5, 1, "北京", url);

        MainActivity main = board();
        DemandDetailActivity detail = open(main, search(main, title, 1), 0, title);
        // The thumbnail must load before tapping it opens the viewer.
        Ui.waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_0)).getDrawable() != null);
        ImageView shown = (ImageView) tap(detail, R.id.iv_0, ImageActivity.class).findViewById(R.id.iv_image);
        // The viewer's bitmap must be 30 pixels wide, the width of the uploaded image.
        Ui.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 30);
    }

    @Test
    public void rulesShowPublishingAndPoints() {
        Members.newSignedIn("读者");
        MainActivity main = board();
        // Two routes reach the rule screen, and each must show its own string resource.
        RuleActivity publishing = tap(tap(main, R.id.iv_right, DemandAddActivity.class), R.id.iv_help, RuleActivity.class);
        assertEquals(main.getString(R.string.rule_publish), text(publishing, R.id.tv_rule));
        RuleActivity points = tap(tap(main, R.id.iv_left, UserActivity.class), R.id.ll_integral_rule, RuleActivity.class);
        assertEquals(main.getString(R.string.rule_integral), text(points, R.id.tv_rule));
    }

    @Test
    public void collectionsListEditAndDelete() {
        String title = unique();
        String owner = member("甲")[1];
        // Ids are joined with a comma, the form addCollection takes, and 一 is published before 二.
        String ids = publish(owner, title + " 一", 5, 1, "北京", "") + "," + publish(owner, title + " 二", 5, 1, "北京", "");
        call(api().addCollection(map("userid", idOf(Members.newSignedIn("收藏者")), "ids", ids)));

        CollectionActivity collections = tap(tap(board(), R.id.iv_left, UserActivity.class), R.id.ll_collection,
                CollectionActivity.class);
        RecyclerView rv = (RecyclerView) collections.findViewById(R.id.rv_collection);
        Ui.waitFor(() -> count(rv) == 2);
        // Row 1 is 一, so the 二 collected with it heads the list.
        assertEquals(title + " 一", title(rv, 1));
        open(collections, rv, 0, title + " 二");

        // In edit mode the button's label changes, and ticking both rows and pressing it again
        // deletes them.
        press(collections.findViewById(R.id.tv_edit));
        assertEquals("删除", text(collections, R.id.tv_edit));
        tapRow(rv, 0);
        tapRow(rv, 1);
        press(collections.findViewById(R.id.tv_edit));
        toast("删除成功");
        // The list empties, the empty-state image shows, and the button returns to its normal
        // label.
        Ui.waitFor(() -> count(rv) == 0 && collections.findViewById(R.id.iv_empty).isShown());
        assertEquals("编辑", text(collections, R.id.tv_edit));
        // editing again with nothing ticked only leaves edit mode: the deleted ids are not sent again
        ShadowToast.reset();
        press(collections.findViewById(R.id.tv_edit));
        press(collections.findViewById(R.id.tv_edit));
        Ui.settle();
        assertEquals("编辑", text(collections, R.id.tv_edit));
        assertNull(ShadowToast.getTextOfLatestToast());

        // 21 collections: the first page holds 20, scrolling on fetches the 21st
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            many.append(i == 0 ? "" : ",").append(publish(owner, title + " 页" + i, 1, 1, "北京", ""));
        }
        // The signed-in member's id comes from the stored preferences, or -1 if none is stored.
        call(api().addCollection(map("userid", collections.getSharedPreferences("config", 0).getInt("userId", -1),
                "ids", many.toString())));
        // A new collections screen is opened, so its list starts again from the first page.
        CollectionActivity longer = tap(tap(board(), R.id.iv_left, UserActivity.class), R.id.ll_collection,
                CollectionActivity.class);
        RecyclerView all = (RecyclerView) longer.findViewById(R.id.rv_collection);
        Ui.waitFor(() -> count(all) == 20);
        Ui.layout(all);
        // Scrolling to the end asks for page 2, which holds the 21st collection.
        all.scrollBy(0, 100000);
        Ui.waitFor(() -> count(all) == 21);
        Ui.settle();
        assertEquals(21, count(all));
    }

    @Test
    public void myRewardsListPublishedAndReplied() {
        String mine = unique();
        String theirs = unique();
        // 甲 publishes the demand that 乙 replies to through the API, and 乙 also publishes one of
        // their own.
        int demand = publish(member("甲")[1], theirs, 5, 1, "北京", "");
        int me = idOf(Members.newSignedIn("乙"));
        publish(me, mine, 5, 1, "北京", "");
        call(api().addComment(map("userid", me, "id", demand, "content", "回复")));

        RewardActivity reward = tap(tap(board(), R.id.iv_left, UserActivity.class), R.id.ll_reward_information,
                RewardActivity.class);
        RecyclerView rv = (RecyclerView) reward.findViewById(R.id.rv_demand);
        // The first tab lists only what the member published, which is one demand.
        Ui.waitFor(() -> count(rv) == 1);
        DemandDetailActivity published = open(reward, rv, 0, mine);
        Ui.waitFor(() -> text(published, R.id.tv_remaining_date).matches(COUNTDOWN));

        // The reply tab lists the demand the member replied to.
        press(reward.findViewById(R.id.tv_reply));
        Ui.waitFor(() -> count(rv) == 1 && title(rv, 0).equals(theirs));
        DemandDetailActivity replied = open(reward, rv, 0, theirs);
        Ui.waitFor(() -> text(replied, R.id.tv_remaining_date).matches(COUNTDOWN));
        assertEquals(1, count((RecyclerView) replied.findViewById(R.id.rv_answer)));
        assertNull(shadowOf(reward).getNextStartedActivity()); // one tap, one screen

        // back to the first tab, and a tap on the reply row still shown before its rows arrive
        Ui.settle();
        // Switches tabs with performClick and no settle, so row 0 still holds the replied demand
        // when it is tapped, and the intent must carry that demand's id.
        reward.findViewById(R.id.tv_publish).performClick();
        Ui.tapRow(rv, 0);
        assertEquals(demand, shadowOf(reward).getNextStartedActivity().getIntExtra("demandId", -1));
        // Only after that do the first tab's own rows replace it.
        Ui.waitFor(() -> count(rv) == 1 && title(rv, 0).equals(mine));
    }
}
