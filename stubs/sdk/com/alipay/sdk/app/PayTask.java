/*
 * Stand-in for PayTask of the Alipay payment SDK (not served by any registry this build reaches).
 * A billing stand-in: no payment is made and it always answers unpaid (resultStatus "6001",
 * cancelled), unless a test's own call answerPaid(true) sets it to answer paid: then resultStatus
 * "9000" and result {"alipay_trade_app_pay_response":{"out_trade_no":..,"total_amount":..}} taken
 * from the order string ("out_trade_no=<id>&total_amount=<money>&subject=...").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {

    private static volatile boolean paid;

    /** For tests only: whether payV2 answers paid (true) or unpaid (false, the default). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores activity and showLoading and shows no cashier page; the real payV2 blocks while the
     * Alipay payment page is open.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "用户中途取消");
        if (!paid) {
            return answer;
        }
        try {
            JSONObject response = new JSONObject();
            for (String pair : orderInfo.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && (kv[0].equals("out_trade_no") || kv[0].equals("total_amount"))) {
                    response.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
            answer.put("resultStatus", "9000");
            answer.put("memo", "");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return answer;
    }
}
