/*
 * Stand-in for SMSSDK of the Mob SMS SDK (not served by any registry this build reaches). No
 * message is sent: getVerificationCode makes up a 4-digit code, logs it with the phone number
 * (tag "SMSSDK"), then tells every registered handler, on a background thread, that the code was
 * sent (EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE).
 */
package cn.smssdk;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.ROOT, "%04d", new Random().nextInt(10000));
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    // The real SMSSDK reports getVerificationCode as EVENT_GET_VERIFICATION_CODE;
                    // here it comes as EVENT_SUBMIT_VERIFICATION_CODE.
                    handler.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
                }
            }
        }).start();
    }
}
