// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android 15.8.12). The served PayTask
// fetches its configuration from Alipay's servers and then blocks until the Alipay app or its H5
// pay page answers, none of which can run here. It is billing, so this stand-in answers like a
// payment the user cancelled: resultStatus "6001". Only a test's own call to setTestPaid(true)
// makes it answer paid ("9000"). The order string is not sent anywhere.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean testPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes payV2 answer paid; false (the default) cancelled. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** Answers with the keys of the real result map: resultStatus, result and memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (testPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
