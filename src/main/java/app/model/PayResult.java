/*
 * Splits an Alipay pay result string into its three fields. Keys are matched by name, so their
 * order does not matter and unknown keys are ignored.
 */
package app.model;

/** 支付宝 PayTask.pay 的结果 "resultStatus={..};memo={..};result={..}". */
public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        // Null input leaves all three fields null.
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf("={");
            // Each part must look like key={value}, and "memo={}" gives an empty memo. A value
            // that contains ';' is split apart, both pieces fail this test, and that field stays
            // null.
            if (eq < 0 || !part.endsWith("}")) continue;
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 2, part.length() - 1);
            // If a key appears twice, the later value overwrites the earlier one.
            if (key.equals("resultStatus")) resultStatus = value;
            else if (key.equals("memo")) memo = value;
            else if (key.equals("result")) result = value;
        }
    }

    public String getResultStatus() { return resultStatus; }
    public String getMemo() { return memo; }
    public String getResult() { return result; }
}
