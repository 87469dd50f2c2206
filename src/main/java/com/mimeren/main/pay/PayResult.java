package com.mimeren.main.pay;

import java.util.Map;

/**
 * Reads the map that Alipay's PayTask.payV2 returns. Its resultStatus is "9000" when paid,
 * "6001" when the user cancelled, and another code when the payment failed or is pending.
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /** Reads the fields from the map; a null map leaves them null. */
    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
