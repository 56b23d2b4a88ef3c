/*
 * What Alipay's PayTask.pay returns: resultStatus={…};memo={…};result={…}. A part that is
 * missing, or a null text, leaves its field empty.
 */
package cn.jj.paytool.impl;

public class PayResult {
    private String resultStatus = "";
    private String memo = "";

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        // A repeated key overwrites the earlier value, since the parts are checked in order.
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // A part without the exact key={ prefix or the closing brace, such as resultStatus=9000,
        // gives an empty value.
        if (!part.startsWith(prefix) || !part.endsWith("}")) {
            return "";
        }
        // For memo={ok}, the prefix is six characters long, so substring(6, 8) returns ok.
        return part.substring(prefix.length(), part.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
