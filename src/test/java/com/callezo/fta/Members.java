package com.callezo.fta;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.callezo.fta.module.right.user.account.LoginActivity;
import com.callezo.fta.util.network.RetrofitUtils;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Members of the backend stand-in for tests: registered through the app's service, signed in through its screen. */
public final class Members {

    private static final Random RANDOM = new Random();

    private Members() {
    }

    /** A mainland mobile number no other test uses. */
    public static String newPhone() {
        // Nine zero-padded random digits follow "13": 42 gives "13000000042". The result always
        // passes checkPhone. Uniqueness rests on chance among 10^9 numbers.
        return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** Registers a member in 北京 with the given phone, password and nickname. */
    public static void register(String phone, String password, String name) {
        // The server must be up before the service call. Later calls to start() do nothing.
        Backend.start();
        HashMap<String, Object> map = new HashMap<>();
        map.put("member.loginName", phone);
        map.put("member.phone", phone);
        map.put("member.password", password);
        map.put("member.name", name);
        map.put("member.email", "");
        map.put("member.province", "北京");
        map.put("member.city", "北京");
        map.put("member.area", "");
        map.put("code", "1234");
        map.put("device", "iOS");
        // blockingFirst waits for the answer on the test thread.
        JsonElement answer = RetrofitUtils.getService().register(map).blockingFirst();
        // Anything but type 1 fails the test, with the raw answer as the message.
        assertEquals(answer.toString(), 1, answer.getAsJsonObject().get("type").getAsInt());
    }

    /** Signs in through the login screen, which stores userId, userData and isLogin. */
    public static void signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The login screen finishes itself after signing in, which is what the wait below watches
        // for. It fails after 10 s.
        Ui.click(login.findViewById(R.id.btn_submit));
        Ui.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** A new member, registered and signed in; returns the phone. */
    public static String newSignedIn(String name) {
        String phone = newPhone();
        // Both steps use the same password.
        register(phone, "secret1", name);
        signIn(phone, "secret1");
        return phone;
    }
}
