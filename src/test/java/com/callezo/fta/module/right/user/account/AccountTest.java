/*
 * Walks through registration, login, password reset, password change, profile editing and logout,
 * starting each flow from iv_left on the board page of MainActivity. Screens are reached by
 * clicking a view, checking the class of the Intent that click started, and starting that screen
 * from it. Outcomes are judged by the latest toast and by the isLogin, userId and userData entries
 * of the config preferences. Verification codes are read back from the last log line under the
 * SMSSDK tag, so smsCode must run before a code field is filled. One test builds a second Retrofit
 * client with a recording interceptor to check where the login password travels.
 */
package com.callezo.fta.module.right.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.callezo.fta.Backend;
import com.callezo.fta.Members;
import com.callezo.fta.R;
import com.callezo.fta.Ui;
import com.callezo.fta.module.main.MainActivity;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.module.right.user.UserActivity;
import com.callezo.fta.module.right.user.setting.SettingActivity;
import com.callezo.fta.util.network.RetrofitService;
import com.callezo.fta.util.network.RetrofitUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The account screens reached from the board, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startBackend() {
        Backend.start();
        // the SMS handlers of screens that other tests leave open
        SMSSDK.unregisterAllEventHandler();
    }

    @After
    public void closeScreens() {
        Ui.closeScreens();
    }

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Opens MainActivity on the board and taps its iv_left; returns the screen it starts. */
    private static Intent tapBoardUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        Ui.settle();
        Ui.click(main.findViewById(R.id.iv_left));
        // Which screen this tap starts depends on the stored login state: LoginActivity when
        // signed out and UserActivity when signed in, as the tests' follow calls check.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Ui.start(screen, intent);
    }

    private static <T extends Activity> T tap(Activity from, int id, Class<T> screen) {
        Ui.click(from.findViewById(id));
        return follow(shadowOf(from).getNextStartedActivity(), screen);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and waits for the toast. */
    private static void tapAndSee(Activity activity, int id, String toast) {
        // Clearing the last toast first means the wait can only end on a toast raised by this
        // click.
        ShadowToast.reset();
        Ui.click(activity.findViewById(id));
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Presses tv_verify and returns the code the SMS stand-in logged. */
    private static String smsCode(Activity activity) {
        ShadowLog.clear();
        ShadowToast.reset();
        Ui.click(activity.findViewById(R.id.tv_verify));
        Ui.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        Ui.settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Takes the latest entry logged under SMSSDK and keeps its last space-separated word; a
        // line ending in " code 4711" yields "4711".
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private static void logIn(LoginActivity login, String phone, String password, String toast) {
        type(login, R.id.et_name, phone);
        type(login, R.id.et_password, password);
        tapAndSee(login, R.id.btn_submit, toast);
    }

    private static RegisterActivity register(LoginActivity login, String phone, String toast) {
        RegisterActivity reg = tap(login, R.id.tv_register, RegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_verify, smsCode(reg));
        type(reg, R.id.et_pwd, "pass17");
        type(reg, R.id.et_confirm, "pass17");
        // tv_next moves on to the second step, whose fields sit in ll_optional and must be visible
        // by now.
        Ui.click(reg.findViewById(R.id.tv_next));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_optional).getVisibility());
        type(reg, R.id.et_name, "注册者");
        Ui.click(reg.findViewById(R.id.tv_province));
        Ui.pick(4, 1);
        // The picked city is 唐山; registerTwoSteps later expects 河北 as its stored province.
        assertEquals("唐山", text(reg, R.id.tv_city));
        tapAndSee(reg, R.id.tv_register, toast);
        return reg;
    }

    @Test
    public void registerTwoSteps() {
        LoginActivity login = follow(tapBoardUser(), LoginActivity.class);
        String phone = Members.newPhone();
        // The first registration finishes the screen. A second one with the same phone is refused
        // and the screen stays open.
        assertTrue(register(login, phone, "注册成功").isFinishing());
        assertFalse(register(login, phone, "该手机号已注册").isFinishing());
        logIn(login, phone, "pass17", "登录成功");
        // userData holds the member as JSON, read back into User with Gson.
        User user = new Gson().fromJson(config().getString("userData", ""), User.class);
        assertEquals("注册者 河北 唐山", user.getName() + " " + user.getProvince() + " " + user.getCity());
    }

    @Test
    public void logInStoresTheMember() {
        String phone = Members.newPhone();
        Members.register(phone, "right16", "登录者");
        LoginActivity login = follow(tapBoardUser(), LoginActivity.class);
        // A wrong password leaves the screen open and isLogin false; the right one finishes the
        // screen and stores the member, its id and isLogin true.
        logIn(login, phone, "wrong16", "用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(config().getBoolean("isLogin", false));
        logIn(login, phone, "right16", "登录成功");
        assertTrue(login.isFinishing());
        User user = new Gson().fromJson(config().getString("userData", ""), User.class);
        assertEquals(phone, user.getLoginName());
        assertEquals(user.getId(), config().getInt("userId", -1));
        assertTrue(config().getBoolean("isLogin", false));
        // Once signed in, the same tap leads to UserActivity instead of LoginActivity.
        follow(tapBoardUser(), UserActivity.class);

        // the password goes in the request's body, not in its URL
        List<Request> sent = new ArrayList<>();
        // The second client uses the same base URL, taken from the RetrofitUtils.BASE_URL_SETTING
        // system property. Its interceptor records each request before passing it on unchanged.
        RetrofitService watched = new Retrofit.Builder().baseUrl(System.getProperty(RetrofitUtils.BASE_URL_SETTING))
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                }).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(RetrofitService.class);
        Map<String, Object> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("passwd", "right16");
        assertEquals(1, watched.login(map).blockingFirst().getAsJsonObject().get("type").getAsInt());
        // The first recorded request's URL must not contain the password text.
        assertFalse(sent.get(0).url().toString(), sent.get(0).url().toString().contains("right16"));
    }

    @Test
    public void forgottenPasswordIsReset() {
        String phone = Members.newPhone();
        Members.register(phone, "old18", "健忘者");
        LoginActivity login = follow(tapBoardUser(), LoginActivity.class);
        ForgetActivity forget = tap(login, R.id.tv_forget, ForgetActivity.class);
        type(forget, R.id.et_phone, phone);
        type(forget, R.id.et_verify, smsCode(forget));
        type(forget, R.id.et_password, "new18");
        tapAndSee(forget, R.id.tv_submit, "密码修改成功");
        assertTrue(forget.isFinishing());
        // After the reset, the old password is refused and the new one signs in.
        logIn(login, phone, "old18", "用户名或密码错误");
        logIn(login, phone, "new18", "登录成功");
    }

    @Test
    public void passwordChange() {
        String phone = Members.newSignedIn("改密者");
        UserActivity user = follow(tapBoardUser(), UserActivity.class);
        PasswordActivity password = tap(user, R.id.ll_password, PasswordActivity.class);
        type(password, R.id.et_old, "wrong19");
        type(password, R.id.et_new, "new19");
        type(password, R.id.et_confirm, "new19");
        tapAndSee(password, R.id.tv_submit, "原密码错误");
        // The first attempt uses a wrong old password and must be refused. Entering secret1 as the
        // old password lets the same form succeed.
        type(password, R.id.et_old, "secret1");
        tapAndSee(password, R.id.tv_submit, "密码修改成功");
        assertTrue(password.isFinishing());
        // The test ends by signing in with the new password, which must now be accepted.
        Members.signIn(phone, "new19");
    }

    @Test
    public void profileEdit() throws Exception {
        Members.newSignedIn("旧昵称");
        UserActivity user = follow(tapBoardUser(), UserActivity.class);
        UserInfoActivity info = tap(user, R.id.ll_user, UserInfoActivity.class);
        // The nickname stays disabled until tv_edit switches to editing; the same tv_edit later
        // saves the changes.
        assertFalse(info.findViewById(R.id.et_nickname).isEnabled());
        Ui.click(info.findViewById(R.id.tv_edit));
        type(info, R.id.et_nickname, "新昵称");
        type(info, R.id.et_email, "new@example.com");
        type(info, R.id.et_address, "人民路 1 号");
        Ui.click(info.findViewById(R.id.rl_province));
        Ui.pick(2, 0);
        // avatar: the album choice, answered with a content Uri of a PNG (Robolectric's MediaStore shadow
        // decodes any such Uri as a 100 x 100 bitmap)
        Ui.click(info.findViewById(R.id.iv_head));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(9162, pick.requestCode);
        Uri uri = Uri.parse("content://media/external/images/media/21");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The avatar URL lands in the activity's private user field, read by reflection, so saving
        // waits until the upload has produced a headimg.
        Field held = UserInfoActivity.class.getDeclaredField("user");
        held.setAccessible(true);
        Ui.waitFor(() -> !TextUtils.isEmpty(((User) held.get(info)).getHeadimg()));
        // A second tap on tv_edit saves, and the toast confirms it.
        tapAndSee(info, R.id.tv_edit, "修改成功");

        UserInfoActivity again = tap(user, R.id.ll_user, UserInfoActivity.class);
        // A new UserInfoActivity opened from the centre must show the saved values.
        assertEquals("新昵称", text(again, R.id.et_nickname));
        assertEquals("new@example.com", text(again, R.id.et_email));
        assertEquals("人民路 1 号", text(again, R.id.et_address));
        assertEquals("上海 上海", text(again, R.id.tv_province) + " " + text(again, R.id.tv_city));
        // The member is also fetched through queryUserMes, so the values are checked where the
        // service stores them, not only on screen.
        JsonObject member = RetrofitUtils.getService().queryUserMes(config().getInt("userId", -1))
                .blockingFirst().getAsJsonObject().getAsJsonObject("member");
        User stored = new Gson().fromJson(member, User.class);
        assertEquals("新昵称 new@example.com 人民路 1 号 上海 上海", stored.getName() + " " + stored.getEmail() + " "
                + stored.getArea() + " " + stored.getProvince() + " " + stored.getCity());
        // the avatar sent is the one uploaded: the picked image recompressed as a JPEG
        assertEquals(((User) held.get(info)).getHeadimg(), stored.getHeadimg());
        byte[] served = new byte[2];
        new java.net.URL(stored.getHeadimg()).openStream().read(served);
        // The first two bytes served from headimg must be FF D8, the marker every JPEG file starts
        // with.
        assertEquals("ffd8", String.format("%02x%02x", served[0], served[1]));
    }

    @Test
    public void logOut() {
        Members.newSignedIn("退出者");
        UserActivity user = follow(tapBoardUser(), UserActivity.class);
        SettingActivity setting = tap(user, R.id.ll_settings, SettingActivity.class);
        tapAndSee(setting, R.id.tv_logout, "已退出登录");
        assertTrue(user.isFinishing() && setting.isFinishing());
        // Each default is the opposite of the value expected, so passing proves that logout wrote
        // false, -1 and an empty string rather than leaving the entries missing.
        assertFalse(config().getBoolean("isLogin", true));
        assertEquals(-1, config().getInt("userId", 0));
        assertEquals("", config().getString("userData", null));
        // After logout the board's tap leads back to LoginActivity.
        follow(tapBoardUser(), LoginActivity.class);
    }
}
